/**
 * Player or NPC state as readUpdates fills it from server lines.
 */
public class Mob
{
	public int serverIndex;
	public int typeId;
	public int currentX;
	public int currentY;
	public int currentAnimation;
	public int nextAnimation;
}
