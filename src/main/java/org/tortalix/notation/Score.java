package org.tortalix.notation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

/*
 * A score of one staff. Each note stands on the staff by its step (0 is the
 * bottom line, each step half a line space higher); notes are its elements,
 * drawn left to right.
 */
public class Score {
	static final int LEFT = 60;
	static final int TOP = 60;
	static final int SPACE = 10;
	static final int DISTANCE = 40;
	private final int[] steps;

	public Score(int[] steps) {
		// The array is held as given, not copied.
		this.steps = steps;
	}

	public int size() {
		return steps.length;
	}

	public Dimension getSize() {
		return new Dimension(LEFT + steps.length * DISTANCE, TOP + 8 * SPACE);
	}

	public Rectangle bounds(int index) {
		// TOP + 4 * SPACE is the bottom line, and each step lifts the note half a space. Step 0
		// gives y 95, so its 10-high oval is centred on the line at 100. Step 1 gives 90, centred
		// in the space above.
		return new Rectangle(LEFT + index * DISTANCE, TOP + 4 * SPACE - (steps[index] + 1) * SPACE / 2, 12, SPACE);
	}

	/* Index of the element at the point, -1 if none. */
	public int elementAt(int x, int y) {
		for (int index = 0; index < steps.length; index++) {
			// Notes are 40 apart and 12 wide, so at most one can contain the point.
			if (bounds(index).contains(x, y)) {
				return index;
			}
		}
		return -1;
	}

	public void paint(Graphics g, int selection) {
		g.setColor(Color.black);
		for (int line = 0; line < 5; line++) {
			g.drawLine(LEFT / 2, TOP + line * SPACE, LEFT + steps.length * DISTANCE, TOP + line * SPACE);
		}
		for (int index = 0; index < steps.length; index++) {
			Rectangle note = bounds(index);
			g.setColor(index == selection ? Color.red : Color.black);
			g.fillOval(note.x, note.y, note.width, note.height);
			// The stem runs up the oval's right edge, from its middle to three spaces above its
			// top.
			g.drawLine(note.x + note.width - 1, note.y + note.height / 2, note.x + note.width - 1, note.y - 3 * SPACE);
		}
	}
}
