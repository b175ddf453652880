/*
 * Packs a three-part SKU written as number-text-number into a 128-bit EPC, and unpacks it again.
 * encode uppercases the text part, left-pads it with spaces to nine characters, and hands off to
 * encodeWithStardard. encodeWithStardard lays out a fixed filter, part1, part2, part3 and ten
 * random bits, then renders the bits as uppercase hex. decodeToStandard cuts the binary at fixed
 * offsets, and decode then strips the space padding. Both directions use the static six-bit
 * character table built in the static block.
 */
package vn.brividex.epc;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class TexRoCoding {
	private static final Integer BIN=2;
	private static final Integer HEX=16;
	/**
	 * Its leading 1 bit stops the BigInteger hex round trip from dropping leading zeros, so the
	 * string keeps all 128 bits and decode's fixed offsets line up.
	 */
	private static final String COM_TYPE_4FILTER_VALUE = "1001000000000000";
	
	/**
	 * Holds both directions in one map, character to six-bit code and code back to character; the
	 * key sets cannot collide because the codes are six characters long.
	 */
	private static Map<String, String> mapchars = new HashMap<String, String>();
	private static Map<String, String> mapdigit = new HashMap<String, String>();
	
	/**
	 * The widths sum to 128 bits (16+16+32+54+10); encodeWithStardard checks this total and
	 * decodeToStandard's substring offsets assume it.
	 */
	private static final Integer TRC_FILTER_BITS = 16;	
	private static final Integer TRC_PART1_BITS = 16;
	private static final Integer TRC_PART2_BITS = 32;
	private static final Integer TRC_PART3_BITS = 54;
	private static final Integer TRC_PART4_BITS = 10;
	
	private static final Integer TRC_PART1_DIGI = 4;
	private static final Integer TRC_PART2_DIGI = 12;
	/**
	 * Nine six-bit characters fill exactly the 54 bits of part3.
	 */
	private static final Integer TRC_PART3_CHAR = 9;
	
	static {
		mapchars.put("-","101101");
		mapchars.put(" ","000000");
		mapchars.put("0","110000");
		mapchars.put("1","110001");
		mapchars.put("2","110010");
		mapchars.put("3","110011");
		mapchars.put("4","110100");
		mapchars.put("5","110101");
		mapchars.put("6","110110");
		mapchars.put("7","110111");
		mapchars.put("8","111000");
		mapchars.put("9","111001");
		mapchars.put("A","000001");
		mapchars.put("B","000010");
		mapchars.put("C","000011");
		mapchars.put("D","000100");
		mapchars.put("E","000101");
		mapchars.put("F","000110");
		mapchars.put("G","000111");
		mapchars.put("H","001000");
		mapchars.put("I","001001");
		mapchars.put("J","001010");
		mapchars.put("K","001011");
		mapchars.put("L","001100");
		mapchars.put("M","001101");
		mapchars.put("N","001110");
		mapchars.put("O","001111");
		mapchars.put("P","010000");
		mapchars.put("Q","010001");
		mapchars.put("R","010010");
		mapchars.put("S","010011");
		mapchars.put("T","010100");
		mapchars.put("U","010101");
		mapchars.put("V","010110");
		mapchars.put("W","010111");
		mapchars.put("X","011000");
		mapchars.put("Y","011001");
		mapchars.put("Z","011010");
		
		mapchars.put("101101","-");
		mapchars.put("000000"," ");
		mapchars.put("110000","0");
		mapchars.put("110001","1");
		mapchars.put("110010","2");
		mapchars.put("110011","3");
		mapchars.put("110100","4");
		mapchars.put("110101","5");
		mapchars.put("110110","6");
		mapchars.put("110111","7");
		mapchars.put("111000","8");
		mapchars.put("111001","9");
		mapchars.put("000001","A");
		mapchars.put("000010","B");
		mapchars.put("000011","C");
		mapchars.put("000100","D");
		mapchars.put("000101","E");
		mapchars.put("000110","F");
		mapchars.put("000111","G");
		mapchars.put("001000","H");
		mapchars.put("001001","I");
		mapchars.put("001010","J");
		mapchars.put("001011","K");
		mapchars.put("001100","L");
		mapchars.put("001101","M");
		mapchars.put("001110","N");
		mapchars.put("001111","O");
		mapchars.put("010000","P");
		mapchars.put("010001","Q");
		mapchars.put("010010","R");
		mapchars.put("010011","S");
		mapchars.put("010100","T");
		mapchars.put("010101","U");
		mapchars.put("010110","V");
		mapchars.put("010111","W");
		mapchars.put("011000","X");
		mapchars.put("011001","Y");
		mapchars.put("011010","Z");
		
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
	
	private static String binaryToHex(String binary){
		return new BigInteger(binary, BIN).toString(HEX);
	}
	/**
	 * Pads with '0' up to size, on the right when type is true and on the left otherwise; input
	 * already at or over size comes back unchanged, e.g. zerofill("101", 5, false) gives 00101.
	 */
	private static String zerofill(String input, int size, boolean type) {
		String sout = "";
		String pre = "";
		if (size - input.length() > 0){
			char[] zchars = new char[size - input.length()];
			sout = new String(zchars);
			// A new char array holds NUL characters, which this turns into '0'.
			sout = sout.replace("\0", "0");
		}
		pre = type ? "" : sout;
		sout = type ? sout : "";
		return pre + input + sout;
	}
	private static String hexToBinary(String hex){
		return new BigInteger(hex, HEX).toString(BIN);
	}
	/**
	 * Returns null on any character outside the table, lowercase letters included, which is why
	 * encode uppercases first; right-padding zeros later decode as spaces.
	 */
	private static String encodeChr(String inputString, int total_bits){
        String sout = "";
        String temp;
        for (int i = 0; i < inputString.length(); i++) {
        	temp = String.valueOf(inputString.charAt(i));
        	temp = mapchars.get(temp);
        	if (null == temp)
        		return null;
        	sout += temp;
        }
        return zerofill(sout, total_bits, true);
	}
	/**
	 * For example, "16" at 16 bits gives 0000000000010000. Values above the field width (65535 for
	 * part1, 4294967295 for part2) add bits, which encodeWithStardard then refuses.
	 */
	private static String encodeNum(String inputString, int total_bits){
        String sout = Long.toBinaryString(Long.parseLong(inputString));
        return zerofill(sout, total_bits, false);
	}
	private static String encodeNum2(String inputString, int total_bits){
        String sout = Integer.toBinaryString(Integer.parseInt(inputString));
        return zerofill(sout, total_bits, false);
	}
	/**
	 * nextInt(1024) yields 0..1023, at most ten bits, so with total_bits 10 only the left
	 * zero-fill branch can run.
	 */
	private static String randomNum(int total_bits){
		Random rand = new Random();
		String sout = Integer.toBinaryString(rand.nextInt(1024));
		if (sout.length() > total_bits){
			sout = sout.substring(sout.length()-total_bits, sout.length());
		}else if (sout.length() < total_bits){
			sout = zerofill(sout, total_bits, false);
		}
		return sout;
	}
	/**
	 * Reads count consecutive six-bit groups and returns null at the first group with no
	 * character, e.g. 111111; inputBinary needs at least 6*count bits.
	 */
	private static String decodeChr(String inputBinary, int count){
		String sout= "";
		String temp;
		for (int i = 0; i< count; i++){
			temp = inputBinary.substring(i*6, i*6+6);
			temp = mapchars.get(temp);
			if (null != temp){
				sout+= temp;
			}else{
				return null;
			}
		}
		return sout;
	}
	/**
	 * Both callers pass 0, so leading zeros are not restored: part1 "016" decodes as "16".
	 */
	private static String decodeNum(String inputBinary, int total_digi){
		String sout= "";
		if (total_digi == 0)
			sout = String.valueOf(Long.parseLong(inputBinary, BIN));
		else
			sout = zerofill(String.valueOf(Long.parseLong(inputBinary, BIN)), total_digi, false);
		return sout ;
	}
	/*
	 * Encodes sku_org in the form part2-part3-part1.
	 * Return epc string hex representation, or null when a part is missing, has no code or
	 * does not fit its field
	 */
	public static String encodeWithStardard(String sku_org){
         //fixed 16-bit filter header
         String filter = COM_TYPE_4FILTER_VALUE;
         int part1_bits = TRC_PART1_BITS;
         int part2_bits = TRC_PART2_BITS;
         int part3_bits = TRC_PART3_BITS;
         int part4_bits = TRC_PART4_BITS;
         // Rejects short input such as "1-A-1" before splitting.
         if (sku_org.length() < 6) return null;
         // Parts past the third are ignored; an empty or non-numeric outer part makes
         // Long.parseLong throw NumberFormatException rather than return null.
         String[] parts = sku_org.split("-");
         if (parts.length < 3) return null;
		  //Part2
		 String PART2 = encodeNum(parts[0], part2_bits);
		 // A middle part over nine characters exceeds 54 bits and fails the length check below; a
		 // shorter one is right-padded with zeros.
		 String PART3 = encodeChr(parts[1], part3_bits);
		  //Part1
		 String PART1 = encodeNum(parts[2], part1_bits);
		 //Part4: random bits
		 String PART4 = randomNum(part4_bits);
		 
        // Concatenating a null PART3 gives the text "null" instead of throwing, so the null test
        // below still runs.
        String epc = filter + PART1 + PART2 + PART3 + PART4;
        // A field over its width would lengthen the EPC and shift decode's fixed offsets.
        if (PART3 == null || epc.length() != TRC_FILTER_BITS + part1_bits + part2_bits + part3_bits + part4_bits) return null;
        // The result is 32 hex digits, and its trailing random bits make the output differ between
        // runs for the same SKU.
        epc =  binaryToHex(epc);
		
		return epc.toUpperCase();
	}
	
	public static String encode(String sku_org){
		String[] parts;
		String inputString= "";
		 parts = sku_org.split("-");
		 //left-pad the middle part with spaces to its fixed length
		 String temp = "";
		 // With no dash in sku_org, parts[1] does not exist and this throws
		 // ArrayIndexOutOfBoundsException.
		 parts[1]= parts[1].toUpperCase();
		 if (parts[1].length() < TRC_PART3_CHAR){
			for (int i = 0; i < (TRC_PART3_CHAR-parts[1].length()); i++){
				temp+= " ";
			}
			// For example, "A001" becomes five spaces plus A001, filling all nine characters.
			parts[1] = temp+parts[1];
		 }
		 for (String part: parts){
			inputString+= part+"-";
		 }
		 return encodeWithStardard(inputString.substring(0, inputString.length()-1));
	}
	
	/*
	 * Converts the epc hex string to binary and decodes its parts.
	 */
	public static String decodeToStandard(String inputHex){
		// A binary shorter than 118 bits makes the substrings below throw
		// StringIndexOutOfBoundsException.
		String inputBinary = hexToBinary(inputHex);
		String Filter = inputBinary.substring(0,16);
		String Part1 = inputBinary.substring(16,32);
		String Part2 = inputBinary.substring(32,64);
		String Part3 = inputBinary.substring(64,118);
		String Part4 = inputBinary.substring(118);
		Part1 = decodeNum(Part1, 0);
		Part2 = decodeNum(Part2, 0);
		Part3 = decodeChr(Part3, TRC_PART3_CHAR);
		if (Part3 == null) return null;
		// Returns the parts in input order, with the middle part still carrying its space padding.
		return Part2+"-"+Part3+"-"+Part1;
    }
	public static String decode(String inputHex){
		inputHex = decodeToStandard(inputHex);
		if (inputHex == null) return null;
		// Removes every space, both encode's padding and any space inside the original middle
		// part.
		inputHex= inputHex. replace(" ", "");
		return inputHex;
    }
	
	public static void main(String[] args) {
        // Round trip: 411122222 fits part2's 32 bits, 16 fits part1, and decode prints
        // 411122222-A001-16 with the letter uppercased.
        String sku_org = "411122222-a001-16";
        System.out.println("sku_org: " + sku_org);
        String epc_hex = encode(sku_org);
        System.out.println("epc: " + epc_hex);
        sku_org = decode(epc_hex);
        System.out.println("sku_standard: " + sku_org);
	}
	
}
