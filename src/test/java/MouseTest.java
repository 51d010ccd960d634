/*
 * Feeds AWT 1.0 events to an AppFrame around a loaded client: 501 is mouse down, 502 up, 503 move
 * and 506 drag. A y of 124 arrives as 100, so the frame takes 24 off, and a press with META_MASK
 * counts as button 2. tick must copy pointer and press state to the panel and clear the one-shot
 * click and key.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Event;

import org.junit.jupiter.api.Test;

class MouseTest
{
	@Test
	void pointerStateReachesThePanelEachTick() throws Exception
	{
		mudclient.serverPort = TestData.closedPort();
		mudclient client = new mudclient();
		client.onLoad();
		AppFrame frame = new AppFrame(client, 512, 344, "", false, false);

		frame.handleEvent(new Event(frame, 0, 501, 30, 124, 0, 0));
		assertEquals(30, client.mouseX);
		assertEquals(100, client.mouseY);
		assertEquals(1, client.mouseButton);
		client.keyDown(null, 9);
		client.tick();
		assertEquals(30, client.panel.pointerX);
		assertEquals(100, client.panel.pointerY);
		assertEquals(1, client.panel.pressed);
		assertEquals(0, client.lastMouseButton);
		assertEquals(0, client.lastKeyPressed);

		frame.handleEvent(new Event(frame, 0, 502, 30, 124, 0, 0));
		assertEquals(0, client.mouseButton);
		frame.handleEvent(new Event(frame, 0, 501, 40, 64, 0, Event.META_MASK));
		assertEquals(2, client.lastMouseButton);
		frame.handleEvent(new Event(frame, 0, 506, 50, 74, 0, 0));
		assertEquals(1, client.mouseButton);
		assertEquals(50, client.mouseY);
		frame.handleEvent(new Event(frame, 0, 503, 60, 84, 0, 0));
		assertEquals(0, client.mouseButton);
		// The meta click left lastMouseButton at 2, and this tick carries it to the panel.
		client.tick();
		assertEquals(60, client.panel.pointerY);
		assertEquals(2, client.panel.pressed);
		frame.dispose();
	}
}
