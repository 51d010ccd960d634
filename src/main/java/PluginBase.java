public abstract class PluginBase
{
	public String[] getNames()
	{
		return new String[] {};
	}

	public void reset()
	{
	}
}
