import java.awt.Component;

public final class GraphicsRouter extends ImageLoader
{
	public mudclient game;

	public GraphicsRouter(int width, int height, int spriteCount, Component component)
	{
		super(width, height, spriteCount, component);
	}

	public final void drawScaled(int srcX, int srcY, int w, int h, int spriteId, int newWidth, int newHeight)
	{
		// ids of 5000 and above are drawn by the game instance, offset by their range start
		if (spriteId >= 50000)
		{
			game.drawSpriteFrom50000(srcX, srcY, w, h, spriteId - 50000, newWidth, newHeight);
			return;
		}
		else if (spriteId >= 40000)
		{
			game.drawSpriteFrom40000(srcX, srcY, w, h, spriteId - 40000, newWidth, newHeight);
			return;
		}
		else if (spriteId >= 20000)
		{
			game.drawSpriteFrom20000(srcX, srcY, w, h, spriteId - 20000, newWidth, newHeight);
			return;
		}
		else if (spriteId >= 5000)
		{
			game.drawSpriteFrom5000(srcX, srcY, w, h, spriteId - 5000, newWidth, newHeight);
			return;
		}

		super.drawSprite(srcX, srcY, w, h, spriteId);
	}
}
