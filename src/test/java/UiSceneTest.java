/*
 * Drives UiScene controls on a 200 by 200 ImageLoader surface and checks both the pixel buffer and
 * the control state. It covers text box scrolling, selecting a list row with the pointer, a button
 * and a check box, text fields with focus and masking, and the surface's clipping, gradient and
 * sprite drawing. Fonts load once for the class, and JUnit builds a new instance, so a new surface
 * and scene, for each test. drawnIn reads the buffer row by row, using the width of 200, to find
 * any pixel that is not zero.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UiSceneTest
{
	ImageLoader surface = new ImageLoader(200, 200, 10, null);
	UiScene scene = new UiScene(surface, 10);

	@BeforeAll
	static void loadFonts()
	{
		GameApplet applet = new GameApplet();
		// The eight fonts are loaded before any test draws text.
		for (int i = 0; i < 8; i++)
			ImageLoader.load("", i, applet);
	}

	boolean drawnIn(int x, int y, int w, int h)
	{
		// Pixel (column, row) sits at row * 200 + column, and the scan stops at the first pixel
		// that is not zero.
		for (int row = y; row < y + h; row++)
			for (int column = x; column < x + w; column++)
				if (surface.pixels[row * 200 + column] != 0)
					return true;
		return false;
	}

	@Test
	void controlsReactToThePointerAndDraw()
	{
		int box = scene.addTextBox(0, 0, 100, 40, 1, 5, true);
		for (int i = 1; i <= 7; i++)
			scene.appendLine(box, "line " + i, true);
		int list = scene.addList(0, 100, 100, 60, 1, 5, true);
		scene.setLine(list, 0, "first");
		scene.setLine(list, 1, "second");
		int button = scene.addButton(150, 50, 40, 40);
		int check = scene.addButton(150, 150, 20, 20);
		// Setting kind 14 on the second button means a click is expected to set its toggleState to
		// 1.
		scene.kind[check] = 14;

		scene.drawAll();
		assertEquals(5, scene.textLengths[box]);
		assertEquals("line 3", scene.lines[box][0]);
		// With a font height of 12, 40 / 12 gives 3 visible lines, so the expected offset is 5 - 3
		// = 2.
		assertEquals(5 - 40 / surface.fontHeight(1), scene.textOffsets[box]);
		assertTrue(drawnIn(0, 0, 100, 40));
		assertTrue(drawnIn(140, 140, 20, 20));

		// With a font height of 12 this is 100 + 10 + (60 - 60) / 2 + 12 = 122, and the click 2
		// pixels above it must pick row 1, "second".
		int rowY = 100 + surface.fontHeight(1) * 5 / 6 + (60 - 60 / surface.fontHeight(1) * surface.fontHeight(1)) / 2 + surface.fontHeight(1);
		scene.handleMouse(5, rowY - 2, 1, 0);
		scene.drawAll();
		scene.handleMouse(150, 50, 1, 0);
		scene.handleMouse(150, 150, 1, 0);
		assertEquals(1, scene.toggleState[list]);
		assertEquals(1, scene.getHitIndex(list));
		// The flag reads true once and false on the next read, so reading it clears it.
		assertTrue(scene.consumeFlag(list));
		assertFalse(scene.consumeFlag(list));
		assertTrue(scene.consumeFlag(button));
		assertEquals(1, scene.toggleState[check]);
	}

	@Test
	void fieldsTakeTheFocusAndMaskedFieldsShowNoText()
	{
		int field = scene.addTextField(10, 20, 80, 20, 1, 10, false, true);
		int masked = scene.addTextField(10, 60, 80, 20, 1, 10, true, true);
		scene.setText(field, "name");
		scene.setText(masked, "secret");
		// The click lands inside the first field and gives it the focus; the masked field must
		// leave its area blank.
		scene.handleMouse(20, 20, 1, 0);
		scene.drawAll();
		assertTrue(drawnIn(10, 10, 80, 20));
		assertFalse(drawnIn(10, 50, 80, 20));

		// Key 8 (backspace) removes the last character, 13 (enter) raises the field's flag, and 9
		// (tab) moves the focus to the masked field.
		scene.handleKey(8);
		assertEquals("nam", scene.getText(field));
		scene.handleKey(13);
		assertTrue(scene.consumeFlag(field));
		scene.handleKey(9);
		scene.handleKey(8);
		assertEquals("secre", scene.getText(masked));
	}

	@Test
	void surfaceDrawsInsideTheClip()
	{
		// The clip covers x and y from 10 up to but not including 20, so (9, 9) and (20, 20) stay
		// 0 while the edges inside are filled.
		surface.setClip(10, 10, 20, 20);
		surface.fillRect(0, 0, 200, 200, 0xFF0000);
		assertEquals(0, surface.pixels[9 * 200 + 9]);
		assertEquals(0xFF0000, surface.pixels[10 * 200 + 10]);
		assertEquals(0xFF0000, surface.pixels[19 * 200 + 19]);
		assertEquals(0, surface.pixels[20 * 200 + 20]);
		surface.flush();
		// Text with its baseline at y 190 is expected to reach up into rows 175 to 194.
		surface.drawString("text", 0, 190, 1, 0xFFFFFF);
		assertTrue(drawnIn(0, 175, 40, 20));
	}

	@Test
	void gradientRunsFromTopToBottomColour()
	{
		// Over a 4 by 10 area the top row takes the first colour and row 9 the second, while row
		// 10 stays untouched.
		surface.fillGradient(0, 0, 4, 10, 0x102030, 0x90A0B0);
		assertEquals(0x102030, surface.pixels[0]);
		assertEquals(0x90A0B0, surface.pixels[9 * 200 + 3]);
		assertEquals(0, surface.pixels[10 * 200]);
	}

	@Test
	void spritesAreScaledBlendedAndTransparentWhereZero()
	{
		surface.spritePixels[1] = new int[] {0x0000FF, 0x00FF00, 0, 0xFF0000};
		surface.iconWidth[1] = 2;
		surface.iconHeight[1] = 2;
		// A 2 by 2 sprite drawn at 4 by 4 gives each source pixel a 2 by 2 block, and the zero
		// pixel leaves its block at 0.
		surface.drawSprite(0, 0, 4, 4, 1);
		assertEquals(0x0000FF, surface.pixels[1 * 200 + 1]);
		assertEquals(0x00FF00, surface.pixels[1 * 200 + 3]);
		assertEquals(0, surface.pixels[3 * 200 + 1]);
		assertEquals(0xFF0000, surface.pixels[3 * 200 + 3]);

		surface.fillRect(10, 10, 2, 2, 0xFFFFFF);
		surface.drawImage(10, 10, 1, 128);
		// An alpha of 128 out of 256 blends the sprite's blue corner over white into 0x7F7FFF.
		assertEquals(0x7F7FFF, surface.pixels[10 * 200 + 10]);

		// This test gives slot 2 no pixels, and drawing it is expected to change nothing.
		surface.drawIcon(50, 50, 2);
		assertFalse(drawnIn(50, 50, 20, 20));
	}
}
