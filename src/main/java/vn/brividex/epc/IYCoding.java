/*
 * Packs a 16-character code and a serial number into 96 bits written as hex, and unpacks such hex
 * again. encode splits the code into thirteen digits, packed as one 45-bit binary number, and
 * three letters, packed as 6-bit codes from mapchars, then appends a 25-bit serial after a fixed
 * 8-bit header. decode cuts the bits at the same offsets and puts the letters back where they came
 * from. The only shared state is the static lookup tables, filled once at class load.
 */
package vn.brividex.epc;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.RandomStringUtils;

/**
 * Encodes a 16-character SKU and a serial number into a 96-bit EPC hex string,
 * and decodes such a hex string back into SKU and serial.
 */
public class IYCoding {

    private static final Integer BIN = 2;
    private static final Integer HEX = 16;

    /**
     * Because this begins with a 1 bit, BigInteger keeps all 96 bits, giving exactly 24 hex digits
     * starting "be" when every field fits its width.
     */
    private static final String ivy96_bin_header = "10111110";
    private static final String ivy96_bin_filter_value = "100";
    private static final Integer ivy96_filter_value_bits = 3;
    private static final Integer ivy96_partition_value_bits = 3;
    /**
     * Holds 0 to 33554431 (2^25 - 1); the 7-digit random serial of encode(String) is at most
     * 9999999.
     */
    private static final Integer ivy96_serial_number_bits = 25;
    private static final Integer ivy96_sku_char_bits = 18;
    private static final Integer ivy96_sku_char_max = 3;
    /**
     * The largest 13-digit value, 9999999999999, is below 2^44, so any digit part fits in this
     * field.
     */
    private static final Integer ivy96_sku_digt_bits = 45;
    /**
     * decodeNum pads back to this many digits, restoring leading zeros that were dropped when the
     * digits were parsed as a number.
     */
    private static final Integer ivy96_sku_digt_max = 13;

    private static final Integer ivy96_length_bits = 96;
    private static final Integer ivy96_length_hex = 24;

    /**
     * One map for both directions: one-character keys give 6-bit codes and 6-bit keys give
     * characters, so the two halves never collide. A code is the low six bits of the ASCII value,
     * e.g. 'A' 65 = 1000001 gives 000001. Only the reverse half has "000000", a space that
     * decodeChr treats as the end of the text.
     */
    private static Map<String, String> mapchars = new HashMap<String, String>();
    private static Map<String, String> mapdigit;
    static {
        mapchars.put("-", "101101");// - 45
        mapchars.put("0", "110000");// 0 48
        mapchars.put("1", "110001");// 1 49
        mapchars.put("2", "110010");// 2 50
        mapchars.put("3", "110011");// 3 51
        mapchars.put("4", "110100");// 4 52
        mapchars.put("5", "110101");// 5 53
        mapchars.put("6", "110110");// 6 54
        mapchars.put("7", "110111");// 7 55
        mapchars.put("8", "111000");// 8 56
        mapchars.put("9", "111001");// 9 57
        mapchars.put("A", "000001");// A 65
        mapchars.put("B", "000010");// B 66
        mapchars.put("C", "000011");// C 67
        mapchars.put("D", "000100");// D 68
        mapchars.put("E", "000101");// E 69
        mapchars.put("F", "000110");// F 70
        mapchars.put("G", "000111");// G 71
        mapchars.put("H", "001000");// H 72
        mapchars.put("I", "001001");// I 73
        mapchars.put("J", "001010");// J 74
        mapchars.put("K", "001011");// K 75
        mapchars.put("L", "001100");// L 76
        mapchars.put("M", "001101");// M 77
        mapchars.put("N", "001110");// N 78
        mapchars.put("O", "001111");// O 79
        mapchars.put("P", "010000");// P 80
        mapchars.put("Q", "010001");// Q 81
        mapchars.put("R", "010010");// R 82
        mapchars.put("S", "010011");// S 83
        mapchars.put("T", "010100");// T 84
        mapchars.put("U", "010101");// U 85
        mapchars.put("V", "010110");// V 86
        mapchars.put("W", "010111");// W 87
        mapchars.put("X", "011000");// X 88
        mapchars.put("Y", "011001");// Y 89
        mapchars.put("Z", "011010");// Z 90
        // Reverse
        mapchars.put("000000", " ");// space 32
        mapchars.put("101101", "-");// - 45
        mapchars.put("110000", "0");// 0 48
        mapchars.put("110001", "1");// 1 49
        mapchars.put("110010", "2");// 2 50
        mapchars.put("110011", "3");// 3 51
        mapchars.put("110100", "4");// 4 52
        mapchars.put("110101", "5");// 5 53
        mapchars.put("110110", "6");// 6 54
        mapchars.put("110111", "7");// 7 55
        mapchars.put("111000", "8");// 8 56
        mapchars.put("111001", "9");// 9 57
        mapchars.put("000001", "A");// A 65
        mapchars.put("000010", "B");// B 66
        mapchars.put("000011", "C");// C 67
        mapchars.put("000100", "D");// D 68
        mapchars.put("000101", "E");// E 69
        mapchars.put("000110", "F");// F 70
        mapchars.put("000111", "G");// G 71
        mapchars.put("001000", "H");// H 72
        mapchars.put("001001", "I");// I 73
        mapchars.put("001010", "J");// J 74
        mapchars.put("001011", "K");// K 75
        mapchars.put("001100", "L");// L 76
        mapchars.put("001101", "M");// M 77
        mapchars.put("001110", "N");// N 78
        mapchars.put("001111", "O");// O 79
        mapchars.put("010000", "P");// P 80
        mapchars.put("010001", "Q");// Q 81
        mapchars.put("010010", "R");// R 82
        mapchars.put("010011", "S");// S 83
        mapchars.put("010100", "T");// T 84
        mapchars.put("010101", "U");// U 85
        mapchars.put("010110", "V");// V 86
        mapchars.put("010111", "W");// W 87
        mapchars.put("011000", "X");// X 88
        mapchars.put("011001", "Y");// Y 89
        mapchars.put("011010", "Z");// Z 90
        //
        mapdigit = new HashMap<>();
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
     * Leading zeros are dropped and hex digits come out lower case.
     */
    private static String binaryToHex(String source) {
        return new BigInteger(source, BIN).toString(HEX);
    }

    private static String hexToBinary(String source) {
        return new BigInteger(source, HEX).toString(BIN);
    }

    private static Long binaryToLong(String source) {
        return Long.parseLong(source, BIN);
    }

    private static Integer binaryToInt(String source) {
        return Integer.parseInt(source, BIN);
    }

    /**
     * Pads with '0' up to bits characters, after plain if right is true, else before it; longer
     * input comes back unchanged. Example: "101" to 6 gives "000101", or "101000" with right true.
     */
    private static String zerofill(String plain, int bits, boolean right) {
        String zero = "";
        int length = bits - plain.length();
        if (length > 0) {
            zero = new String(new char[length]).replace("\0", "0");
        }
        return (right ? "" : zero) + plain + (right ? zero : "");
    }

    /**
     * Joins the 6-bit codes and right-pads them to 18 bits; returns null at the first character
     * with no forward code, such as a space or a lower-case letter. Example: "ABC" gives 000001
     * 000010 000011.
     */
    private String encodeChr(String chars) {
        String bin = "";
        for (int i = 0; i < chars.length(); i++) {
            String c = String.valueOf(chars.charAt(i));
            String b = mapchars.get(c);
            if (b != null) {
                bin += b;
            } else {
                return null;
            }
        }
        return zerofill(bin, ivy96_sku_char_bits, true);
    }

    /**
     * Leading zeros vanish here and come back in decodeNum; a non-numeric part makes
     * Long.parseLong throw NumberFormatException. Example: "0000000000042" gives 101010,
     * left-padded to 45 bits.
     */
    private String encodeNum(String numbers) {
        String number = Long.toBinaryString(Long.parseLong(numbers));
        return zerofill(number, ivy96_sku_digt_bits, false);
    }

    public String encodeSN(long serial) {
        String number = Long.toBinaryString(serial);
        return zerofill(number, ivy96_serial_number_bits, false);
    }

    /**
     * randomNumeric may start with zeros, which parseLong drops, e.g. "0001234" becomes 1234.
     */
    public String encode(String sku) {
        return encode(sku, Long.parseLong(RandomStringUtils.randomNumeric(7)));
    }

    /**
     * Layout is an 8-bit header, 45 bits of digits, 18 bits of characters and a 25-bit serial, 96
     * bits in all. Returns null unless the code has exactly 16 characters, or if a character has
     * no code.
     */
    public String encode(String sku, long serial) {
        if (sku.length() != 16) {
            return null;
        }

        // Split the code into its digit part and its character part
        String digits = sku.substring(0, 3) + sku.substring(5, 9) + sku.substring(10);
        String chars = sku.substring(3, 5) + sku.substring(9, 10);

        // Encode number
        String b_number = encodeNum(digits);
        // The digits are parsed first, so a non-numeric digit part throws before a bad letter can
        // return null.
        String b_chars = encodeChr(chars);
        if (b_chars == null) {
            return null;
        }
        String b_serial = encodeSN(serial);

        String b_epc = ivy96_bin_header + b_number + b_chars + b_serial;
        return binaryToHex(b_epc);
    }

    /**
     * Reads the three 6-bit groups in turn; a "000000" group ends the text early and a group with
     * no character returns null.
     */
    private String decodeChr(String chars) {
        String text = "";
        for (int i = 0; i < ivy96_sku_char_max; i++) {
            String char6 = chars.substring((i * 6), (i * 6 + 6));
            String c = mapchars.get(char6);
            if (c == null) {
                return null;
            }
            if (" ".equals(c)) {
                break;
            }
            text += c;
        }
        return text;
    }

    /**
     * Example: 45 bits holding 42 give "42", padded to "0000000000042".
     */
    private String decodeNum(String bits) {
        long number = Long.parseLong(bits, BIN);
        return zerofill(String.valueOf(number), ivy96_sku_digt_max, false);
    }

    /**
     * Returns {code, serial}. Hex longer than 24 digits is accepted, and its extra bits end up in
     * the serial, which runs to the end of the bit string.
     */
    public String[] decode(String hex) {
        if (hex.length() < ivy96_length_hex) {
            return null;
        }
        String binary = hexToBinary(hex);

        // Check with header
        String header = binary.substring(0, 8);
        if (!ivy96_bin_header.equals(header)) {
            return null;
        }

        int s_number = 8;
        // 8 + 45 = 53, so the letters take bits 53-70 and the serial starts at bit 71.
        int s_chars = s_number + ivy96_sku_digt_bits;
        String number = binary.substring(s_number, s_chars);
        String chars = binary.substring(s_chars, s_chars + ivy96_sku_char_bits);
        String serial = binary.substring(s_chars + ivy96_sku_char_bits);
        // Decode number
        String digits = decodeNum(number);
        // The reassembly takes characters.substring(0, 2), so it needs a non-null result with at
        // least two letters.
        String characters = decodeChr(chars);

        String[] decoded = new String[] { null, null };
        // Reverses the split in encode: digits "1234567890123" and letters "ABC" give "123" + "AB"
        // + "4567" + "C" + "890123".
        decoded[0] = digits.substring(0, 3) + characters.substring(0, 2) + digits.substring(3, 7)
                        + characters.substring(2) + digits.substring(7);
        // The serial comes back as a decimal string without leading zeros.
        decoded[1] = String.valueOf(binaryToLong(serial));
        return decoded;
    }

}
