/*
 * Shows NotationApplication on screen and drives it with a Robot, calling waitForIdle after each
 * action so the events are handled before the selection is read. A click inside note 2 selects it,
 * right moves to 3 and two ups back to 1, which must then be drawn red; a click at (1, 1), left of
 * every note, clears the selection to -1.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;
import org.tortalix.notation.NotationPanel;
import org.tortalix.tutorials.notation.examples.NotationApplication;

class NotationTest
{
	Robot robot;

	void press(int key)
	{
		robot.keyPress(key);
		robot.keyRelease(key);
		robot.waitForIdle();
	}

	void click(NotationPanel panel, int x, int y)
	{
		Point origin = panel.getLocationOnScreen();
		robot.mouseMove(origin.x + x, origin.y + y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
	}

	@Test
	void pressSelectsANoteAndArrowsMoveTheSelection() throws Exception
	{
		robot = new Robot();
		NotationApplication application = new NotationApplication();
		application.setSize(700, 500);
		application.setVisible(true);
		robot.waitForIdle();
		JScrollPane pane = (JScrollPane) application.getContentPane().getComponent(0);
		NotationPanel panel = (NotationPanel) pane.getViewport().getView();
		// LEFT in the scroll pane's ancestor map must be bound to none, so the pane takes no
		// action on it.
		assertEquals("none", pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke("pressed LEFT")));

		Rectangle note = panel.getRootView().bounds(2);
		// Offset (6, 5) is the middle of the 12 by 10 note.
		click(panel, note.x + 6, note.y + 5);
		assertEquals(2, panel.getSelection());
		press(KeyEvent.VK_RIGHT);
		assertEquals(3, panel.getSelection());
		press(KeyEvent.VK_UP);
		press(KeyEvent.VK_UP);
		assertEquals(1, panel.getSelection());
		// Masking drops the alpha byte from getRGB.
		assertEquals(0xFF0000, robot.getPixelColor(panel.getLocationOnScreen().x + panel.getRootView().bounds(1).x + 6,
				panel.getLocationOnScreen().y + panel.getRootView().bounds(1).y + 5).getRGB() & 0xFFFFFF);

		click(panel, 1, 1);
		assertEquals(-1, panel.getSelection());
		application.dispose();
	}
}
