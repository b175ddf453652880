/*
 * Checks that GNCoding's four steps, normalize, encode, decode and denormalize, bring a SKU back.
 */
package vn.brividex.epc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GNCodingTest {

	private static String roundTrip(String sku, int length) {
		// The length argument of denormalize sets the width of the numeric part in the result.
		return GNCoding.denormalize(GNCoding.decode(GNCoding.encode(GNCoding.normalize(sku))), length);
	}

	@Test
	public void skuComesBackThroughNormalizeEncodeDecodeDenormalize() {
		assertEquals("VA-000057", roundTrip("VA 000057", 6));
		assertEquals("VTYM-7024", roundTrip("VTYM-7024", 4));
		// A fixed value, so any change to the bit layout shows up here.
		assertEquals("8000594064D0000000001B70", GNCoding.encode(GNCoding.normalize("VTYM-7024")));
	}

	@Test
	public void normalizeRefusesAPrefixOverFourCharacters() {
		// VTYMX has five characters before the hyphen.
		assertNull(GNCoding.normalize("VTYMX-7024"));
	}

	@Test
	public void denormalizeTrimsTheFirstCategoryToo() {
		// With one letter and length 3, "A 123" comes back as "A-123", the space turned into a
		// hyphen.
		assertEquals("A-123", roundTrip("A 123", 3));
	}
}
