import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/*
 * Stand-in for the game server, which is not part of this project.
 * Usage: GameServer port scene-file. The scene file holds the lines the client
 * reads ("player x y animation", "npc slot serverIndex type x y animation",
 * "fatigue value"); each client gets them, and each request it sends is printed.
 * "rest" sets the fatigue to 0; "attack n" puts the player in combat
 * (animation 8) for three seconds. The player's line is sent again every five
 * seconds, as a game server keeps its clients up to date.
 */
public class GameServer implements Runnable
{
	final Socket socket;
	final List<String> scene;
	String[] player = {"player", "0", "0", "0"};
	PrintWriter out;

	GameServer(Socket socket, List<String> scene)
	{
		this.socket = socket;
		this.scene = scene;
	}

	public static void main(String[] args) throws IOException
	{
		List<String> scene = Files.readAllLines(Paths.get(args[1]));
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
		System.out.println("listening on " + server.getLocalPort());
		while (true)
		{
			new Thread(new GameServer(server.accept(), scene)).start();
		}
	}

	public void run()
	{
		try
		{
			out = new PrintWriter(socket.getOutputStream(), true);
			for (String line : scene)
			{
				if (line.startsWith("player"))
				{
					player = line.split(" ");
				}
				out.println(line);
			}
			Thread updates = new Thread(() -> {
				try
				{
					while (!socket.isClosed() && !out.checkError())
					{
						Thread.sleep(5000);
						out.println(String.join(" ", player));
					}
				}
				catch (InterruptedException e)
				{
				}
			});
			updates.setDaemon(true);
			updates.start();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			for (String request; (request = in.readLine()) != null;)
			{
				System.out.println(request);
				if (request.equals("rest"))
				{
					out.println("fatigue 0");
				}
				else if (request.startsWith("attack"))
				{
					setAnimation(8);
					Thread.sleep(3000);
					setAnimation(0);
				}
			}
			socket.close();
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
	}

	void setAnimation(int animation)
	{
		player[3] = String.valueOf(animation);
		out.println(String.join(" ", player));
	}
}
