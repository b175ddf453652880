/*
 * Packs a 16-character product code and a serial number into a 128-bit value written as hex, and
 * unpacks such a value again. encode splits the code into 13 digits and 3 characters and turns
 * each part into a fixed-width bit string. It joins these after fixed header, filter and partition
 * bits and before reserved zeros and the serial; decode cuts the same widths back out in the same
 * order. The shared static maps turn characters into six-bit codes and back. validate can be
 * called first to screen out a code that encode would reject or fail on.
 */
package vn.brividex.epc;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class BD2Coding {
	private static final Integer BIN = 2;
	private static final Integer HEX = 16;
	
	/**
	 * Field widths in bits, in the order encode joins them, are header 8, filter 3, partition 2,
	 * digits 52, characters 18, reserved 8 and serial 37, which add up to 128. The header starts
	 * with a 1 bit, so the hex form never loses leading zeros and always has 32 digits when every
	 * field fits.
	 */
	private static final String ivy128_bin_header_value = "10111101";
	private static final String ivy128_bin_filter_value = "100";
	private static final String ivy128_bin_partition_value = "00";
	private static final Integer ivy128_filter_bits = 3;
	private static final Integer ivy128_partition_bits = 2;
	private static final Integer	ivy128_reserve_bits	  = 8;
	private static final String ivy128_bin_reserve_value = "00000000";
	/**
	 * Serials from 0 to 137438953471 (2^37 - 1) fit; a larger one gives more bits and a longer hex
	 * result.
	 */
	private static final Integer ivy128_serial_number_bits = 37;
	private static final Integer	ivy128_sku_char_bits = 18;
	/**
	 * Three six-bit codes fill the 18-bit character field exactly.
	 */
	private static final Integer ivy128_sku_char_max = 3;
	private static final Integer	ivy128_sku_digt_bits = 52;
	/**
	 * Thirteen decimal digits need at most 44 bits (9999999999999 < 2^44), so the 52-bit field
	 * always holds them.
	 */
	private static final Integer ivy128_sku_digt_max = 13;
	private static final Integer ivy128_length_bits = 128;
	private static final Integer ivy128_length_hex = 32;

	/**
	 * One map serves both directions: keys of length 1 are characters mapped to six-bit codes, and
	 * keys of length 6 are codes mapped back, so the two kinds never collide. Each code is the low
	 * six bits of the character's ASCII value, e.g. 'C' is 67 and gives 000011.
	 */
	private static Map<String, String> mapchars = new HashMap<String, String>();
	private static Map<String, String> mapdigit;
	static {
		mapchars.put( "-",      "101101" );
		mapchars.put( "0",      "110000" );
		mapchars.put( "1",      "110001" );
		mapchars.put( "2",      "110010" );
		mapchars.put( "3",      "110011" );
		mapchars.put( "4",      "110100" );
		mapchars.put( "5",      "110101" );
		mapchars.put( "6",      "110110" );
		mapchars.put( "7",      "110111" );
		mapchars.put( "8",      "111000" );
		mapchars.put( "9",      "111001" );
		mapchars.put( "A",      "000001" );
		mapchars.put( "B",      "000010" );
		mapchars.put( "C",      "000011" );
		mapchars.put( "D",      "000100" );
		mapchars.put( "E",      "000101" );
		mapchars.put( "F",      "000110" );
		mapchars.put( "G",      "000111" );
		mapchars.put( "H",      "001000" );
		mapchars.put( "I",      "001001" );
		mapchars.put( "J",      "001010" );
		mapchars.put( "K",      "001011" );
		mapchars.put( "L",      "001100" );
		mapchars.put( "M",      "001101" );
		mapchars.put( "N",      "001110" );
		mapchars.put( "O",      "001111" );
		mapchars.put( "P",      "010000" );
		mapchars.put( "Q",      "010001" );
		mapchars.put( "R",      "010010" );
		mapchars.put( "S",      "010011" );
		mapchars.put( "T",      "010100" );
		mapchars.put( "U",      "010101" );
		mapchars.put( "V",      "010110" );
		mapchars.put( "W",      "010111" );
		mapchars.put( "X",      "011000" );
		mapchars.put( "Y",      "011001" );
		mapchars.put( "Z",      "011010" );
		// All-zero bits decode to a space, but a space has no forward entry, so encodeChr refuses
		// it while decodeChr treats it as the end of the characters.
		mapchars.put( "000000", " " );
		mapchars.put( "101101", "-" );
		mapchars.put( "110000", "0" );
		mapchars.put( "110001", "1" );
		mapchars.put( "110010", "2" );
		mapchars.put( "110011", "3" );
		mapchars.put( "110100", "4" );
		mapchars.put( "110101", "5" );
		mapchars.put( "110110", "6" );
		mapchars.put( "110111", "7" );
		mapchars.put( "111000", "8" );
		mapchars.put( "111001", "9" );
		mapchars.put( "000001", "A" );
		mapchars.put( "000010", "B" );
		mapchars.put( "000011", "C" );
		mapchars.put( "000100", "D" );
		mapchars.put( "000101", "E" );
		mapchars.put( "000110", "F" );
		mapchars.put( "000111", "G" );
		mapchars.put( "001000", "H" );
		mapchars.put( "001001", "I" );
		mapchars.put( "001010", "J" );
		mapchars.put( "001011", "K" );
		mapchars.put( "001100", "L" );
		mapchars.put( "001101", "M" );
		mapchars.put( "001110", "N" );
		mapchars.put( "001111", "O" );
		mapchars.put( "010000", "P" );
		mapchars.put( "010001", "Q" );
		mapchars.put( "010010", "R" );
		mapchars.put( "010011", "S" );
		mapchars.put( "010100", "T" );
		mapchars.put( "010101", "U" );
		mapchars.put( "010110", "V" );
		mapchars.put( "010111", "W" );
		mapchars.put( "011000", "X" );
		mapchars.put( "011001", "Y" );
		mapchars.put( "011010", "Z" );
		// Four-bit binary of each decimal digit, stored both ways in the same manner as mapchars.
		mapdigit = new HashMap<String, String>();
		mapdigit.put( "0",    "0000" );
		mapdigit.put( "1",    "0001" );
		mapdigit.put( "2",    "0010" );
		mapdigit.put( "3",    "0011" );
		mapdigit.put( "4",    "0100" );
		mapdigit.put( "5",    "0101" );
		mapdigit.put( "6",    "0110" );
		mapdigit.put( "7",    "0111" );
		mapdigit.put( "8",    "1000" );
		mapdigit.put( "9",    "1001" );
		mapdigit.put( "0000", "0" );
		mapdigit.put( "0001", "1" );
		mapdigit.put( "0010", "2" );
		mapdigit.put( "0011", "3" );
		mapdigit.put( "0100", "4" );
		mapdigit.put( "0101", "5" );
		mapdigit.put( "0110", "6" );
		mapdigit.put( "0111", "7" );
		mapdigit.put( "1000", "8" );
		mapdigit.put( "1001", "9" );
	}
	
	/**
	 * Gives lower-case hex and drops leading zeros.
	 */
	private static String binaryToHex(String binary) {
		return new BigInteger(binary, BIN).toString(HEX);
	}

	/**
	 * Throws NumberFormatException on a non-hex character. A first hex digit below 8 yields fewer
	 * than four bits, which shifts every later offset that decode cuts at.
	 */
	private static String hexToBinary(String binary) {
		return new BigInteger(binary, HEX).toString(BIN);
	}
	
	private static Long binaryToLong(String binary) {
		return Long.parseLong(binary, BIN);
	}

	private static Integer binaryToInt(String binary) {
		return Integer.parseInt(binary, BIN);
	}

	/**
	 * Pads data with zeros up to size: left true puts them after the data, false puts them before.
	 * Data already at or over size comes back unchanged and is never cut. For example, ("101", 6,
	 * false) gives "000101" and ("101", 6, true) gives "101000".
	 */
	private static String zerofill(String data, int size, boolean left) {
		String tmp = "";
		int times = size - data.length();
		if (times > 0) {
			tmp = new String(new char[times]).replace("\0", "0");
		}
		return (left ? "" : tmp) + data + (left ? tmp : "");
	}

	/**
	 * Joins the six-bit code of each character and returns null at the first character with no
	 * forward entry, such as lower case or a space. A run shorter than three characters is padded
	 * with zero bits after it, so "AB" gives 000001 000010 000000.
	 */
	private String encodeChr(String chars) {
		String ret = "";
		String chr = "";
		for(int i=0;i<chars.length();i++) {
			chr = String.valueOf(chars.charAt(i));
			chr = mapchars.get(chr);
			if (chr==null) return null;
			ret+=chr;
		}
		return zerofill(ret, ivy128_sku_char_bits, true);
	}
	
	/**
	 * Reads the digits as a decimal long, so leading zeros vanish, then writes it in binary with
	 * zeros in front up to 52 bits. For example, "0000000000005" becomes 5, which is 101 after 49
	 * zeros.
	 */
	private String encodeNum(String number) {
		return zerofill(Long.toBinaryString(Long.parseLong(number)), ivy128_sku_digt_bits, false);
	}
	
	/**
	 * A negative sn gives all 64 bits from Long.toBinaryString.
	 */
	private String encodeSN(long sn) {
		return zerofill(Long.toBinaryString(sn), ivy128_serial_number_bits, false);
	}
	
	/**
	 * The random 11-digit serial is at most 99999999999, which is below 2^37, so it always fits
	 * the 37-bit field.
	 */
	public String encode(String sku) {
		return this.encode(sku, Long.parseLong(RandomStringUtils.randomNumeric(11)));
	}
	
	/**
	 * Returns null unless the input has exactly 16 characters, or if a character has no code.
	 * Positions 0-2, 5-8 and 10-15 form the 13 digits, and positions 3, 4 and 9 are the
	 * characters. For example, "123AB4567C890123" gives "1234567890123" and "ABC".
	 */
	public String encode(String sku, long sn) {
		// Length is the only check before parsing: the digit positions go straight to
		// Long.parseLong, so a letter there throws NumberFormatException instead of giving null.
		if (sku.length()!=16) return null;
		
		// EAN13, CHAR
		String ean13 = sku.substring(0,3) + sku.substring(5,9) + sku.substring(10);
		String chrs	 = sku.substring(3,5) + sku.substring(9,10);		
		String val_ean13 = encodeNum(ean13);
		String val_chrs = encodeChr(chrs);
		if (val_chrs==null) return null;
		String val_sn = encodeSN(sn);
		
		// This order fixes the layout that decode reads back by offset, so a change to any field
		// or width needs the same change in decode's substring bounds.
		String val_epc = ivy128_bin_header_value + ivy128_bin_filter_value + ivy128_bin_partition_value + val_ean13 + val_chrs + ivy128_bin_reserve_value + val_sn;
		return binaryToHex(val_epc);
	}

	/**
	 * Reads three six-bit groups from the 18-bit field. A group with no reverse entry gives null,
	 * and the first all-zero group ends the text, which drops the padding after a short run.
	 */
	private String decodeChr(String chars) {
		String ret = "";
		String chr = "";
		for(int i=0;i<ivy128_sku_char_max;i++) {
			chr = chars.substring(i*6, i*6+6);
			chr = mapchars.get(chr);
			if (chr==null) return null;
			if (" ".equals(chr)) break;
			ret+=chr;
		}
		return ret;
	}
	/**
	 * Converts the 52 bits to a long and prints it in decimal, then restores leading zeros by
	 * padding to 13 digits; the bits of 5 give "0000000000005".
	 */
	private String decodeNum(String number) {
		return zerofill(String.valueOf(Long.parseLong(number, BIN)), ivy128_sku_digt_max, false);
	}

	/**
	 * Returns null if the input has fewer than 32 hex digits or its first eight bits differ from
	 * the header. Otherwise it returns the 16-character code, the serial in decimal and the three
	 * filter bits as a binary string.
	 */
	public String[] decode(String epc) {
		// Longer input is accepted, and its extra bits end up in the serial.
		if (epc.length()<ivy128_length_hex) return null;
		String bin_epc = hexToBinary(epc);
		
		// Validate header
		String header = bin_epc.substring(0,ivy128_bin_header_value.length());
		if (!ivy128_bin_header_value.equals(header)) return null;
		// Get Filter
		String filter = bin_epc.substring(ivy128_bin_header_value.length(), ivy128_bin_header_value.length()+ivy128_filter_bits);
		// Get Partition
		String partition = bin_epc.substring(ivy128_bin_header_value.length()+ivy128_filter_bits, ivy128_bin_header_value.length()+ivy128_filter_bits+ivy128_partition_bits);
		// Get EAN13, Chars, Reserved, Serial Number
		String val_ean13 = bin_epc.substring(ivy128_bin_header_value.length()+ivy128_filter_bits+ivy128_partition_bits, ivy128_bin_header_value.length()+ivy128_filter_bits+ivy128_partition_bits+ivy128_sku_digt_bits);
		String val_chrs = bin_epc.substring(ivy128_bin_header_value.length()+ivy128_filter_bits+ivy128_partition_bits+ivy128_sku_digt_bits, ivy128_bin_header_value.length()+ivy128_filter_bits+ivy128_partition_bits+ivy128_sku_digt_bits+ivy128_sku_char_bits);
		// The serial runs to the end of the string rather than having a fixed width, and the
		// reserved bits before it are skipped unread. Past 63 bits, binaryToLong throws
		// NumberFormatException.
		String val_sn = bin_epc.substring(ivy128_bin_header_value.length()+ivy128_filter_bits+ivy128_partition_bits+ivy128_sku_digt_bits+ivy128_sku_char_bits+ivy128_reserve_bits);

		// Convert
		String ean13 = this.decodeNum(val_ean13);
		String chrs = this.decodeChr(val_chrs);
		
		String[] out = {null, null, null};
		// Puts the characters back where encode took them from: two after the third digit and the
		// last one after the seventh.
		out[0] = ean13.substring(0,3) + chrs.substring(0,2) + ean13.substring(3,7) + chrs.substring(2) + ean13.substring(7);
		out[1] = String.valueOf(binaryToLong(val_sn));
		// The filter is returned as raw bits, "100" for anything encode produced.
		out[2] = filter;
		
		return out;
	}
	
	/**
	 * Returns 0 only for 16 characters with digits at the number positions and capital letters or
	 * digits at positions 3, 4 and 9; otherwise returns 1.
	 */
	public int validate(String sku) {
		if (sku.length()!=16) return 1;

		// EAN13, CHAR
		String ean13 = sku.substring(0,3) + sku.substring(5,9) + sku.substring(10);
		String chrs	 = sku.substring(3,5) + sku.substring(9,10);
		
		// NumberUtils.isDigits is stricter than the Long.parseLong call in encode, which also
		// accepts a leading sign.
		if (!NumberUtils.isDigits(ean13)) return 1;
		// isAlphanumeric turns away '-' even though mapchars codes it, and the encodeChr lookup
		// turns away lower-case letters that isAlphanumeric accepts.
		if (!StringUtils.isAlphanumeric(chrs) || encodeChr(chrs)==null) return 1;
		
		return 0;
	}
}
