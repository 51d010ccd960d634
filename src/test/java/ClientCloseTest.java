/*
 * Checks that closing the window ends the JVM with status 0: the test launches main in a child
 * process with the current java binary and class path, aimed at a port with nothing listening,
 * waits up to 60 seconds and searches the merged output for the load message.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ClientCloseTest
{
	// Runs in its own process: starts the client, closes its window, and exits with 3 if the client does not end it.
	public static void main(String[] args) throws Exception
	{
		mudclient.main(new String[] {"localhost", args[0]});
		TestData.waitFor(() -> GameApplet.frame != null && GameApplet.frame.handler.state == 0);
		System.out.println("loaded " + GameApplet.frame.handler.state);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(GameApplet.frame, WindowEvent.WINDOW_CLOSING));
		Thread.sleep(30000);
		System.exit(3);
	}

	@Test
	void closingTheWindowEndsTheClient() throws Exception
	{
		Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "ClientCloseTest", String.valueOf(TestData.closedPort()))
				.redirectErrorStream(true).start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		String output = new String(process.getInputStream().readAllBytes());
		assertTrue(output.contains("loaded 0"), output);
		// Status 3 would mean the 30-second fallback ran, so 0 shows the client ended the process
		// itself.
		assertEquals(0, process.exitValue(), output);
	}
}
