/*
 * Checks SGTIN96 against vectors built at several partitions, by a round trip of one GTIN, and on
 * the inputs that give null.
 */
package vn.brividex.epc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SGTIN96Test {

	@Test
	public void decodesTheStandardsVectorAtEachEndOfThePartitionTable() {
		// filter 3, company prefix 0614141, indicator and item reference 812345, serial 6789
		assertEquals("80614141123458", SGTIN96.decodeSKU("3074257BF7194E4000001A85"));
		// the same GTIN at partition 6 and at partition 0
		assertEquals("80614141123458", SGTIN96.decodeSKU("30783BF99EF2364000001A85"));
		// The second byte 0x60 gives filter 011 and partition 000, so 12 digits sit in the company
		// field and only the indicator in the item field, yet the same GTIN comes back.
		assertEquals("80614141123458", SGTIN96.decodeSKU("3060393243F1660000001A85"));
	}

	@Test
	public void gtinComesBackThroughEncodeAndDecode() {
		String epc = SGTIN96.encodeSKU("08935001810087");
		assertEquals(24, epc.length());
		// header 00110000, filter 001, partition 101, company prefix 8935001, item 081008
		assertTrue(epc, epc.startsWith("30362159644f1c"));
		// The check digit is recomputed: for 0893500181008 the weighted sum is 103, which gives 7.
		assertEquals("08935001810087", SGTIN96.decodeSKU(epc));
	}

	@Test
	public void nullForWrongLengthShortInputAndForeignHeader() {
		// 13 digits, one short of a GTIN-14.
		assertNull(SGTIN96.encodeSKU("8935001810087"));
		// 23 hex digits.
		assertNull(SGTIN96.decodeSKU("3074257BF7194E4000001A8"));
		// 0x31 gives the header 00110001.
		assertNull(SGTIN96.decodeSKU("3174257BF7194E4000001A85"));
	}
}
