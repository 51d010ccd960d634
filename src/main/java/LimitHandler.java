/*
 * Called by the NPC walker once the busy level passes its limit.
 */
public interface LimitHandler
{
	/**
	 * mudclient's handler only sends "rest" to the server and then returns.
	 */
	void handleLimit();
}
