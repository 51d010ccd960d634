/*
 * Overrides the four range methods to log calls: each id must reach the method of its range with
 * the range start taken off, so 19999 logs 5000:14999 and 65000 logs 50000:15000. An id below 5000
 * draws from the router's own sprites instead: the 1 by 1 sprite 3 scaled into 3 by 3 at (2, 2)
 * colours pixel (4, 4) and logs nothing.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GraphicsRouterTest
{
	@Test
	void spriteIdsGoToTheirRange()
	{
		final List<String> calls = new ArrayList<String>();
		mudclient game = new mudclient()
		{
			void drawSpriteFrom5000(int x, int y, int w, int h, int id, int newWidth, int newHeight)
			{
				calls.add("5000:" + id);
			}

			void drawSpriteFrom20000(int x, int y, int w, int h, int id, int newWidth, int newHeight)
			{
				calls.add("20000:" + id);
			}

			void drawSpriteFrom40000(int x, int y, int w, int h, int id, int newWidth, int newHeight)
			{
				calls.add("40000:" + id);
			}

			void drawSpriteFrom50000(int x, int y, int w, int h, int id, int newWidth, int newHeight)
			{
				calls.add("50000:" + id);
			}
		};
		GraphicsRouter router = new GraphicsRouter(20, 20, 10, game);
		router.game = game;
		for (int id : new int[] {5000, 19999, 20000, 40001, 50000, 65000})
			router.drawScaled(0, 0, 4, 4, id, 4, 4);
		assertEquals(List.of("5000:0", "5000:14999", "20000:0", "40000:1", "50000:0", "50000:15000"), calls);

		router.spritePixels[3] = new int[] {0x123456};
		router.iconWidth[3] = 1;
		router.iconHeight[3] = 1;
		router.drawScaled(2, 2, 3, 3, 3, 3, 3);
		assertEquals(6, calls.size());
		assertEquals(0x123456, router.pixels[4 * 20 + 4]);
	}
}
