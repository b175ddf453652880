/*
 * Checks that TCCoding gives back the SKU and a long serial, and gives null for a 31-digit hex
 * string.
 */
package vn.brividex.epc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TCCodingTest {

	private final TCCoding coder = new TCCoding();

	@Test
	public void decodeGivesBackTheSkuAndSerial() {
		assertArrayEquals(new String[] { "TC-0123456789", "99999999999" },
				coder.decode(coder.encode("TC-0123456789", 99999999999L)));
	}

	@Test
	public void nullForShortInput() {
		assertNull(coder.decode("8c800011f71fb04cb0420c02ba2f432"));
	}
}
