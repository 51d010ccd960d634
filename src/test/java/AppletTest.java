/*
 * Starts the client through LoaderHost with a temporary code base holding a one-entry definitions
 * archive, and has it connect to a local server socket. serverHost holds text that is no host
 * name, yet the connection must come from this machine, and the URL, the entry and an initialized
 * client must all show up.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class AppletTest
{
	@Test
	void hostedClientReadsTheCodeBaseAndConnectsToItsHost() throws Exception
	{
		// definitions whose last table holds one entry, unlike those beside the classes
		byte[] entry = new byte[24];
		entry[21] = 1;
		entry[22] = 5;
		// Both the 6-byte head and the entry's 10-byte record hold two three-byte sizes, the
		// layout ResourceArchiveTest writes, and here each pair is equal.
		byte[] archive = new byte[6 + 12 + entry.length];
		archive[2] = archive[5] = (byte) (archive.length - 6);
		archive[7] = 1;
		archive[14] = archive[17] = (byte) entry.length;
		System.arraycopy(entry, 0, archive, 18, entry.length);
		File codeBase = Files.createTempDirectory("codebase").toFile();
		Files.write(new File(codeBase, "definitions.arc").toPath(), archive);

		try (ServerSocket server = new ServerSocket(0))
		{
			mudclient.serverHost = "not used in applet mode";
			mudclient.serverPort = server.getLocalPort();
			URL url = codeBase.toURI().toURL();
			LoaderHost.main(new String[] {url.toString()});
			// accept throws after 10 seconds if the client never connects.
			server.setSoTimeout(10000);
			Socket socket = server.accept();

			assertTrue(socket.getInetAddress().isLoopbackAddress());
			assertEquals(url, ResourceArchive.baseUrl);
			assertEquals(1, RecordLoader.sigCount);
			assertEquals(5, RecordLoader.sigFlags[0]);
			assertTrue(((mudclient) NetCache.applet).isInitialized());
		}
	}
}
