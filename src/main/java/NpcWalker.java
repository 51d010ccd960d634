/**
 * Repeatedly walks towards the nearest suitable NPC while the game's
 * walker flag is set.
 */
class NpcWalker implements Runnable
{
	private static String[] messages;
	final int maxLevel;
	final mudclient game;

	static
	{
		final String[] out = new String[3];
		out[0] = "";
		out[1] = "";
		out[2] = "";

		for (int i = 0; i < out.length; i++)
		{
			final char[] c = out[i].toCharArray();
			final int l = c.length;
			for (int i2 = 0; i2 < l; i2++)
			{
				c[i2] ^= i2 % 5 == 0 ? 108 : i2 % 5 == 1 ? 12 : i2 % 5 == 2 ? 117 : i2 % 5 == 3 ? 100 : 48;
			}
			out[i] = new String(c).intern();
		}
		messages = out;
	}

	NpcWalker(mudclient game, int maxLevel)
	{
		this.game = game;
		this.maxLevel = maxLevel;
	}

	public void run()
	{
		game.walkerRunning = true;

		while (game.walkerRunning)
		{
			if (mudclient.getBusyLevel(game) >= 743)
			{
				game.limitHandler.handleLimit();
			}

			while (game.walkerRunning && mudclient.getBusyLevel(game) >= 743)
			{
				try
				{
					Thread.sleep(1000L);
				}
				catch (final InterruptedException e)
				{
				}
			}

			int smallest = Integer.MAX_VALUE;
			int target = -1;

			for (int i = 0; i < mudclient.getNpcs(game).length; i++)
			{
				if (mudclient.getNpcs(game)[i] == null)
				{
					continue;
				}

				Thread.yield();

				// average of the four attribute values of this NPC type
				int level = (RecordLoader.attrFlags[mudclient.getNpcs(game)[i].typeId]
						+ RecordLoader.attrTypes[mudclient.getNpcs(game)[i].typeId]
						+ RecordLoader.attrSlots[mudclient.getNpcs(game)[i].typeId]
						+ RecordLoader.attrLines[mudclient.getNpcs(game)[i].typeId])
						/ 4;

				if (RecordLoader.attrOffsets[mudclient.getNpcs(game)[i].typeId] <= 0 || level <= 0 || level > maxLevel)
				{
					continue;
				}
				if (mudclient.getNpcs(game)[i].currentAnimation == 8 || mudclient.getNpcs(game)[i].currentAnimation == 9)
				{
					continue;
				}

				int dist = Math.abs(mudclient.getPlayer(game).currentX - mudclient.getNpcs(game)[i].currentX)
						+ Math.abs(mudclient.getPlayer(game).currentY - mudclient.getNpcs(game)[i].currentY);

				if (dist < smallest)
				{
					smallest = dist;
					target = i;
				}
			}

			if (target == -1)
			{
				System.out.println(messages[2]);
			}
			else
			{
				System.out.println(messages[1] + Math.random());

				mudclient.getMenuActions(game)[0] = 715;
				mudclient.getMenuParamX(game)[0] = mudclient.getNpcs(game)[target].currentX;
				mudclient.getMenuParamY(game)[0] = mudclient.getNpcs(game)[target].currentY;
				mudclient.getMenuParamTarget(game)[0] = mudclient.getNpcs(game)[target].serverIndex;
				mudclient.runMenuAction(game, 0);
			}

			// wait while the player's next animation is 8 or 9
			while (true)
			{
				try
				{
					Thread.sleep(1500L);
				}
				catch (final InterruptedException e)
				{
					System.out.println(messages[0]);
				}

				Mob player = mudclient.getPlayer(game);

				if (player.nextAnimation != 8 && player.nextAnimation != 9)
				{
					break;
				}
			}
		}
	}
}
