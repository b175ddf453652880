/*
 * Pins the encoded layout of one TexRoCoding SKU, its decoding back to capitals, and its refusal
 * of oversized parts.
 */
package vn.brividex.epc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TexRoCodingTest {

	@Test
	public void decodeGivesBackTheSkuInCapitals() {
		String epc = TexRoCoding.encode("411122222-a001-16");
		// filter 9000, part1 16, part2 411122222; the last 10 bits are random
		assertEquals("9000001018813A2E000000001C30C", epc.substring(0, 29));
		// The lowercase a in the input comes back as A.
		assertEquals("411122222-A001-16", TexRoCoding.decode(epc));
	}

	@Test
	public void encodeRefusesAPartOverItsFieldWidth() {
		// A ten-letter middle part and a last part of 65536 are both refused with null.
		assertNull(TexRoCoding.encode("411122222-ABCDEFGHIJ-16"));
		assertNull(TexRoCoding.encode("411122222-A001-65536"));
	}
}
