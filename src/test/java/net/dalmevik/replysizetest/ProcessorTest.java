/*
 * Drives Processor.test with configureResolver and query overridden, so the run uses a fixed
 * address and a counting query instead of asking anyone, then checks how many attempts were made
 * before the error page appeared in the applet.
 */
package net.dalmevik.replysizetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ProcessorTest {
	@Test
	public void failedQueriesAreTriedThreeTimesAndNoSummaryOnceBeforeTheErrorPage() throws Exception {
		// An IOException is expected to be retried up to three attempts, while a null result (no
		// summary) is expected to stop after one.
		assertErrorPageAfter(3, new IOException("no reply"));
		assertErrorPageAfter(1, null);
	}

	private static void assertErrorPageAfter(int expectedQueries, IOException failure) throws Exception {
		ReplySizeTestApplet applet = new ReplySizeTestApplet();
		AtomicInteger queries = new AtomicInteger();
		// The counter is shared with the overridden query, so it records every attempt Processor
		// makes.
		new Processor(applet) {
			@Override
			protected String configureResolver() {
				return "127.0.0.9";
			}

			@Override
			protected ReplySizeTestResult query(String host) throws IOException {
				queries.incrementAndGet();
				if (failure != null) {
					throw failure;
				}
				return null;
			}
		}.test();
		// The error page is put in on the event thread, after the calls already waiting there.
		SwingUtilities.invokeAndWait(() -> {});
		
		assertEquals(expectedQueries, queries.get());
		assertTrue(StartupTest.text(applet.getContentPane()).contains("Error"));
	}
}
