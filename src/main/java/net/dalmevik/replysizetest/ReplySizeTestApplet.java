/*
 * Starts the test on its own thread so init returns immediately.
 */
package net.dalmevik.replysizetest;

import javax.swing.JApplet;

public class ReplySizeTestApplet extends JApplet {
	
	@Override
	public void init() {
		Thread thread = new Thread(new Processor(this));
		thread.start();
	}
}
