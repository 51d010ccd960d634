package org.tortalix.notation.interaction;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.tortalix.notation.NotationPanel;

/*
 * Selects the element under a mouse press; the left and up arrows move the
 * selection to the previous element, the right and down arrows to the next.
 */
public class SelectionController extends MouseAdapter implements KeyListener {
	private final NotationPanel panel;

	public SelectionController(NotationPanel panel) {
		this.panel = panel;
	}

	public void mousePressed(MouseEvent e) {
		// Takes focus so that the arrow keys pressed afterwards reach this listener.
		panel.requestFocusInWindow();
		// A press off every note gives -1 and clears the selection.
		panel.setSelection(panel.getRootView().elementAt(e.getX(), e.getY()));
	}

	public void keyPressed(KeyEvent e) {
		int key = e.getKeyCode();
		// From no selection (-1), either arrow lands on element 0. At the first and last elements
		// the selection stays put.
		if (key == KeyEvent.VK_LEFT || key == KeyEvent.VK_UP) {
			panel.setSelection(Math.max(panel.getSelection() - 1, 0));
		} else if (key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_DOWN) {
			panel.setSelection(Math.min(panel.getSelection() + 1, panel.getRootView().size() - 1));
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}
}
