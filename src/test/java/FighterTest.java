/*
 * Plays the server on a local socket: calls onLoad directly, sends a player, six NPCs and fatigue
 * 750, then runs an NpcWalker for level 5 on its own thread and reads what the client sends back.
 * The client must first ask to rest, then, once fatigue drops to 0, attack NPC 104 and leave 12,
 * 12 in menu entry 0.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class FighterTest
{
	@Test
	void restsPastTheLimitThenAttacksTheNearestFitTarget() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0))
		{
			mudclient.serverPort = server.getLocalPort();
			mudclient client = new mudclient();
			client.onLoad();
			Socket socket = server.accept();
			socket.setSoTimeout(10000);
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

			// shipped definitions: type 0 is too strong, type 1 not attackable, type 2 of level 5 can be attacked
			out.println("player 10 10 0");
			out.println("npc 0 100 0 10 11 0");
			out.println("npc 1 101 1 11 10 0");
			// Server index 102 is at least as near as 104 but has animation 8, so the walker must
			// pass over it.
			out.println("npc 2 102 2 10 12 8");
			out.println("npc 3 103 2 15 15 0");
			out.println("npc 4 104 2 12 12 0");
			out.println("npc 5 105 2 20 20 0");
			out.println("fatigue 750");
			// Waits for the reader thread so the walker's first check already sees 750.
			TestData.waitFor(() -> mudclient.getBusyLevel(client) == 750);

			new Thread(new NpcWalker(client, 5)).start();
			assertEquals("rest", in.readLine());
			out.println("fatigue 0");
			assertEquals("attack 104", in.readLine());
			assertEquals(12, mudclient.getMenuParamX(client)[0]);
			assertEquals(12, mudclient.getMenuParamY(client)[0]);
			client.walkerRunning = false;
		}
	}
}
