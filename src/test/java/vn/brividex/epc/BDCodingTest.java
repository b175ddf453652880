/*
 * Checks BDCoding by round trip: a 16-character SKU and a long serial are encoded, and decode
 * returns the SKU, the serial as text and the filter "100". Wrong SKU length, short hex and a
 * different header give null.
 */
package vn.brividex.epc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BDCodingTest {

	private final BDCoding coder = new BDCoding();

	@Test
	public void decodeGivesBackTheSkuSerialAndFilter() {
		// The serial 99999999999 has 11 digits and needs 37 bits, so it only fits as a long.
		assertArrayEquals(new String[] { "123AB4567C890123", "99999999999", "100" },
				coder.decode(coder.encode("123AB4567C890123", 99999999999L)));
	}

	@Test
	public void nullForWrongLengthShortInputAndForeignHeader() {
		assertNull(coder.encode("123AB45678901", 1));
		assertNull(coder.decode("bd800011f71fb04cb0420c02ba2f432"));
		assertNull(coder.decode("b1800011f71fb04cb0420c02ba2f4320"));
	}

	@Test
	public void decodeKeepsLeadingZerosOfTheDigitsAndHyphens() {
		assertEquals("012AB4567C890123", coder.decode(coder.encode("012AB4567C890123", 5))[0]);
		assertEquals("123A-4567C890123", coder.decode(coder.encode("123A-4567C890123", 5))[0]);
	}
}
