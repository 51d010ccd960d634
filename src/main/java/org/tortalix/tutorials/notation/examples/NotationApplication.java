/*
 * Opens a Swing window showing a scrollable NotationPanel loaded with a test score and driven by a
 * SelectionController. The constructor builds the components first, then sets the panel's view and
 * controller, then stops the scroll pane from acting on arrow keys. main sets the frame's icon and
 * size and shows it, and closing the window exits the JVM.
 */
package org.tortalix.tutorials.notation.examples;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import org.tortalix.notation.NotationPanel;
import org.tortalix.notation.interaction.SelectionController;

public class NotationApplication extends JFrame {
    public NotationApplication() {
		// Must run first, because it creates the panel that the following cast relies on.
		initComponents();
		
		/* Display a first score and add a selection controller/listener to it. */
		NotationPanel notationPanel = ((NotationPanel)jPanel1);
		notationPanel.setRootView(TestObjects.testScore1());
		notationPanel.setRootController(new SelectionController(notationPanel));
		
		/* Get rid of scrollPanel bindings for UP, DOWN, etc... */
		InputMap inputMap = scrollPane1.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Mapping to an action name with nothing bound to it makes these keys do nothing at the
		// scroll-pane level.
		inputMap.put(KeyStroke.getKeyStroke("pressed UP"), "none");
		inputMap.put(KeyStroke.getKeyStroke("pressed DOWN"), "none");
		inputMap.put(KeyStroke.getKeyStroke("pressed LEFT"), "none");
		inputMap.put(KeyStroke.getKeyStroke("pressed RIGHT"), "none");
    }
    
    /**
     * jPanel1 is declared as JPanel but always holds a NotationPanel.
     */
    private void initComponents() {
		jPanel1 = new NotationPanel();

		scrollPane1 = new JScrollPane(jPanel1);
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});
		
		// Only a lower bound; pack sizes the frame, and main then resizes it to 700 by 500.
		jPanel1.setMinimumSize(new Dimension(500, 300));
		
		getContentPane().add(scrollPane1, BorderLayout.CENTER);
		
		pack();
    }
    
    final void exitForm(WindowEvent evt) {
		System.exit(0);
    }
	private JPanel jPanel1;
	private JScrollPane scrollPane1;


    public static void main(String args[]) {
		NotationApplication n = new NotationApplication();
		// The icon file is looked up relative to the working directory.
		n.setIconImage(new ImageIcon("xemo.gif").getImage());
		n.setSize(700, 500);
		n.show();
    }
}
