/*
 * Starts two DNS server processes once per class, then installs a security manager that turns
 * System.exit into a recorded status. Each test calls Startup.main, finds the frame and dialog by
 * polling Window.getWindows, answers dialogs on the event thread, and polls the content pane's
 * text until the expected page appears. Windows are disposed after every test, and the servers and
 * security manager are removed after the class.
 */
package net.dalmevik.replysizetest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xbill.DNS.Message;
import org.xbill.DNS.ResolverConfig;

/**
 * Runs the program as Startup.main does, against the stand-in on 127.0.0.1 and 127.0.0.2 (dns.server
 * in pom.xml). System.exit is recorded instead of ending the tests.
 */
public class StartupTest {
	/**
	 * The server processes answer only this name with the summary TXT record, and NXDOMAIN for
	 * anything else.
	 */
	private static final String DOMAIN = "test.rs.org.example.";
	private static final List<Process> servers = new ArrayList<>();
	/**
	 * Written by checkExit on whichever thread calls System.exit and read by the polling test
	 * thread, hence volatile; null means no exit has happened since the last start.
	 */
	private static volatile Integer exitStatus;
	private JFrame frame;

	@BeforeClass
	public static void startServers() throws Exception {
		startServer("127.0.0.1", "4096", "1232", "0");
		startServer("127.0.0.2", "1232", "1400", "1");
		// The manager is installed only after both servers answer; checkPermission allows
		// everything, including removing the manager again in stopServers.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				// Throwing keeps the test JVM alive; the exception surfaces on the thread that
				// called System.exit.
				throw new SecurityException("exit " + status);
			}
		});
	}

	@AfterClass
	public static void stopServers() {
		System.setSecurityManager(null);
		servers.forEach(Process::destroy);
	}

	@After
	public void closeWindows() {
		// Disposing every window, dialogs included, keeps showing() in the next test from finding
		// a leftover window.
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
	}

	@Test
	public void startsAndTestsAListedResolver() throws Exception {
		JOptionPane dialog = start();
		assertEquals(600, frame.getWidth());
		assertEquals(500, frame.getHeight());
		assertTrue(page("For more information see: ").contains("http://info.example/replysizetest"));
		assertEquals("Test the following resolver:", dialog.getMessage());
		assertArrayEquals(new Object[] { "127.0.0.1", "127.0.0.2", "Other" }, dialog.getSelectionValues());
		AtomicBoolean changedOffEventThread = new AtomicBoolean();
		// Container events on the content pane come from adding or removing page components, so
		// this flags any page change made off the event dispatch thread.
		AWTEventListener watcher = event -> {
			if (event.getSource() == frame.getContentPane() && !SwingUtilities.isEventDispatchThread()) {
				changedOffEventThread.set(true);
			}
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(watcher, AWTEvent.CONTAINER_EVENT_MASK);
		
		answer(dialog, "127.0.0.1");
		String page = page("Test results");
		// Removed once the results page is in, so later tests are not watched.
		Toolkit.getDefaultToolkit().removeAWTEventListener(watcher);
		assertFalse(changedOffEventThread.get());
		assertTrue(page, page.contains("for resolver: 127.0.0.1"));
		assertTrue(page, page.contains("Announced buffer size:\n4096 bytes"));
		assertTrue(page, page.contains("Measured buffer size:\n1232 bytes"));
		assertTrue(page, page.contains("EDNS enabled:\nyes"));
		assertTrue(page, page.contains("DNSSEC enabled:\nno"));
		assertTrue(page, page.contains("does not have DNSSEC enabled"));
		assertTrue(page, page.contains("should not exceed 300 bytes"));
	}

	@Test
	public void otherTestsTheTypedResolver() throws Exception {
		answer(start(), "Other");
		// Choosing Other opens a free-text prompt, which has no selection list and is expected to
		// be prefilled with 127.0.0.1.
		JOptionPane prompt = dialog();
		assertNull(prompt.getSelectionValues());
		assertEquals("127.0.0.1", prompt.getInitialSelectionValue());
		
		answer(prompt, "127.0.0.2");
		String page = page("Test results");
		assertTrue(page, page.contains("for resolver: 127.0.0.2"));
		assertTrue(page, page.contains("configuration is fine"));
	}

	@Test
	public void otherIsTheOnlyOptionWithoutConfiguredServers() throws Exception {
		// A system with no name server configured leaves dnsjava's server list null.
		Field configuredServers = ResolverConfig.class.getDeclaredField("servers");
		configuredServers.setAccessible(true);
		Object configured = configuredServers.get(ResolverConfig.getCurrentConfig());
		configuredServers.set(ResolverConfig.getCurrentConfig(), null);
		try {
			JOptionPane dialog = start();
			assertArrayEquals(new Object[] { "Other" }, dialog.getSelectionValues());
			answer(dialog, "Other");
			JOptionPane prompt = dialog();
			// With no configured server the prompt starts empty.
			assertNull(prompt.getInitialSelectionValue());
			answer(prompt, "127.0.0.2");
			assertTrue(page("Test results").contains("for resolver: 127.0.0.2"));
		} finally {
			configuredServers.set(ResolverConfig.getCurrentConfig(), configured);
		}
	}

	@Test
	public void aResolverWithoutServerGivesTheErrorPage() throws Exception {
		answer(start(), "Other");
		answer(dialog(), "127.0.0.9");
		assertTrue(page("Error").contains("unable to run the test"));
	}

	@Test
	public void cancelEndsTheProgram() throws Exception {
		answer(start(), null);
		// Cancel must lead to System.exit(0), seen through the security manager.
		assertEquals(0, (int) await(() -> exitStatus));
	}

	@Test
	public void closingTheWindowEndsTheProgram() throws Exception {
		answer(start(), "127.0.0.1");
		page("Test results");
		// Dispatching WINDOW_CLOSING on the event thread mimics the window's close button.
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		assertEquals(0, (int) await(() -> exitStatus));
	}

	@Test
	public void libraryCallAsksTheDefaultOrTheGivenResolver() throws Exception {
		// Without an address the default resolver is asked, expected to be the first configured
		// server, 127.0.0.1.
		ReplySizeTestResult result = new Resolver(DOMAIN).testReplySize();
		assertEquals("127.0.0.1", result.getHost());
		assertEquals(4096, result.getAnnouncedBufferSize());
		assertEquals("127.0.0.2", new Resolver("127.0.0.2", DOMAIN, 5).testReplySize().getHost());
	}

	/**
	 * Starts the program and returns its first dialog. Each test that starts it also ends its run,
	 * so no dialog of an earlier test is left to be answered.
	 */
	private JOptionPane start() throws Exception {
		// Reset so an exit test cannot pass on the status left by an earlier run.
		exitStatus = null;
		Startup.main(new String[0]);
		frame = showing(JFrame.class);
		return dialog();
	}

	/**
	 * Package-visible for ProcessorTest; every component in the pane is expected to be an
	 * HTMLOutput, and any other kind makes the cast throw.
	 */
	static String text(Container pane) throws Exception {
		// The pane is empty until Processor puts in its first page.
		String text = "";
		for (Component output : pane.getComponents()) {
			Document document = ((HTMLOutput) output).getDocument();
			text += document.getText(0, document.getLength());
		}
		return text;
	}

	private String page(String expected) throws Exception {
		// Returns the whole text once it contains the expected phrase; null keeps await polling.
		return await(() -> {
			String text = text(frame.getContentPane());
			return text.contains(expected) ? text : null;
		});
	}

	private static JOptionPane dialog() throws Exception {
		// Relies on the JOptionPane being the first component of the dialog's content pane.
		return (JOptionPane) showing(JDialog.class).getContentPane().getComponent(0);
	}

	/**
	 * Returns the first showing window of the given type, polling until one appears.
	 */
	private static <T extends Window> T showing(Class<T> type) throws Exception {
		return await(() -> {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()) {
					return type.cast(window);
				}
			}
			return null;
		});
	}

	/**
	 * Answers as the OK button does with the given input, or as Cancel does for null.
	 */
	private static void answer(JOptionPane dialog, String input) throws Exception {
		// The input is set before the value, since setting the value is what closes the dialog and
		// ends the wait for an answer.
		SwingUtilities.invokeAndWait(() -> {
			if (input != null) {
				dialog.setInputValue(input);
			}
			dialog.setValue((input != null) ? JOptionPane.OK_OPTION : JOptionPane.CANCEL_OPTION);
		});
	}

	private static <T> T await(Callable<T> probe) throws Exception {
		// Polls up to 100 times at 100 ms intervals, about ten seconds; null means not yet, and an
		// exception from the probe ends the wait at once.
		for (int i = 0; i < 100; i++) {
			T value = probe.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	private static void startServer(String... args) throws Exception {
		// Runs the server source file with the current JVM's java, putting the location dnsjava's
		// Message class was loaded from on the class path.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				new File(Message.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
				"stubs/ReplySizeTestServer.java"));
		command.addAll(List.of(args));
		// One log per address under target, with standard error merged into standard output.
		File log = new File("target", "stand-in-" + args[0] + ".log");
		servers.add(new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start());
		// The single-file launch compiles the stand-in first, so it takes a moment to answer.
		await(() -> {
			try {
				// An IOException means no answer yet, so null keeps polling; any reply, even one
				// without a summary, counts as ready.
				new Resolver(args[0], DOMAIN, 1).testReplySize();
				return true;
			} catch (IOException e) {
				return null;
			}
		});
	}
}
