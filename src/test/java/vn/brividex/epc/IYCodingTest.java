/*
 * Checks IYCoding by round trip of a 16-character SKU and a serial, and the cases where encode or
 * decode give null.
 */
package vn.brividex.epc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class IYCodingTest {

	private final IYCoding coder = new IYCoding();

	@Test
	public void decodeGivesBackTheSkuAndSerial() {
		assertArrayEquals(new String[] { "123AB4567C890123", "1234567" },
				coder.decode(coder.encode("123AB4567C890123", 1234567)));
	}

	@Test
	public void nullForWrongLengthShortInputAndForeignHeader() {
		assertNull(coder.encode("123AB45678901", 1));
		// This string has 23 hex digits; the next has 24 but starts with bd instead of be.
		assertNull(coder.decode("be08fb8fd8265821060fc45"));
		assertNull(coder.decode("bd08fb8fd8265821060fc45b"));
	}

	@Test
	public void decodeKeepsLeadingZerosOfTheDigitsAndHyphens() {
		// A leading zero and a hyphen in the SKU must both survive the round trip.
		assertEquals("012AB4567C890123", coder.decode(coder.encode("012AB4567C890123", 5))[0]);
		assertEquals("123A-4567C890123", coder.decode(coder.encode("123A-4567C890123", 5))[0]);
	}
}
