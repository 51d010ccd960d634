/*
 * Starts a mudclient against a port where nothing listens and waits until its message box holds
 * one line, then checks that the listed script "test" was loaded and that the line is empty.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ScriptTest
{
	@Test
	void listedScriptIsStartedAndWritesToTheMessageBox() throws Exception
	{
		mudclient.serverPort = TestData.closedPort();
		final mudclient client = new mudclient();
		client.onLoad();
		TestData.waitFor(() -> client.panel.textLengths[client.messageBox] == 1);
		assertArrayEquals(new String[] {"test"}, client.loadItems);
		assertEquals(1, client.loadItemCount);
		assertEquals(1, client.panel.textLengths[client.messageBox]);
		assertEquals("", client.panel.lines[client.messageBox][0]);
	}
}
