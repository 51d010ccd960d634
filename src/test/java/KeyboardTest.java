/*
 * Drives GameApplet's keyDown and keyUp with raw key codes. Each listed code must set its flag on
 * press and clear it on release, and 1008 must flip toggleFlag once per press. Backspace, code 8,
 * must shorten username and password, while 10 and 13 copy both into the submitted fields.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

class KeyboardTest
{
	/**
	 * JUnit makes a new instance for each test, so each test starts with a fresh applet.
	 */
	GameApplet client = new GameApplet();

	void assertFlag(int key, BooleanSupplier flag)
	{
		client.keyDown(null, key);
		assertTrue(flag.getAsBoolean(), "down " + key);
		client.keyUp(null, key);
		assertFalse(flag.getAsBoolean(), "up " + key);
	}

	@Test
	void keysSetTheirFlagsWhileDown()
	{
		assertFlag(1006, () -> client.leftKey);
		assertFlag(1007, () -> client.rightKey);
		assertFlag(1004, () -> client.upKey);
		assertFlag(1005, () -> client.downKey);
		assertFlag(32, () -> client.spaceKey);
		for (int key : new int[] {'n', 'm', 'N', 'M'})
			assertFlag(key, () -> client.extraKey);
		assertFlag('{', () -> client.closeKey);
		assertFlag('}', () -> client.menuKey);

		client.keyDown(null, 1008);
		client.keyUp(null, 1008);
		assertTrue(client.toggleFlag);
		client.keyDown(null, 1008);
		assertFalse(client.toggleFlag);
		assertEquals(1008, client.lastKeyPressed);
		client.keyUp(null, 1008);
		assertEquals(0, client.lastKeyCode);
	}

	@Test
	void backspaceShortensAndEnterSubmitsTheTextLine()
	{
		client.username = "ab";
		client.password = "c";
		client.keyDown(null, 8);
		assertEquals("a", client.username);
		assertEquals("", client.password);
		// A second backspace leaves the already empty password empty.
		client.keyDown(null, 8);
		assertEquals("", client.username);
		assertEquals("", client.password);

		client.username = "name";
		client.password = "secret";
		client.keyDown(null, 10);
		assertEquals("name", client.submittedUsername);
		assertEquals("secret", client.submittedPassword);
		client.username = "other";
		client.keyDown(null, 13);
		assertEquals("other", client.submittedUsername);
	}
}
