/*
 * Holds the Score being shown and the index of the selected note, -1 for none. setRootView sizes
 * the panel to the score so a surrounding scroll pane can scroll it, and each setter repaints;
 * paintComponent passes the selection to the score, which draws that note red.
 */
package org.tortalix.notation;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

import org.tortalix.notation.interaction.SelectionController;

/*
 * Draws its root view with the selected element marked; the root controller
 * gets the panel's mouse and key events.
 */
public class NotationPanel extends JPanel {
	private Score rootView;
	private int selection = -1;

	public NotationPanel() {
		setBackground(Color.white);
		// Focusable so the controller's key listener receives the arrow keys.
		setFocusable(true);
	}

	public Score getRootView() {
		return rootView;
	}

	public void setRootView(Score rootView) {
		this.rootView = rootView;
		setPreferredSize(rootView.getSize());
		repaint();
	}

	public void setRootController(SelectionController controller) {
		addMouseListener(controller);
		addKeyListener(controller);
	}

	public int getSelection() {
		return selection;
	}

	public void setSelection(int selection) {
		this.selection = selection;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (rootView != null) {
			rootView.paint(g, selection);
		}
	}
}
