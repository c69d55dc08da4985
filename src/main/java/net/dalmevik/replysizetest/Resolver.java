/*
 * Sends one TXT query for a test domain to a chosen resolver and reads the result from the reply.
 * It takes the first TXT answer whose text holds a summary marker, then parses the host and four
 * comma-separated values from it. testReplySize chains sendQuery, findSummaryRecord and
 * parseSummaryRecord, and returns null when no summary is found.
 */
package net.dalmevik.replysizetest;

import java.io.IOException;

import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

public class Resolver {
	/**
	 * Spaces on both sides make it match only a separate word.
	 */
	private final String SUMMARY_IDENTIFIER = " summary ";
	
	private String host;
	private String domain;
	private int timeout;
	
	public Resolver(String domain) {
		this(null, domain, 30);
	}
	
	public Resolver(String host, String domain, int timeout) {
		this.host = host;
		this.domain = domain;
		this.timeout = timeout;
	}
	
	public ReplySizeTestResult testReplySize() throws IOException {
		Record[] records = sendQuery();
		
		if (records != null) {
			String summaryRecord = findSummaryRecord(records);
			if (summaryRecord != null) {
				return parseSummaryRecord(summaryRecord);
			}
		}
		
		return null;
	}
	
	protected Record[] sendQuery() throws IOException {
		SimpleResolver resolver;
		// A null host lets SimpleResolver pick the system's configured server.
		if (host != null) {
			resolver = new SimpleResolver(host);
		} else {
			resolver = new SimpleResolver();
		}
		
		resolver.setTCP(false);
		resolver.setTimeout(timeout);
		
		Message request = Message.newQuery(Record.newRecord(Name.fromString(domain), Type.TXT, DClass.IN));
		Message response = resolver.send(request);

		System.out.println("Received response: " + response);
		
		return response.getSectionArray(Section.ANSWER);
	}

	protected String findSummaryRecord(Record[] records) {
		for (Record record : records) {
			if (record instanceof TXTRecord) {
				TXTRecord txtRecord = (TXTRecord) record;
				String txtRecordString = txtRecord.rdataToString();
				
				// The first matching TXT record wins, and later ones are ignored.
				if (txtRecordString.contains(SUMMARY_IDENTIFIER)) {
					return txtRecordString;
				}
			}
		}

		return null;
	}

	protected ReplySizeTestResult parseSummaryRecord(String summaryRecord) {
		ReplySizeTestResult result = new ReplySizeTestResult();

		// quoted text: <host> summary <key>=<value>,<key>=<value>,<key>=<value>,<key>=<value>
		String[] payloadParts = summaryRecord.split(" ", 3);
		
		// Drops the opening quote of the TXT text.
		String hostString = payloadParts[0].substring(1, payloadParts[0].length());
		result.setHost(hostString);
		
		String resultString = payloadParts[2].substring(0, payloadParts[2].length() - 1);
		// Values are read by position and keys are ignored. For example, "\"h summary
		// a=1200,b=1400,c=1,d=0\"" gives host h, announced 1200, measured 1400, EDNS on and DNSSEC
		// off. A size that is not a number makes new Integer throw NumberFormatException.
		String[] resultStringParts = resultString.split(",", 4);
		
		result.setAnnouncedBufferSize(new Integer(resultStringParts[0].split("=", 2)[1]));
		result.setActualBufferSize(new Integer(resultStringParts[1].split("=", 2)[1]));
		result.setEdns("1".equals(resultStringParts[2].split("=", 2)[1]));
		result.setDnssec("1".equals(resultStringParts[3].split("=", 2)[1]));
		
		return result;
	}
}
