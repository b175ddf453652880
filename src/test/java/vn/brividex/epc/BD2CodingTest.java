/*
 * Checks BD2Coding by round trip and by its refusals: a 16-character SKU and a serial go through
 * encode, and decode gives back the SKU, the serial as text and a filter. It also pins which
 * inputs give null and which SKUs validate accepts, with 0 for accepted and 1 otherwise.
 */
package vn.brividex.epc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BD2CodingTest {

	private final BD2Coding coder = new BD2Coding();

	@Test
	public void decodeGivesBackTheSkuSerialAndFilter() {
		// Encode is given only the SKU and the serial, yet decode yields "100" as the third
		// element.
		assertArrayEquals(new String[] { "123AB4567C890123", "5", "100" },
				coder.decode(coder.encode("123AB4567C890123", 5)));
	}

	@Test
	public void nullForWrongLengthShortInputAndForeignHeader() {
		assertNull(coder.encode("123AB45678901", 1));
		// The first string is 31 hex digits, one short of 32; the second has 32 digits but starts
		// with b1 instead of bd.
		assertNull(coder.decode("bd800011f71fb04cb0420c02ba2f432"));
		assertNull(coder.decode("b1800011f71fb04cb0420c02ba2f4320"));
	}

	@Test
	public void validateAcceptsOnlyDigitsAroundThreeCapitalsOrDigits() {
		assertEquals(0, coder.validate("123AB4567C890123"));
		assertEquals(1, coder.validate("123AB45678901"));
		assertEquals(1, coder.validate("12XAB4567C890123"));
		assertEquals(1, coder.validate("123AB4567-890123"));
		assertEquals(1, coder.validate("123ab4567c890123"));
	}

	@Test
	public void decodeKeepsLeadingZerosOfTheDigitsAndHyphens() {
		// A leading zero and a hyphen in the SKU must both survive the round trip.
		assertEquals("012AB4567C890123", coder.decode(coder.encode("012AB4567C890123", 5))[0]);
		assertEquals("123A-4567C890123", coder.decode(coder.encode("123A-4567C890123", 5))[0]);
	}
}
