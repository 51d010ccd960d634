/*
 * Plays the server side of a line-based protocol over a local socket. It sends player, npc and
 * fatigue lines, waits until the client shows them, then triggers two client actions and reads the
 * request line each one sends.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class ServerConnectionTest
{
	@Test
	void clientAppliesUpdatesAndSendsRequests() throws Exception
	{
		// Port 0 lets the system choose a free port, which reaches the client through the static
		// serverPort before the client is built.
		try (ServerSocket server = new ServerSocket(0))
		{
			mudclient.serverHost = "localhost";
			mudclient.serverPort = server.getLocalPort();
			final mudclient client = new mudclient();
			client.onLoad();
			Socket socket = server.accept();
			// The ten-second timeout makes readLine fail instead of blocking forever if the client
			// sends nothing.
			socket.setSoTimeout(10000);
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

			out.println("player 5 6 8");
			// Fills npc slot 3 with serverIndex 17, type 2, position (7, 9) and animation 1.
			out.println("npc 3 17 2 7 9 1");
			out.println("fatigue 750");
			TestData.waitFor(() -> mudclient.getBusyLevel(client) == 750);
			assertEquals(750, mudclient.getBusyLevel(client));
			Mob player = mudclient.getPlayer(client);
			assertArrayEquals(new int[] {5, 6, 8}, new int[] {player.currentX, player.currentY, player.nextAnimation});
			Mob npc = mudclient.getNpcs(client)[3];
			assertArrayEquals(new int[] {17, 2, 7, 9, 1}, new int[] {npc.serverIndex, npc.typeId, npc.currentX, npc.currentY, npc.currentAnimation});

			client.limitHandler.handleLimit();
			assertEquals("rest", in.readLine());
			// Menu entry 1 is set to action 715 with target 17, which is expected to send "attack
			// 17".
			mudclient.getMenuActions(client)[1] = 715;
			mudclient.getMenuParamTarget(client)[1] = 17;
			mudclient.runMenuAction(client, 1);
			assertEquals("attack 17", in.readLine());
		}
	}
}
