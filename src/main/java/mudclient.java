/*
 * main calls createFrame with 512 by 344, the same size as the surface built in onLoad. onLoad
 * reads the definitions archive, builds the surface and a panel holding one window and the message
 * box, connects to the server and reads its lines on a daemon thread, then creates an
 * AssetLoaderThread and, when a level was given, starts an NpcWalker. The reader thread keeps
 * player, npcs and fatigue current, and the static accessors hand that live state and the menu
 * arrays to other classes. tick passes pointer and key to the panel; postTick clears the surface,
 * draws the panel and copies it to the screen.
 */
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/*
 * The client program: loads its definitions, shows a message box, follows the
 * game server's updates, runs the listed scripts and, given a level, the NPC walker.
 * Start settings: mudclient [host [port [level]]].
 */
public class mudclient extends GameApplet
{
	/**
	 * main and the tests set these before onLoad opens the connection.
	 */
	static String serverHost = "localhost";
	static int serverPort = 7700;
	static int fighterLevel;

	String[] loadItems;
	int loadItemCount;
	int loadIndex;
	boolean verboseLoading;
	volatile boolean walkerRunning;
	/**
	 * Sends a rest request whenever the walker reports the busy level past its limit; FighterTest
	 * expects one at fatigue 750 with level 5.
	 */
	LimitHandler limitHandler = new LimitHandler()
	{
		public void handleLimit()
		{
			send("rest");
		}
	};

	GraphicsRouter surface;
	UiScene panel;
	int messageBox;
	PrintWriter out;
	Mob player = new Mob();
	/**
	 * Indexed by the slot word of each npc line, so slots run from 0 to 49.
	 */
	Mob[] npcs = new Mob[50];
	/**
	 * Volatile because the reader thread writes it while other threads read it through
	 * getBusyLevel.
	 */
	volatile int fatigue;
	/**
	 * Four parallel arrays: entry i pairs the action code menuActions[i] with its x, y and target.
	 */
	int[] menuActions = new int[20];
	int[] menuParamX = new int[20];
	int[] menuParamY = new int[20];
	int[] menuParamTarget = new int[20];

	public static void main(String[] args)
	{
		if (args.length > 0)
			serverHost = args[0];
		if (args.length > 1)
			serverPort = Integer.parseInt(args[1]);
		if (args.length > 2)
			fighterLevel = Integer.parseInt(args[2]);
		new mudclient().createFrame(512, 344, "", false);
	}

	protected void onLoad()
	{
		drawProgress(10, "");
		RecordLoader.load(loadResourceBytes("definitions.arc", "", 10), true);
		drawProgress(40, "");
		surface = new GraphicsRouter(512, 344, 10, this);
		surface.game = this;
		panel = new UiScene(surface, 10);
		panel.addWindow(256, 300, 500, 80);
		messageBox = panel.addTextBox(10, 262, 492, 76, 1, 20, true);
		drawProgress(70, "");
		try
		{
			// If connecting fails the exception is logged and loading goes on with out left null,
			// so send drops every request.
			Socket socket = openSocket(serverHost, serverPort);
			// Autoflush sends each println at once.
			out = new PrintWriter(socket.getOutputStream(), true);
			final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			startDaemon(new Runnable()
			{
				public void run()
				{
					readUpdates(in);
				}
			});
		}
		catch (IOException e)
		{
			logMessage(e.toString());
		}
		drawProgress(100, "");
		new AssetLoaderThread(this);
		// The walker runs only when a third start argument above 0 was given.
		if (fighterLevel > 0)
			startDaemon(new NpcWalker(this, fighterLevel));
	}

	// Server lines: "player x y animation", "npc slot serverIndex type x y animation", "fatigue value".
	void readUpdates(BufferedReader in)
	{
		try
		{
			for (String line; (line = in.readLine()) != null;)
			{
				// Lines with an unknown first word are ignored; a missing or non-numeric word, or
				// a slot outside 0 to 49, throws out of the loop, whose catch takes only
				// IOException, and reading stops.
				String[] word = line.split(" ");
				if (word[0].equals("player"))
				{
					player.currentX = Integer.parseInt(word[1]);
					player.currentY = Integer.parseInt(word[2]);
					player.nextAnimation = Integer.parseInt(word[3]);
				}
				else if (word[0].equals("npc"))
				{
					// Each npc line builds a new Mob and replaces the slot instead of updating the
					// old one.
					Mob npc = new Mob();
					npc.serverIndex = Integer.parseInt(word[2]);
					npc.typeId = Integer.parseInt(word[3]);
					npc.currentX = Integer.parseInt(word[4]);
					npc.currentY = Integer.parseInt(word[5]);
					npc.currentAnimation = Integer.parseInt(word[6]);
					npcs[Integer.parseInt(word[1])] = npc;
				}
				else if (word[0].equals("fatigue"))
				{
					fatigue = Integer.parseInt(word[1]);
				}
			}
		}
		catch (IOException e)
		{
			logMessage(e.toString());
		}
	}

	void send(String request)
	{
		if (out != null)
			out.println(request);
	}

	/**
	 * Synchronized like postTick, so input handling and drawing never interleave.
	 */
	protected synchronized void tick()
	{
		panel.handleMouse(mouseX, mouseY, lastMouseButton, mouseButton);
		// Click and key are one-shot and are cleared so each reaches the panel on one tick only,
		// while mouseButton keeps the held state.
		lastMouseButton = 0;
		panel.handleKey(lastKeyPressed);
		lastKeyPressed = 0;
	}

	protected synchronized void postTick()
	{
		surface.fillRect(0, 0, surface.width, surface.height, 0);
		panel.drawAll();
		render();
	}

	protected void render()
	{
		// getGraphics returns null until the component can be displayed, and the frame is then
		// skipped.
		Graphics g = getGraphics();
		if (g != null)
		{
			surface.draw(g, 0, 0);
			g.dispose();
		}
	}

	// Reads the names of the scripts to load from the list on the class path.
	void prepareLoad()
	{
		try
		{
			// Names are separated by any whitespace; trim keeps leading whitespace from producing
			// an empty first name.
			loadItems = new String(mudclient.class.getResourceAsStream("/scripts.txt").readAllBytes()).trim().split("\\s+");
			loadItemCount = loadItems.length;
		}
		catch (IOException e)
		{
			logMessage(e.toString());
		}
	}

	void logMessage(String message)
	{
		System.out.println(message);
	}

	void loadItem(String name, boolean start)
	{
		try
		{
			// Each named class needs a public constructor taking a mudclient; start runs on the
			// calling thread.
			Macro macro = (Macro) Class.forName(name).getConstructor(mudclient.class).newInstance(this);
			if (start)
				macro.start();
		}
		catch (ReflectiveOperationException e)
		{
			logMessage(e.toString());
		}
	}

	/**
	 * These static accessors return the client's own fields, so writes to the returned arrays
	 * reach the client.
	 */
	static int getBusyLevel(mudclient game)
	{
		return game.fatigue;
	}

	static Mob[] getNpcs(mudclient game)
	{
		return game.npcs;
	}

	static Mob getPlayer(mudclient game)
	{
		return game.player;
	}

	static int[] getMenuActions(mudclient game)
	{
		return game.menuActions;
	}

	static int[] getMenuParamX(mudclient game)
	{
		return game.menuParamX;
	}

	static int[] getMenuParamY(mudclient game)
	{
		return game.menuParamY;
	}

	static int[] getMenuParamTarget(mudclient game)
	{
		return game.menuParamTarget;
	}

	// Action 715 attacks the NPC with the entry's server index.
	static void runMenuAction(mudclient game, int index)
	{
		// Any other action code does nothing; with target 104 this sends "attack 104", as
		// FighterTest expects.
		if (game.menuActions[index] == 715)
			game.send("attack " + game.menuParamTarget[index]);
	}

	// Stand-ins for the missing scene renderer: each kind only marks its rectangle in a colour of its own.
	void drawSpriteFrom5000(int x, int y, int w, int h, int id, int newWidth, int newHeight)
	{
		surface.drawRect(x, y, w, h, 0xFFFFFF);
	}

	void drawSpriteFrom20000(int x, int y, int w, int h, int id, int newWidth, int newHeight)
	{
		surface.drawRect(x, y, w, h, 0xFFFF00);
	}

	void drawSpriteFrom40000(int x, int y, int w, int h, int id, int newWidth, int newHeight)
	{
		surface.drawRect(x, y, w, h, 0x00FF00);
	}

	void drawSpriteFrom50000(int x, int y, int w, int h, int id, int newWidth, int newHeight)
	{
		surface.drawRect(x, y, w, h, 0x00FFFF);
	}
}
