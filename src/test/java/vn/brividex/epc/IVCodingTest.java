/*
 * Checks IVCoding for 16- and 13-character SKUs, the codes its validate returns, and how an EID
 * set by setEID appears among the decoded fields.
 */
package vn.brividex.epc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class IVCodingTest {

	/**
	 * setEID is static, so each test that sets it leaves it reset to 0 for the next one.
	 */
	@After
	public void resetEID() {
		IVCoding.setEID(0);
	}

	@Test
	public void decodeGivesBackSixteenAndThirteenCharacterSkus() {
		assertEquals("123AB4567C890123", IVCoding.decode(IVCoding.encode("123AB4567C890123", 5))[0]);
		assertEquals("123AB45678901", IVCoding.decode(IVCoding.encode("123AB45678901", 5))[0]);
	}

	@Test
	public void validateGivesEachCode() {
		assertEquals(0, IVCoding.validate("123AB4567C890123"));
		assertEquals(0, IVCoding.validate("123AB45678901"));
		// From the cases below: 1 for a 15-character SKU, 2 for a letter at the third position, 3
		// for a hyphen or lowercase letters.
		assertEquals(1, IVCoding.validate("123AB4567C89012"));
		assertEquals(2, IVCoding.validate("12XAB4567C890123"));
		assertEquals(3, IVCoding.validate("123AB4567-890123"));
		assertEquals(3, IVCoding.validate("123ab45678901"));
	}

	@Test
	public void setEIDShowsInTheDecodedEID() {
		IVCoding.setEID(18);
		String[] decoded = IVCoding.decode(IVCoding.encode("123AB4567C890123", 5));
		// With EID 18, decode gives "1000" and "0010" as its third and fourth elements.
		assertArrayEquals(new String[] { "1000", "0010" }, new String[] { decoded[2], decoded[3] });
	}

	@Test
	public void decodeGivesTheSerialApartFromTheEID() {
		IVCoding.setEID(15);
		String[] decoded = IVCoding.decode(IVCoding.encode("123AB4567C890123", 5));
		// 15 is 1111 in binary; the serial 5 still comes back by itself in element 1.
		assertArrayEquals(new String[] { "5", "1111" }, new String[] { decoded[1], decoded[3] });
	}
}
