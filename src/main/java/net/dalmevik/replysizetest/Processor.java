/*
 * Runs one test on a background thread. It clears the applet, asks the user which resolver to
 * test, queries that resolver through Resolver, and then shows either the results with suggestions
 * or an error page. Each screen change goes through repaint, which swaps the contents of the
 * applet's content pane on the Swing event thread. Cancelling the resolver choice ends the JVM.
 */
package net.dalmevik.replysizetest;

import java.awt.Color;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.ecs.html.Div;
import org.apache.ecs.html.H1;
import org.apache.ecs.html.P;
import org.xbill.DNS.ResolverConfig;

public class Processor implements Runnable {
	/**
	 * Number of query attempts before queryWithRetry gives up and returns null.
	 */
	private final int QUERY_RETRIES = 3;
	/**
	 * Timeout handed to the DNS resolver, in seconds.
	 */
	private final int QUERY_TIMEOUT = 30;
	private final String QUERY_DOMAIN = "test.rs.org.example.";	
	/**
	 * Label of the extra last choice, which opens a free-text prompt.
	 */
	private final String OTHER_RESOLVER_OPTION = "Other";
	
	private ReplySizeTestApplet applet;

	public Processor(ReplySizeTestApplet applet) {
		this.applet = applet;
	}

	@Override
	public void run() {
		applet.getContentPane().setBackground(Color.WHITE);
		test();
	}

	protected void test() {
		repaint(new HTMLOutput(new Div()));
		
		String resolver = configureResolver();
		
		// resolver is null when either dialog is cancelled.
		if (resolver != null) {
			ReplySizeTestResult result = queryWithRetry(resolver);
			
			Div content = new Div();
			// null means every attempt threw IOException, or the reply held no summary record.
			if (result != null) {
				content.addElement(new H1("Test results"))
					.addElement("for resolver: " + ((resolver != null) ? resolver : "unknown"))
					.addElement(new P())
					.addElement(result.toHtmlTable())
					.addElement(new P())
					.addElement(new SuggestionProcessor().create(result))
					.addElement(new P())
					.addElement("Note: There will always be a difference between the announced and measured buffer size because of the algorithm used. " +
								"However this difference should not exceed 300 bytes.")
					.addElement(new P())
					.addElement("For detailed explanations about these messages see: http://info.example/replysizetest");
			} else {
				content.addElement(new H1("Error"))
					.addElement("I was unable to run the test because of an internal software error. This could be caused by restrictions of the Java virtual machine on your system.")
					.addElement(new P())
					.addElement("You can try to run this test manually by following the guide at: http://info.example/replysizetest/manual");
			}
			
			repaint(new HTMLOutput(content));
		} else {
			System.exit(0);
		}
	}

	protected ReplySizeTestResult queryWithRetry(String host) {
		// With three retries and two IOExceptions, the third attempt's result is returned. A null
		// result from query is returned at once, without another try.
		for (int i=1; i <= QUERY_RETRIES; i++) {
			try {
				Div content = new Div();
				content.addElement(new H1("Sending queries"));
				content.addElement("Please be patient. This might take a few minutes (query " + i + " of " + QUERY_RETRIES + ") ...");
				repaint(new HTMLOutput(content));
				
				return query(host);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	protected ReplySizeTestResult query(String host) throws IOException {
		Resolver resolver = new Resolver(host, QUERY_DOMAIN, QUERY_TIMEOUT);
		return resolver.testReplySize();
	}

	protected String configureResolver() {
		String[] resolvers = ResolverConfig.getCurrentConfig().servers();
		if (resolvers == null) {
			resolvers = new String[0];
		}
		// Configured servers come first and the Other option last, so two servers give three
		// options.
		String[] options = new String[resolvers.length + 1];
		options[options.length - 1] = OTHER_RESOLVER_OPTION;
		System.arraycopy(resolvers, 0, options, 0, resolvers.length);
		
		String resolver = (String) JOptionPane.showInputDialog(applet.getContentPane(), "Test the following resolver:",
			null, JOptionPane.PLAIN_MESSAGE, null, options, null);
		
		if (OTHER_RESOLVER_OPTION.equals(resolver)) {
			// This is a free-text prompt pre-filled with the first configured server, if there is one.
			resolver = (String) JOptionPane.showInputDialog(applet.getContentPane(), "Test the following resolver:",
				null, JOptionPane.PLAIN_MESSAGE, null, null, (resolvers.length > 0) ? resolvers[0] : null);
		}
		
		return resolver;
	}

	protected void repaint(HTMLOutput output) {
		// The pane is changed on the event thread, where Swing paints it.
		SwingUtilities.invokeLater(() -> {
			// Clears the earlier screen so only one output pane is shown.
			applet.getContentPane().removeAll();
			applet.getContentPane().add(output);
			output.revalidate();
		});
	}
}
