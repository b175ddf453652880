/*
 * Pins the fixed prefix of the EPCs that ClearEncoding builds from a number or from a TID.
 */
package vn.brividex.epc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClearEncodingTest {

	@Test
	public void epcFromRanHasHeaderControlAndTheNumber() {
		String epc = ClearEncoding.generateEPCfromRan(0x2b);
		// 0x2b shows as 002b after e2ff0000, followed by 20 more lowercase hex digits.
		assertTrue(epc, epc.matches("e2ff0000002b[0-9a-f]{20}"));
	}

	@Test
	public void epcFromTIDHasHeaderControlAndTheTIDAfterItsFirstFourDigits() {
		String epc = ClearEncoding.generateEPCfromTID("E2801160600002054D5A1B2C");
		assertEquals(32, epc.length());
		// The first four digits, E280, are dropped, and the rest keeps its capitals while the
		// prefix is lowercase.
		assertEquals("e2ff0000" + "1160600002054D5A1B2C", epc.substring(0, 28));
	}

	@Test
	public void nullForATIDUnderTwentyFourDigits() {
		// This TID has 23 digits.
		assertNull(ClearEncoding.generateEPCfromTID("E2801160600002054D5A1B2"));
	}
}
