/*
 * Holds the outcome of one reply size test for one resolver. It is filled by parsing the
 * resolver's summary record and can be turned into an HTML table for display.
 */
package net.dalmevik.replysizetest;

import org.apache.ecs.html.B;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class ReplySizeTestResult {
	private String host;
	/**
	 * Buffer size the resolver announced, in bytes.
	 */
	private int announcedBufferSize;
	/**
	 * Largest reply size measured, in bytes.
	 */
	private int actualBufferSize;
	private boolean edns;
	private boolean dnssec;
	
	/**
	 * Protected, so outside the package only subclasses create results. Fields stay 0, false and
	 * null until set.
	 */
	protected ReplySizeTestResult() {
		
	}
	
	public String getHost() {
		return host;
	}
	public int getAnnouncedBufferSize() {
		return announcedBufferSize;
	}
	public int getActualBufferSize() {
		return actualBufferSize;
	}
	public boolean isEdns() {
		return edns;
	}
	public boolean isDnssec() {
		return dnssec;
	}

	public void setHost(String host) {
		this.host = host;
	}
	protected void setAnnouncedBufferSize(int announcedBufferSize) {
		this.announcedBufferSize = announcedBufferSize;
	}
	protected void setActualBufferSize(int actualBufferSize) {
		this.actualBufferSize = actualBufferSize;
	}
	protected void setEdns(boolean edns) {
		this.edns = edns;
	}
	protected void setDnssec(boolean dnssec) {
		this.dnssec = dnssec;
	}
	/**
	 * Builds four label/value rows: the two sizes in bytes, then EDNS and DNSSEC as yes or no. For
	 * example, an announced size of 4096 shows as "4096 bytes".
	 */
	protected Table toHtmlTable() {
		Table table = new Table();
		
		table.addElement(new TR()
				.addElement(new TD().addElement(new B("Announced buffer size:")))
				.addElement(new TD(new Integer(announcedBufferSize).toString() + " bytes")));
		table.addElement(new TR()
				.addElement(new TD().addElement(new B("Measured buffer size:")))
				.addElement(new TD(new Integer(actualBufferSize).toString() + " bytes")));
		table.addElement(new TR()
				.addElement(new TD().addElement(new B("EDNS enabled:")))
				.addElement(new TD((edns) ? "yes" : "no")));
		table.addElement(new TR()
				.addElement(new TD().addElement(new B("DNSSEC enabled:")))
				.addElement(new TD((dnssec) ? "yes" : "no")));
		
		return table;
	}
	@Override
	public String toString() {
		// Lists all five fields on one line.
		return "ReplySizeTestResult [actualBufferSize=" + actualBufferSize
				+ ", announcedBufferSize=" + announcedBufferSize + ", dnssec="
				+ dnssec + ", edns=" + edns + ", host=" + host + "]";
	}
}
