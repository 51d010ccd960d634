/*
 * Starts a real client window whose tick also counts its calls, then checks that all eight fonts
 * loaded, that ticks run between 10 and 100 times a second, and that the message box window shows
 * both in the surface and on the screen.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Robot;

import org.junit.jupiter.api.Test;

class ClientStartTest
{
	volatile int ticks;

	@Test
	void clientLoadsThenTicksAndDrawsItsScreen() throws Exception
	{
		mudclient.serverPort = TestData.closedPort();
		final mudclient client = new mudclient()
		{
			protected synchronized void tick()
			{
				ticks++;
				super.tick();
			}
		};
		client.createFrame(512, 344, "", false);
		TestData.waitFor(() -> client.state == 0);
		assertEquals(0, client.state);
		for (int font = 0; font < 8; font++)
			assertTrue(ImageLoader.metrics[font].getHeight() > 0);

		// Half a second lets the loop settle before the one-second count.
		Thread.sleep(500);
		int before = ticks;
		Thread.sleep(1000);
		int perSecond = ticks - before;
		assertTrue(perSecond > 10 && perSecond < 100, perSecond + " ticks a second");

		// the message box's window, as the surface and the screen show it
		assertNotEquals(0, client.surface.pixels[300 * 512 + 256]);
		Point origin = GameApplet.frame.getLocationOnScreen();
		assertNotEquals(0, new Robot().getPixelColor(origin.x + 256, origin.y + 24 + 300).getRGB() & 0xFFFFFF);
	}
}
