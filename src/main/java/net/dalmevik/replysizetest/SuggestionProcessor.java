/*
 * Turns a test result into a list of colored advice boxes. Each check runs independently and adds
 * its own box, and a green all-clear box appears only when no check fires.
 */
package net.dalmevik.replysizetest;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;

public class SuggestionProcessor {
	/**
	 * Packet size in bytes; an announced buffer below it is flagged when the measured size is
	 * above it.
	 */
	private final int THRESHOLD_PACKET_SIZE = 850;
	
	protected Element create(ReplySizeTestResult result) {
		Div box = new Div();
		
		boolean problem = false;
		if (!result.isDnssec()) {
			box.addElement(createSuggestion("Your resolver does not have DNSSEC enabled."));
			problem = true;
		}
		// The comparisons are strict: announced 512 with measured 1400 fires, while announced
		// exactly 850 does not.
		if (result.isEdns() && result.isDnssec() && result.getAnnouncedBufferSize() < THRESHOLD_PACKET_SIZE && result.getActualBufferSize() > THRESHOLD_PACKET_SIZE) {
			box.addElement(createSuggestion("Your resolver announced a buffer size smaller than the recommended minimum of " + THRESHOLD_PACKET_SIZE + " bytes.", "#000000", "#FFFF00"));
			problem = true;
		}
		// For example, announced 4096 with measured 1400 fires.
		if (result.isEdns() && result.isDnssec() && result.getAnnouncedBufferSize() > result.getActualBufferSize()) {
			box.addElement(createSuggestion("Your resolver announced a buffer size bigger than the largest packet that it can receive.", "#FFFFFF", "#FF0000"));
			problem = true;
		}			
		if (result.getActualBufferSize() < 512) {
			box.addElement(createSuggestion("Your resolver was only able to get packets SMALLER than 512 bytes.", "#FFFFFF", "#FF0000"));
			problem = true;
		}
		if (!problem) {
			box.addElement(createSuggestion("I think your resolver and network configuration is fine.", "#FFFFFF", "#008000"));
		}
		
		return box;
	}

	/**
	 * Uncolored box, so the style reads "none" for both colors.
	 */
	private Element createSuggestion(String text) {
		return createSuggestion(text, null, null);
	}
	
	private Element createSuggestion(String text, String textColor, String backgroundColor) {
		Div bulletPoint = new Div();
		bulletPoint.setStyle("color: " + ((textColor != null) ? textColor : "none") + ";" +
				"background-color: " + ((backgroundColor != null) ? backgroundColor : "none") + ";" +
				"padding: 2px;" +
				"margin: 2px");
		bulletPoint.addElement(text);
		return bulletPoint;
	}
}
