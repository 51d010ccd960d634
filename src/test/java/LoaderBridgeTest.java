/*
 * Registers a file and checks that NetCache hands back that same array, then starts LoaderHost
 * without an applet on a daemon thread and has it open a socket, run a task and resolve localhost.
 * Each call is cut off after 10 seconds by assertTimeoutPreemptively.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class LoaderBridgeTest
{
	@Test
	void registeredFilesAndSlotsAreServedByTheLoader() throws Exception
	{
		byte[] bytes = {1, 2, 3};
		ResourceRegistry.register("data.bin", bytes);
		assertSame(bytes, NetCache.getCachedFile("data.bin"));
		assertNull(NetCache.getCachedFile("other.bin"));

		Thread loader = new Thread(new LoaderHost(null));
		// Daemon so the loader cannot keep the test JVM running.
		loader.setDaemon(true);
		loader.start();
		try (ServerSocket server = new ServerSocket(0))
		{
			Socket socket = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> NetCache.awaitSocket(server.getLocalPort()));
			assertEquals(server.getLocalPort(), socket.getPort());
		}
		CountDownLatch ran = new CountDownLatch(1);
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> NetCache.setTask(ran::countDown));
		assertTrue(ran.await(10, TimeUnit.SECONDS));
		String address = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> NetCache.request("localhost"));
		assertTrue(InetAddress.getByName(address).isLoopbackAddress());
	}
}
