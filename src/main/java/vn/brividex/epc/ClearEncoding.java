/*
 * Builds 32-hex-digit values from a fixed eight-digit prefix followed either by a given number and
 * random hex, or by part of an ID string and random hex. Each piece is zero-padded to its width
 * before joining.
 */
package vn.brividex.epc;

import org.apache.commons.lang.math.RandomUtils;

public class ClearEncoding {
	private static final String HEADER = "e2ff";
	private static final String CONTROL = "0000";
	
	/**
	 * For ran from 0 to 65535 the parts are 4+4+4+16+4 = 32 digits; a larger or negative ran makes
	 * the result longer.
	 */
	public static String generateEPCfromRan(int ran) {
		String ran_hex = zerofill(Integer.toHexString(ran), 4, false);
		String ran_64 = genRandom64();
		String ran_16 = genRandom16();
		
		return HEADER + CONTROL + ran_hex + ran_64 + ran_16;
	}

	public static String generateEPCfromTID(String tid) {
		if (tid.length()<24) return null;
		// Drops the first four characters, leaving 20 for a 24-character ID.
		String tid_64 = tid.substring(4);
		String ran_16 = genRandom16();
		
		return HEADER + CONTROL + tid_64 + ran_16;
	}

	private static String genRandom16() {
		return zerofill(Integer.toHexString(RandomUtils.nextInt(65535)), 4, false);
	}
	private static String genRandom64() {
		return zerofill(Long.toHexString(RandomUtils.nextLong()), 16, false);
	}
	private static String zerofill(String data, int size, boolean left) {
		String tmp = "";
		int times = size - data.length();
		if (times > 0) {
			tmp = new String(new char[times]).replace("\0", "0");
		}
		return (left ? "" : tmp) + data + (left ? tmp : "");
	}
}
