/*
 * Feeds hand-built ReplySizeTestResult values to SuggestionProcessor.create and checks which
 * advice fragments appear in the generated HTML. Each fragment includes its inline style, so the
 * test pins both the message and its colour.
 */
package net.dalmevik.replysizetest;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class SuggestionProcessorTest {
	private static final String NO_DNSSEC = "color: none;background-color: none;padding: 2px;margin: 2px'>Your resolver does not have DNSSEC enabled.";
	private static final String SMALL_ANNOUNCED = "color: #000000;background-color: #FFFF00;padding: 2px;margin: 2px'>Your resolver announced a buffer size smaller";
	private static final String BIG_ANNOUNCED = "color: #FFFFFF;background-color: #FF0000;padding: 2px;margin: 2px'>Your resolver announced a buffer size bigger";
	private static final String SMALL_MEASURED = "color: #FFFFFF;background-color: #FF0000;padding: 2px;margin: 2px'>Your resolver was only able to get packets SMALLER than 512 bytes.";
	private static final String FINE = "color: #FFFFFF;background-color: #008000;padding: 2px;margin: 2px'>I think your resolver and network configuration is fine.";

	/**
	 * Traces: 512/1400 with DNSSEC on gives the small-announced warning, but with DNSSEC off only
	 * the no-DNSSEC one; 0/400 without EDNS gives only the small-measured warning.
	 */
	@Test
	public void eachWarningFiresOnItsOwnAndGreenOnlyWhenNoneDid() {
		assertAdvice(List.of(FINE), 1232, 1400, true, true);
		assertAdvice(List.of(NO_DNSSEC), 512, 1400, true, false);
		assertAdvice(List.of(SMALL_ANNOUNCED), 512, 1400, true, true);
		assertAdvice(List.of(BIG_ANNOUNCED), 4096, 1232, true, true);
		assertAdvice(List.of(SMALL_MEASURED), 0, 400, false, true);
	}

	@Test
	public void severalWarningsAppearTogether() {
		assertAdvice(List.of(BIG_ANNOUNCED, SMALL_MEASURED), 4096, 400, true, true);
		// Same sizes as the line above but with DNSSEC off: the big-announced warning is expected
		// to drop out while small-measured stays.
		assertAdvice(List.of(NO_DNSSEC, SMALL_MEASURED), 4096, 400, true, false);
	}

	private static void assertAdvice(List<String> expected, int announced, int measured, boolean edns, boolean dnssec) {
		ReplySizeTestResult result = new ReplySizeTestResult();
		result.setAnnouncedBufferSize(announced);
		result.setActualBufferSize(measured);
		result.setEdns(edns);
		result.setDnssec(dnssec);
		String advice = new SuggestionProcessor().create(result).toString();
		// Every known fragment is checked both ways, so an unexpected extra warning fails just as
		// a missing one does; the fragment is the failure message.
		for (String message : List.of(NO_DNSSEC, SMALL_ANNOUNCED, BIG_ANNOUNCED, SMALL_MEASURED, FINE)) {
			assertEquals(message, expected.contains(message), advice.contains(message));
		}
	}
}
