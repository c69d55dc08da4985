/*
 * Runs the applet as a desktop program. init starts the test thread, then a fixed 600x500 frame
 * borrows the applet's content pane so the test's screens appear in it. Closing the window exits
 * the JVM.
 */
package net.dalmevik.replysizetest;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JApplet;
import javax.swing.JFrame;

public class Startup {
	private static final int WIDTH = 600;
	private static final int HEIGHT = 500;
	
	public static void main(String[] args) {
		try {
			JApplet applet = new ReplySizeTestApplet();
			applet.init();

			final JFrame frame = new JFrame();
			frame.setContentPane(applet.getContentPane());
			frame.setJMenuBar(applet.getJMenuBar());
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					frame.dispose();
					System.exit(0);
				}
			});
			frame.setResizable(false);
			frame.setSize(WIDTH, HEIGHT);
			frame.setLocation(0, 0);
			frame.setVisible(true);
			
			applet.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
