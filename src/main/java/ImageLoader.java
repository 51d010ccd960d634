/*
 * Keeps a width by height RGB image whose int array is written directly, one 0xRRGGBB int per
 * pixel at row * width + column. Fills, lines, rectangles, gradients and sprite blends loop only
 * over the part of their area inside the clip rectangle, which keeps every index inside the array.
 * Text goes through a Java2D graphics on the same image with the same clip. Fonts and their
 * metrics are static and shared by every surface, so load must fill an index before textWidth or
 * fontHeight use it. The constructor ends with the clip covering the whole surface.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/*
 * Pixel surface: primitives, text and sprites are drawn into an RGB buffer
 * inside the clip, and draw() puts the buffer on the screen. Sprite pixels
 * of 0 are transparent; no art ships, so every sprite starts blank.
 */
public class ImageLoader
{
	public static int ready;
	static Font[] fonts = new Font[8];
	static FontMetrics[] metrics = new FontMetrics[8];
	public int width;
	public int height;
	public int[] pixels;
	/**
	 * One array per sprite, iconWidth[i] pixels to a row and iconHeight[i] rows; an entry left
	 * null is skipped by blend.
	 */
	public int[][] spritePixels;
	public int[] iconWidth;
	public int[] iconHeight;
	BufferedImage image;
	Component component;
	/**
	 * The clip is half-open: left and top are the first column and row drawn, right and bottom the
	 * first ones past it.
	 */
	int clipLeft;
	int clipTop;
	int clipRight;
	int clipBottom;

	public ImageLoader(int width, int height, int spriteCount, Component component)
	{
		this.width = width;
		this.height = height;
		this.component = component;
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
		spritePixels = new int[spriteCount][];
		iconWidth = new int[spriteCount];
		iconHeight = new int[spriteCount];
		flush();
	}

	/**
	 * Channels are added, not masked, so each must stay within 0 to 255; rgb(1, 2, 3) gives
	 * 0x010203.
	 */
	public static int rgb(int red, int green, int blue)
	{
		return (red << 16) + (green << 8) + blue;
	}

	// The name is taken as java.awt.Font takes it; the index sets the size.
	public static void load(String name, int index, GameApplet applet)
	{
		fonts[index] = new Font(name, Font.PLAIN, 10 + index);
		metrics[index] = applet.getFontMetrics(fonts[index]);
	}

	public void draw(Graphics g, int x, int y)
	{
		g.drawImage(image, x, y, component);
	}

	/**
	 * Clamping to the surface keeps every pixel index in range; a left beyond right, or a top
	 * beyond bottom, simply leaves nothing drawable.
	 */
	public void setClip(int left, int top, int right, int bottom)
	{
		clipLeft = Math.max(left, 0);
		clipTop = Math.max(top, 0);
		clipRight = Math.min(right, width);
		clipBottom = Math.min(bottom, height);
	}

	// Drops the clip.
	public void flush()
	{
		setClip(0, 0, width, height);
	}

	public void fillRect(int x, int y, int w, int h, int color)
	{
		for (int row = Math.max(y, clipTop); row < Math.min(y + h, clipBottom); row++)
		{
			for (int column = Math.max(x, clipLeft); column < Math.min(x + w, clipRight); column++)
			{
				pixels[row * width + column] = color;
			}
		}
	}

	public void drawHLine(int x, int y, int w, int color)
	{
		fillRect(x, y, w, 1, color);
	}

	public void drawVLine(int x, int y, int h, int color)
	{
		fillRect(x, y, 1, h, color);
	}

	public void drawRect(int x, int y, int w, int h, int color)
	{
		drawHLine(x, y, w, color);
		drawHLine(x, y + h - 1, w, color);
		drawVLine(x, y, h, color);
		drawVLine(x + w - 1, y, h, color);
	}

	// Rows shade from the top colour to the bottom colour.
	public void fillGradient(int x, int y, int w, int h, int top, int bottom)
	{
		for (int row = 0; row < h; row++)
		{
			// Each channel is a weighted average of the two colours: with h = 3 and red going from
			// 255 to 0, the rows get 255, 127 and 0. Math.max keeps a one-row gradient from
			// dividing by zero and gives it the top colour.
			int red = ((top >> 16 & 255) * (h - 1 - row) + (bottom >> 16 & 255) * row) / Math.max(h - 1, 1);
			int green = ((top >> 8 & 255) * (h - 1 - row) + (bottom >> 8 & 255) * row) / Math.max(h - 1, 1);
			int blue = ((top & 255) * (h - 1 - row) + (bottom & 255) * row) / Math.max(h - 1, 1);
			drawHLine(x, y + row, w, rgb(red, green, blue));
		}
	}

	public int textWidth(String text, int font)
	{
		return metrics[font].stringWidth(text);
	}

	public int fontHeight(int font)
	{
		return metrics[font].getHeight();
	}

	// y is the text's baseline.
	public void drawString(String text, int x, int y, int font, int color)
	{
		// Java2D writes into the same pixels array, so text and the direct pixel writes share one
		// image and, through clipRect, one clip.
		Graphics2D g = image.createGraphics();
		g.clipRect(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
		g.setFont(fonts[font]);
		g.setColor(new Color(color));
		g.drawString(text, x, y);
		g.dispose();
	}

	public void drawIcon(int x, int y, int sprite)
	{
		drawSprite(x, y, iconWidth[sprite], iconHeight[sprite], sprite);
	}

	// Scales the sprite into the w by h rectangle.
	public void drawSprite(int x, int y, int w, int h, int sprite)
	{
		blend(x, y, w, h, sprite, 256);
	}

	// Mixes the sprite over the surface; an alpha of 256 covers it.
	public void drawImage(int x, int y, int sprite, int alpha)
	{
		blend(x, y, iconWidth[sprite], iconHeight[sprite], sprite, alpha);
	}

	void blend(int x, int y, int w, int h, int sprite, int alpha)
	{
		int[] source = spritePixels[sprite];
		if (source == null)
		{
			return;
		}
		for (int row = Math.max(y, clipTop); row < Math.min(y + h, clipBottom); row++)
		{
			for (int column = Math.max(x, clipLeft); column < Math.min(x + w, clipRight); column++)
			{
				// Nearest-pixel scaling by integer division: a sprite 4 pixels wide drawn 8 wide
				// reads source column 5 * 4 / 8 = 2 for screen offset 5.
				int color = source[(row - y) * iconHeight[sprite] / h * iconWidth[sprite] + (column - x) * iconWidth[sprite] / w];
				if (color != 0)
				{
					int under = pixels[row * width + column];
					// Red and blue share one multiply since they sit 16 bits apart and each
					// product fits in 16 bits; green goes alone. The unsigned shift matters
					// because red times 256 reaches bit 31. At alpha 128, 0xFF0000 over 0x0000FF
					// gives 0x7F007F.
					pixels[row * width + column] = ((color & 0xFF00FF) * alpha + (under & 0xFF00FF) * (256 - alpha) >>> 8 & 0xFF00FF)
							+ ((color & 0xFF00) * alpha + (under & 0xFF00) * (256 - alpha) >> 8 & 0xFF00);
				}
			}
		}
	}
}
