/*
 * Packs an SKU into a fixed 96-bit value written as hex, and unpacks it again. The value holds a
 * constant 16-bit filter, then two 16-bit category fields, each holding two 6-bit character codes
 * padded with zero bits on the right, then a 48-bit binary serial. The calls chain in the order
 * the test methods use them: normalize pads the category to four characters, and encode splits it
 * into two halves and hands off to encodeWithNormalized. decode reads the fields back at fixed bit
 * offsets, and denormalize trims the padding and shortens the serial. The only state the static
 * methods touch is the pair of lookup tables filled once in the static initializer.
 */
package vn.brividex.epc;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class GNCoding {

	private static final Integer BIN = 2;
	private static final Integer HEX = 16;
	
	/**
	 * Width of the filter field; decode also multiplies it to reach both category fields, so those
	 * offsets hold only while it equals GNC_PART2AB_BITS.
	 */
	private static final Integer GNC_PART1_BITS = 16;
	private static final Integer GNC_PART2AB_BITS = 16;
	private static final Integer GNC_PART2AB_CHAR = 2;
	private static final Integer GNC_PART3_BITS = 48;
	/**
	 * Number of decimal digits decodeNum pads the serial to, so a serial of 57 comes back as
	 * "000000000057".
	 */
	private static final Integer GNC_PART3_CHAR = 12;
	/**
	 * The leading 1 bit keeps the packed value at exactly 96 binary digits after a round trip
	 * through BigInteger, which drops leading zeros; the fixed offsets in decode rely on that.
	 */
	private static final String FILTER_VALUE = "1000000000000000";
	
	public String wSearchFilter="";
	public String w2Category1="";
	public String bDelimiter1="0";
	public String w2Category2="";
	public String bDelimiter2="0";
	public String w2Digit="";
	public String bSerial="";
	
	/**
	 * One map serves both directions: one-character keys give their 6-bit code and 6-bit keys give
	 * the character back, and the two key lengths never collide. Space maps to all zeros, the same
	 * bits that zerofill adds as padding.
	 */
	private static Map<String, String> mapchars = new HashMap<String, String>();
	/**
	 * Same two-way layout for decimal digits and their 4-bit forms.
	 */
	private static Map<String, String> mapdigit;

	static {

		mapchars.put("-", "101101");
		mapchars.put(" ", "000000");
		
		mapchars.put("0", "110000");
		mapchars.put("1", "110001");
		mapchars.put("2", "110010");
		mapchars.put("3", "110011");
		mapchars.put("4", "110100");
		mapchars.put("5", "110101");
		mapchars.put("6", "110110");
		mapchars.put("7", "110111");
		mapchars.put("8", "111000");
		mapchars.put("9", "111001");

		mapchars.put("A", "000001");
		mapchars.put("B", "000010");
		mapchars.put("C", "000011");
		mapchars.put("D", "000100");
		mapchars.put("E", "000101");
		mapchars.put("F", "000110");
		mapchars.put("G", "000111");
		mapchars.put("H", "001000");
		mapchars.put("I", "001001");
		mapchars.put("J", "001010");
		mapchars.put("K", "001011");
		mapchars.put("L", "001100");
		mapchars.put("M", "001101");
		mapchars.put("N", "001110");
		mapchars.put("O", "001111");
		mapchars.put("P", "010000");
		mapchars.put("Q", "010001");
		mapchars.put("R", "010010");
		mapchars.put("S", "010011");
		mapchars.put("T", "010100");
		mapchars.put("U", "010101");
		mapchars.put("V", "010110");
		mapchars.put("W", "010111");
		mapchars.put("X", "011000");
		mapchars.put("Y", "011001");
		mapchars.put("Z", "011010");
		
		mapchars.put("101101", "-");
		mapchars.put("000000", " ");
		
		mapchars.put("110000", "0");
		mapchars.put("110001", "1");
		mapchars.put("110010", "2");
		mapchars.put("110011", "3");
		mapchars.put("110100", "4");
		mapchars.put("110101", "5");
		mapchars.put("110110", "6");
		mapchars.put("110111", "7");
		mapchars.put("111000", "8");
		mapchars.put("111001", "9");

		mapchars.put("000001", "A");
		mapchars.put("000010", "B");
		mapchars.put("000011", "C");
		mapchars.put("000100", "D");
		mapchars.put("000101", "E");
		mapchars.put("000110", "F");
		mapchars.put("000111", "G");
		mapchars.put("001000", "H");
		mapchars.put("001001", "I");
		mapchars.put("001010", "J");
		mapchars.put("001011", "K");
		mapchars.put("001100", "L");
		mapchars.put("001101", "M");
		mapchars.put("001110", "N");
		mapchars.put("001111", "O");
		mapchars.put("010000", "P");
		mapchars.put("010001", "Q");
		mapchars.put("010010", "R");
		mapchars.put("010011", "S");
		mapchars.put("010100", "T");
		mapchars.put("010101", "U");
		mapchars.put("010110", "V");
		mapchars.put("010111", "W");
		mapchars.put("011000", "X");
		mapchars.put("011001", "Y");
		mapchars.put("011010", "Z");

		mapdigit = new HashMap<String, String>();
		mapdigit.put("0", "0000");
		mapdigit.put("1", "0001");
		mapdigit.put("2", "0010");
		mapdigit.put("3", "0011");
		mapdigit.put("4", "0100");
		mapdigit.put("5", "0101");
		mapdigit.put("6", "0110");
		mapdigit.put("7", "0111");
		mapdigit.put("8", "1000");
		mapdigit.put("9", "1001");

		mapdigit.put("0000", "0");
		mapdigit.put("0001", "1");
		mapdigit.put("0010", "2");
		mapdigit.put("0011", "3");
		mapdigit.put("0100", "4");
		mapdigit.put("0101", "5");
		mapdigit.put("0110", "6");
		mapdigit.put("0111", "7");
		mapdigit.put("1000", "8");
		mapdigit.put("1001", "9");
	}
	
	/**
	 * BigInteger drops leading zero bits and writes lowercase letters, so the hex length depends
	 * on the top bit being set.
	 */
	private static String binaryToHex(String input) {
		return new BigInteger(input, BIN).toString(HEX);
	}

	/**
	 * Pads with zeros up to max characters, on the right when right is true, otherwise on the
	 * left; input that is already max long or longer comes back unchanged, never cut.
	 */
	private static String zerofill(String input, int max, boolean right) {
		String zerofill = "";
		int lenz = max - input.length();

		// A new char array starts filled with NUL characters, so replacing each NUL yields exactly
		// lenz zeros.
		if (lenz > 0)
			zerofill = new String(new char[lenz]).replace("\0", "0");

		return (right ? "" : zerofill) + input + (right ? zerofill : "");
	}

	private static String hexToBinary(String input) {
		return new BigInteger(input, HEX).toString(BIN);
	}

	/**
	 * Joins the 6-bit code of each character, then pads on the right to max bits: "VA" gives
	 * 010110 000001 followed by 0000. A character outside the table, such as a lowercase letter,
	 * returns null at once, and more than two characters give more than max bits because zerofill
	 * does not cut.
	 */
	private static String encodeChr(String input, int max) {
		String bins = "";
		String tchar = "";

		for (int i = 0; i < input.length(); i++) {
			tchar = String.valueOf(input.charAt(i));
			tchar = mapchars.get(tchar);
			if (tchar != null) {
				bins += tchar;
			} else {
				return null;
			}
		}

		return zerofill(bins, max, true);
	}

	/**
	 * Parses the decimal serial and left-pads its binary form to max bits: 57 becomes 111001 with
	 * 42 zeros in front. A non-numeric serial makes parseLong throw NumberFormatException.
	 */
	private static String encodeNum(String input, int max) {
		input = Long.toBinaryString(Long.parseLong(input));
		return zerofill(input, max, false);
	}

	/**
	 * Reads cnt 6-bit groups from the start of bins and ignores any bits after them, so the four
	 * padding bits of a 16-bit category are skipped. A space code decodes to a space, which
	 * denormalize later trims, and an unknown group returns null.
	 */
	private static String decodeChr(String bins, int cnt) {
		String rep = "";
		String dig = "";

		for (int i = 0; i < cnt; i++) {

			// each character is a 6-bit code
			dig = bins.substring(i * 6, i * 6 + 6);
			dig = mapchars.get(dig);

			if (dig != null) {
				rep += dig;
			} else {
				return null;
			}
		}
		return rep;
	}

	/**
	 * Turns the binary serial back into its decimal value and left-pads it with zeros to max
	 * digits.
	 */
	private static String decodeNum(String bins, int max) {
		String input = String.valueOf(Long.parseLong(bins, BIN));
		return zerofill(input, max, false);
	}

	/**
	 * Expects exactly "cat1-cat2-serial". Categories may hold spaces but no hyphen, since the
	 * split is on hyphens; fewer than three parts throws. A character without a code gives null.
	 */
	public static String encodeWithNormalized(String skustr) {
		String wFilter = FILTER_VALUE;
		String w2B_Category1 = "";// Alphabet
		String w2B_Category2 = "";// Alphabet
		String bSerial = "";// Numeric - Use Long here
		
		String[] arr = skustr.split("-");

		w2B_Category1 = encodeChr(arr[0], GNC_PART2AB_BITS);
		w2B_Category2 = encodeChr(arr[1], GNC_PART2AB_BITS);
		// Returning here, before the serial is parsed, means a bad category character yields null
		// rather than a number format error.
		if (w2B_Category1 == null || w2B_Category2 == null) return null;
		bSerial = encodeNum(arr[2], GNC_PART3_BITS);

		// For "VA-  -000057" the four fields are 8000, 5810, 0000 and 000000000039 in hex, giving
		// "800058100000000000000039".
		skustr = binaryToHex(wFilter + w2B_Category1 + w2B_Category2 + bSerial);
		return skustr;
	}

	/**
	 * For "VTYM-7024" the rebuilt string is "VT-YM-7024"; input shorter than six characters
	 * returns null before any substring is taken.
	 */
	public static String encode(String skustr) {
		
		if(skustr.length()<6)return null;
		// two 2-char categories, then the serial after the separator at index 4
		String skustarget = skustr.substring(0,2) + "-" + skustr.substring(2,4) + "-" + skustr.substring(5);
		skustr = encodeWithNormalized(skustarget);
		if (skustr == null) return null;
		// BigInteger writes lowercase hex, so the result is raised to upper case here; decode
		// parses either case.
		return skustr.toUpperCase(); 
	}

	/**
	 * Takes decode output, keeps the last length serial digits and trims the padding spaces of both
	 * categories. "VA-  -000000000057" with length 6 gives "VA-000057".
	 */
	public static String denormalize(String skustr, int length){
		// decode output always carries at least 12 serial digits, so len-length stays in range for
		// any length from 0 to 8.
		if(length>8)return null;
		String[] arr = skustr.split("-");
		if(arr.length!=3)return null;
		
		int len = arr[2].length();
		arr[2] = arr[2].substring(len-length, len);
		
		// "VT-YM-000000007024" with length 4 gives "VTYM-7024".
		skustr = arr[0].trim() + arr[1].trim() + "-" + arr[2];
		return skustr;
	}

	/**
	 * Accepts a space or a hyphen between category and serial. A category of one to four
	 * characters is padded with trailing spaces to four, so that encode finds the separator at
	 * index 4: "VA 000057" becomes "VA  -000057". Input that does not split into exactly two
	 * parts, such as one with two spaces, or a category longer than four characters returns null.
	 */
	public static String normalize(String skustr) {

		skustr = skustr.replace(" ", "-");
		String[] arr = skustr.split("-");
		if(arr.length != 2)return null;
		String category, serial = "";
		switch (arr[0].length()){
		case 1:category = arr[0]+"   ";
			break;
		case 2:category = arr[0]+"  ";
			break;
		case 3:category = arr[0]+" ";
			break;
		case 4:category = arr[0];
			break;
		default:return null;
		}
		serial = arr[1];
		skustr = category+"-"+serial;
		return skustr;
	}

	/**
	 * Expects the hex of a value whose top bit is set, as encode produces, so the binary form is
	 * exactly 96 digits. The filter sits at bits 0-15, the categories at 16-31 and 32-47, and the
	 * serial runs from 48 to the end. Returns "cat1-cat2-serial" with the serial padded to 12
	 * digits.
	 */
	public static String decode(String targetstr) {

		String skustarget = "";
		String binstr = "";
		String wFilter = "";
		String w2B_Category1 = "";
		String w2B_Category2 = "";
		String bSerial = "";

		binstr = hexToBinary(targetstr);
		// Start to separate bit strings
		wFilter = binstr.substring(0, GNC_PART1_BITS);
		w2B_Category1 = binstr.substring(1 * GNC_PART1_BITS, 1 * GNC_PART1_BITS + GNC_PART2AB_BITS);
		w2B_Category2 = binstr.substring(2 * GNC_PART1_BITS, 2 * GNC_PART1_BITS + GNC_PART2AB_BITS);
		bSerial = binstr.substring(3 * GNC_PART1_BITS);

		// Decode SKU
		w2B_Category1 = decodeChr(w2B_Category1, GNC_PART2AB_CHAR);
		w2B_Category2 = decodeChr(w2B_Category2, GNC_PART2AB_CHAR);
		bSerial = decodeNum(bSerial, GNC_PART3_CHAR);

		skustarget = w2B_Category1 + "-" + w2B_Category2 + "-" + bSerial;

		return skustarget;
	}
	
	/**
	 * Round trip of a two-letter category: prints "VA  -000057", then the hex value, then
	 * "VA-000057".
	 */
	public static void test01() {
		String skustr = "VA 000057";
		skustr = normalize(skustr);
		System.out.println("NorSKU  :" + skustr);
		String targetstr = encode(skustr);
		System.out.println("EPC  :" + targetstr);
		skustr = decode(targetstr);
		System.out.println("Sku_tar  :" + denormalize(skustr, 6));
	}

	/**
	 * Round trip of a four-letter category, which fills both halves, so trimming removes nothing
	 * on the way back.
	 */
	public static void test02() {
		String skustr = "VTYM-7024";
		skustr = normalize(skustr);
		System.out.println("NorSKU  :" + skustr);			//VTYM-7024
		String epc = encode(skustr);
		System.out.println("EPC  :" + epc);
		skustr = decode(epc);
		System.out.print("Sku_tar  :" + skustr);
		System.out.println(">>Nor Sku_tar  :" + denormalize(skustr, 4)); //VTYM-7024
	}

	public static void main(String[] args) {
		test02();
	}

}
