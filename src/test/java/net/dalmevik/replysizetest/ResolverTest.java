/*
 * Checks how Resolver.testReplySize turns answer records into a ReplySizeTestResult, with
 * sendQuery overridden to hand back a fixed record array instead of asking a server.
 */
package net.dalmevik.replysizetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.junit.Test;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.TXTRecord;

public class ResolverTest {
	private static final String DOMAIN = "test.rs.org.example.";

	@Test
	public void theFirstSummaryRecordIsParsed() throws Exception {
		// Expected trace: the A record and the summary line without a leading host word are passed
		// over, the first "host summary ..." record (h1) wins over the later h2 one, and
		// dnssec=yes reads as false.
		ReplySizeTestResult result = resolverAnswering(
				new ARecord(Name.fromString(DOMAIN), DClass.IN, 0, InetAddress.getByName("127.0.0.1")),
				txt("summary announced=1,measured=1,edns=1,dnssec=1"),
				txt("h1 summary announced=512,measured=1400,edns=1,dnssec=yes"),
				txt("h2 summary announced=4096,measured=1232,edns=1,dnssec=1")).testReplySize();
		
		assertEquals("h1", result.getHost());
		assertEquals(512, result.getAnnouncedBufferSize());
		assertEquals(1400, result.getActualBufferSize());
		assertTrue(result.isEdns());
		assertFalse(result.isDnssec());
	}

	@Test
	public void noSummaryRecordGivesNull() throws Exception {
		// Both an empty answer and a TXT record lacking the word summary must give null rather
		// than a partly filled result.
		assertNull(resolverAnswering().testReplySize());
		assertNull(resolverAnswering(txt("h1 announced=512,measured=1400,edns=1,dnssec=1")).testReplySize());
	}

	private static TXTRecord txt(String text) throws Exception {
		return new TXTRecord(Name.fromString(DOMAIN), DClass.IN, 0, text);
	}

	/**
	 * Each call builds a fresh Resolver for DOMAIN whose sendQuery returns exactly the given
	 * records, in order.
	 */
	private static Resolver resolverAnswering(Record... records) {
		return new Resolver(DOMAIN) {
			@Override
			protected Record[] sendQuery() {
				return records;
			}
		};
	}
}
