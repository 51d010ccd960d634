import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;

public class AppFrame extends Frame
{
	GameApplet handler;
	Graphics graphics;
	int width;
	int height;
	int useInsets;
	int titleBarHeight;

	public AppFrame(GameApplet handler, int width, int height, String windowName, boolean resizable, boolean useInsets)
	{
		super();
		titleBarHeight = 28;
		this.width = width;
		this.height = height;
		this.handler = handler;

		if (useInsets)
		{
			titleBarHeight = 48;
		}
		else
		{
			titleBarHeight = 28;
		}
		setTitle(windowName);
		setResizable(resizable);
		show();
		toFront();
		resize(this.width, this.height);
		graphics = getGraphics();
	}

	public Graphics getGraphics()
	{
		Graphics g = super.getGraphics();

		if (useInsets != 0)
		{
			g.translate(-5, 0);
		}
		else
		{
			g.translate(0, 24);
		}

		return g;
	}

	public void resize(int width, int height)
	{
		super.resize(width, height + titleBarHeight);
	}

	public boolean handleEvent(Event event)
	{
		if (event.id == 401)
		{
			handler.keyDown(event, event.key);
		}
		else if (event.id == 402)
		{
			handler.keyUp(event, event.key);
		}
		else if (event.id == 501)
		{
			handler.mouseDown(event, event.x, event.y - 24);
		}
		else if (event.id == 506)
		{
			handler.mouseDrag(event, event.x, event.y - 24);
		}
		else if (event.id == 502)
		{
			handler.mouseUp(event, event.x, event.y - 24);
		}
		else if (event.id == 503)
		{
			handler.mouseMove(event, event.x, event.y - 24);
		}
		else if (event.id == 201)
		{
			handler.destroy();
		}
		else if (event.id == 1001)
		{
			handler.action(event, event.target);
		}
		else if (event.id == 403)
		{
			handler.keyDown(event, event.key);
		}
		else if (event.id == 404)
		{
			handler.keyUp(event, event.key);
		}
		return true;
	}

	public final void paint(Graphics graphics)
	{
		handler.paint(graphics);
	}
}
