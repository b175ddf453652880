/*
 * Packs a 16- or 13-character SKU and a serial number into a 128-bit value written as 32 hex
 * digits, and unpacks it again. encode splits the SKU into thirteen digits, held as one 52-bit
 * number, and three characters, held as 6-bit codes. It places them after a fixed header, filter
 * and partition, and follows them with reserve bits, a 32-bit serial and a 4-bit encoder id.
 * decode checks the header and slices the same fields back at fixed offsets, while validate runs
 * the SKU checks without encoding. The encoder id is static state shared by every later encode
 * call until setEID changes it.
 */
package vn.brividex.epc;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.math.RandomUtils;

public class IVCoding {

	/**
	 * Four binary digits appended after every serial; setEID replaces them for all later encodes.
	 */
	private static String EID = "0000";
	private static final Integer BIN = 2;
	private static final Integer HEX = 16;
	
	/*************************************************************************************************
	 * IVY RFID Numbering Schemes
	 * 8bits header | 4bits filter value | 4bits partition value | 52bits of SKUno. Integer value |
	 * 18bits of SKUNo characters | 6bits reserve value | 32bits serial number | 4bits EID
	 **************************************************************************************************/
	private static final String ivy128_bin_header_value = "10110001";
	private static final Integer ivy128_filter_bits = 4;
	private static final Integer ivy128_partition_bits = 4;
	private static final Integer ivy128_reserve_bits = 6;
	private static final String ivy128_bin_reserve_value = "000000";
	
	/**
	 * Covers the 32 serial bits plus the 4 EID bits, so the field widths 8+4+4+52+18+6+36 add up
	 * to 128.
	 */
	private static final Integer ivy128_serial_number_bits = 36;
	private static final Integer ivy128_encoder_id_bits=4;
	private static final Integer ivy128_sku_char_bits=18;
	private static final Integer ivy128_sku_char_max=3;
	private static final Integer ivy128_sku_digt_bits=52;
	/**
	 * Thirteen digits always fit in 52 bits, since 10^13 is below 2^52; decode pads back to this
	 * many digits because its substring offsets assume thirteen.
	 */
	private static final Integer ivy128_sku_digt_max=13;
	private static final Integer ivy128_length_bits = 128;
	private static final Integer ivy128_length_hex = 32;
	
	private static final String ivy128_bin_filter_value = "1000";
	private static final String ivy128_bin_partition_value = "0000";
	
	/**
	 * As in GNCoding, one map serves both directions; here a space has no code to encode, but the
	 * all-zero code decodes to a space, which decodeChr treats as the end.
	 */
	private static Map<String, String> mapchars = new HashMap<String, String>();
	private static Map<String, String> mapdigit;
	
	static {

		mapchars.put("-", "101101");
		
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
	
	private static String binaryToHex(String input) {
		return new BigInteger(input, BIN).toString(HEX);
	}
	
	private static String hexToBinary(String input) {
		return new BigInteger(input, HEX).toString(BIN);
	}
	
	private static Long binaryToLong(String input) {
		return Long.parseLong(input, BIN);
	}
	
	private static Integer binaryToInt(String input) {
		return Integer.parseInt(input, BIN);
	}
	
	/**
	 * Pads with zeros to max characters, on the right or the left; longer input is returned
	 * unchanged.
	 */
	private static String zerofill(String input, int max, boolean right) {
		String zerofill = "";
		int lenz = max - input.length();

		if (lenz > 0)
			zerofill = new String(new char[lenz]).replace("\0", "0");

		return (right ? "" : zerofill) + input + (right ? zerofill : "");
	}
	
	/**
	 * Joins the 6-bit codes and right-pads them to 18 bits, so a two-character input such as
	 * validate passes ends in six zero bits. Any character outside the table, lowercase included,
	 * returns null.
	 */
	private static String encodeChr(String input) {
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
		return zerofill(bins, ivy128_sku_char_bits, true);
	}
	
	/**
	 * Parses all thirteen digits as one long and left-pads its binary form to 52 bits; a non-digit
	 * makes parseLong throw.
	 */
	private static String encodeNum(String input) {
		input = Long.toBinaryString(Long.parseLong(input));
		return zerofill(input, ivy128_sku_digt_bits, false);
	}
	
	/**
	 * Left-pads the serial to 32 bits and appends the current EID, giving 36 bits.
	 * Integer.toBinaryString never returns more than 32 digits, so a negative sn fills the field
	 * with its two's-complement bits.
	 */
	private static String encodeSN(int sn) {
		String sn_str = Integer.toBinaryString(sn); 
		return (zerofill(sn_str, ivy128_serial_number_bits - ivy128_encoder_id_bits, false)+EID);
	}
	
	/**
	 * Uses a random int as the serial, so encoding the same SKU twice gives different serial bits.
	 */
	public static String encode(String skustr){
		return  encode(skustr, RandomUtils.nextInt());
	}
	
	/**
	 * In a 16-character SKU, digits sit at 0-2, 5-8 and 10-15, and characters at 3-4 and 9. Any
	 * other length, or a character without a code, returns null.
	 */
	public static String encode(String skustr, int sn) { 
		String skunum = "";
		String skuchr = "";
		String cSerial = "";
		String binstr = "";

		if(skustr.length()!=16 && skustr.length()!=13)return null;
		
		// A 13-character SKU gets "-00" after index 8, so the hyphen lands in the character slot
		// and the two zeros lead the last digit group: "123AB45678901" becomes "123AB4567-008901".
		if(skustr.length()==13)skustr = skustr.substring(0,9) + "-00" + skustr.substring(9);
		// For that example the digits are "1234567008901" and the characters "AB-".
		skunum = skustr.substring(0,3) + skustr.substring(5,9) + skustr.substring(10);
		skuchr = skustr.substring(3, 5) + skustr.substring(9, 10);
		skunum = encodeNum(skunum);
		skuchr = encodeChr(skuchr);
		if(skuchr==null)return null;
		cSerial = encodeSN(sn);
		
		// The field order here must match the offsets decode slices, with the six reserve bits
		// between the characters and the serial.
		binstr = ivy128_bin_header_value+ivy128_bin_filter_value+ivy128_bin_partition_value+skunum+skuchr+ivy128_bin_reserve_value+cSerial;
			
		//encode target to hexadecimal string
		skustr = binaryToHex(binstr);

		return skustr;
	}

	/**
	 * Reads up to three 6-bit codes and stops at the first all-zero code, so right padding from
	 * encodeChr is dropped; an unknown code returns null.
	 */
	private static String decodeChr(String skuchr) {
		String rep = "";
		String dig = "";

		for (int i = 0; i < ivy128_sku_char_max; i++) {
			dig = skuchr.substring(i * 6, i * 6 + 6);
			dig = mapchars.get(dig);

			if (dig != null) {
				if (" ".equals(dig))
					break;
				rep += dig;
			} else {
				return null;
			}
		}
		return rep;
	}

	/**
	 * Converts the 52 bits back to decimal and left-pads them to 13 digits, so the slices in
	 * decode line up even when the SKU starts with zeros.
	 */
	private static String decodeNum(String skunum) {
		return zerofill(String.valueOf(Long.parseLong(skunum, BIN)), ivy128_sku_digt_max, false);
	}
	
	/**
	 * Returns {SKU, serial, filter bits, EID bits}. Returns null if the input is
	 * shorter than 32 hex digits or the header differs.
	 */
	public static String[] decode(String skustr) {

		// Because the header's top bit is set, a value from encode is exactly 32 hex digits;
		// anything shorter cannot hold all 128 bits.
		if(skustr.length()<ivy128_length_hex)return null;
		
		String binstr = hexToBinary(skustr);
		String skunum, skuchr, snstr, filter, partition;
		String[] decoded = {null,null,null,null};
		
		String header = binstr.substring(0, 8);
		if(!ivy128_bin_header_value.equals(header))return null;
		
		// Fields sit at bits 8-11 for the filter, 12-15 for the partition, 16-67 for the digits
		// and 68-85 for the characters. The six reserve bits at 86-91 are skipped, and the serial
		// with its EID runs from 92 to the end.
		filter = binstr.substring(8, 8+ivy128_filter_bits);
		partition = binstr.substring(8+ivy128_filter_bits,8+ivy128_filter_bits+ivy128_partition_bits);
		skunum = binstr.substring(8+ivy128_filter_bits+ivy128_partition_bits,8+ivy128_filter_bits+ivy128_partition_bits+ivy128_sku_digt_bits);
		skuchr = binstr.substring(8+ivy128_filter_bits+ivy128_partition_bits+ivy128_sku_digt_bits,8+ivy128_filter_bits+ivy128_partition_bits+ivy128_sku_digt_bits+ivy128_sku_char_bits);
		snstr = binstr.substring(8+ivy128_filter_bits+ivy128_partition_bits+ivy128_sku_digt_bits+ivy128_sku_char_bits+ivy128_reserve_bits);
		
		skunum = decodeNum(skunum);
		skuchr = decodeChr(skuchr);
		
		// A hyphen in the third character slot marks a padded 13-character SKU. The two inserted
		// zeros at digit positions 7-8 are skipped and no character is put back, so
		// "1234567008901" with "AB-" gives "123AB45678901".
		if(skuchr.charAt(2)=='-'){
			decoded[0] = skunum.substring(0, 3)+skuchr.substring(0,2)+skunum.substring(3, 7)+skunum.substring(9);
		}else{
			// Otherwise the third character returns to index 9, between the four-digit and
			// six-digit groups.
			decoded[0] = skunum.substring(0, 3)+skuchr.substring(0,2)+skunum.substring(3, 7)+skuchr.substring(2)+skunum.substring(7);
		}
		// The serial is everything in the slice except its last four bits, which hold the EID and
		// go to decoded[3] as a binary string.
		decoded[1] = String.valueOf(binaryToLong(snstr.substring(0, snstr.length()-ivy128_encoder_id_bits)));
		decoded[2] = filter;
		decoded[3] = snstr.substring(snstr.length()-ivy128_encoder_id_bits);
		return decoded;
	}
	
	/**
	 * Uses the same slices as encode, but for 13 characters it checks the eleven digits directly
	 * instead of padding them. The character test needs both StringUtils.isAlphanumeric and a code
	 * in the table, which together allow only A-Z and 0-9, so "123ab4567C890123" gives 3.
	 */
	public static int validate(String sku){
		/*
		 * ModuleER_VALIDATION
		 * 0	Success validation
		 * 1	Length error
		 * 2	Digits error
		 * 3	Alpha-Numeric error
		 */
		String num = "";
		String alpha = "";
		switch(sku.length()){
		case 16:
			num = sku.substring(0, 3)+sku.substring(5,9)+sku.substring(10);
			alpha = sku.substring(3,5)+sku.substring(9,10);
			break;
		case 13:
			num = sku.substring(0,3)+sku.substring(5);
			alpha = sku.substring(3,5);
			break;
		default: return 1;
		}
		
		// NumberUtils.isDigits is false for any non-digit, so signs or spaces in the numeric
		// slices give 2.
		if(!NumberUtils.isDigits(num))return 2;
		if(!StringUtils.isAlphanumeric(alpha) || encodeChr(alpha)==null)return 3;
		
		return 0;
		
	}
	
	/**
	 * Keeps only the low four bits of id: 18 becomes 2, stored as "0010".
	 */
	public static void setEID(int id){
		EID = zerofill(Integer.toBinaryString(id & 0x0f), ivy128_encoder_id_bits, false);
	}
}
