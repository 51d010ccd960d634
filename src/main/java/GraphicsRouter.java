import java.awt.Component;

public final class GraphicsRouter extends ImageLoader
{
	public mudclient game;

	public GraphicsRouter(int width, int height, int pixelCount, Component component)
	{
		super(width, height, pixelCount, component);
	}

	public final void drawScaled(int srcX, int srcY, int w, int h, int midx, int newWidth, int newHeight)
	{
		// ids of 5000 and above are drawn by the game instance, offset by their range start
		if (midx >= 50000)
		{
			game.drawSpriteFrom50000(srcX, srcY, w, h, midx - 50000, newWidth, newHeight);
			return;
		}
		else if (midx >= 40000)
		{
			game.drawSpriteFrom40000(srcX, srcY, w, h, midx - 40000, newWidth, newHeight);
			return;
		}
		else if (midx >= 20000)
		{
			game.drawSpriteFrom20000(srcX, srcY, w, h, midx - 20000, newWidth, newHeight);
			return;
		}
		else if (midx >= 5000)
		{
			game.drawSpriteFrom5000(srcX, srcY, w, h, midx - 5000, newWidth, newHeight);
			return;
		}

		super.drawSprite(srcX, srcY, w, h, midx);
	}
}
