/*
 * Packs a code of up to thirteen characters and a serial number into 128 bits written as hex, and
 * unpacks such hex again. encodeS turns each character into its 6-bit code from maps and pads the
 * result to a 79-bit field, and encodeSN pads the serial to 38 bits. encode then joins header,
 * filter, code field and serial before converting to hex. decode cuts the bits at the same offsets
 * and passes the code field to decodeS, which stops at the first all-zero group.
 */
package vn.brividex.epc;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.RandomStringUtils;

/**
 * Encodes an SKU of up to 13 characters and a serial number into a 128-bit EPC
 * hex string, and decodes such a hex string back into SKU and serial.
 */
public class TCCoding {

    private static final Integer BIN = 2;
    private static final Integer HEX = 16;

    /**
     * Starts with a 1 bit, so a 128-bit result converts to exactly 32 hex digits beginning "8c".
     */
    private static final String tc128_bin_header = "10001100";
    private static final String tc128_bin_filter_value = "100";
    private static final Integer tc128_filter_value_bits = 3;
    private static final Integer tc128_partition_value_bits = 3;
    /**
     * Holds 0 to 274877906943 (2^38 - 1); the 11-digit random serial of encode(String) is at most
     * 99999999999, below 2^37.
     */
    private static final Integer tc128_serial_number_bits = 38;
    /**
     * Thirteen 6-bit codes take 78 bits, so a full 13-character code leaves one padding bit.
     */
    private static final Integer tc128_sku_bits = 79;
    private static final Integer tc128_sku_max_char = 13;

    private static final Integer tc128_length_bits = 128;
    private static final Integer tc128_length_hex = 32;

    /**
     * Both directions in one map: one-character keys give 6-bit codes and 6-bit keys give
     * characters. "000000" exists only in the reverse half, as a space that decodeS reads as the
     * end of the code, so encodeS finds no code for a space.
     */
    private static Map<String, String> maps = new HashMap<String, String>();
    static {
        maps.put("-", "101101");// - 45
        maps.put("0", "110000");// 0 48
        maps.put("1", "110001");// 1 49
        maps.put("2", "110010");// 2 50
        maps.put("3", "110011");// 3 51
        maps.put("4", "110100");// 4 52
        maps.put("5", "110101");// 5 53
        maps.put("6", "110110");// 6 54
        maps.put("7", "110111");// 7 55
        maps.put("8", "111000");// 8 56
        maps.put("9", "111001");// 9 57
        maps.put("A", "000001");// A 65
        maps.put("B", "000010");// B 66
        maps.put("C", "000011");// C 67
        maps.put("D", "000100");// D 68
        maps.put("E", "000101");// E 69
        maps.put("F", "000110");// F 70
        maps.put("G", "000111");// G 71
        maps.put("H", "001000");// H 72
        maps.put("I", "001001");// I 73
        maps.put("J", "001010");// J 74
        maps.put("K", "001011");// K 75
        maps.put("L", "001100");// L 76
        maps.put("M", "001101");// M 77
        maps.put("N", "001110");// N 78
        maps.put("O", "001111");// O 79
        maps.put("P", "010000");// P 80
        maps.put("Q", "010001");// Q 81
        maps.put("R", "010010");// R 82
        maps.put("S", "010011");// S 83
        maps.put("T", "010100");// T 84
        maps.put("U", "010101");// U 85
        maps.put("V", "010110");// V 86
        maps.put("W", "010111");// W 87
        maps.put("X", "011000");// X 88
        maps.put("Y", "011001");// Y 89
        maps.put("Z", "011010");// Z 90
        // Reverse
        maps.put("101101", "-");// - 45
        maps.put("110000", "0");// 0 48
        maps.put("110001", "1");// 1 49
        maps.put("110010", "2");// 2 50
        maps.put("110011", "3");// 3 51
        maps.put("110100", "4");// 4 52
        maps.put("110101", "5");// 5 53
        maps.put("110110", "6");// 6 54
        maps.put("110111", "7");// 7 55
        maps.put("111000", "8");// 8 56
        maps.put("111001", "9");// 9 57
        maps.put("000000", " ");// space 32
        maps.put("000001", "A");// A 65
        maps.put("000010", "B");// B 66
        maps.put("000011", "C");// C 67
        maps.put("000100", "D");// D 68
        maps.put("000101", "E");// E 69
        maps.put("000110", "F");// F 70
        maps.put("000111", "G");// G 71
        maps.put("001000", "H");// H 72
        maps.put("001001", "I");// I 73
        maps.put("001010", "J");// J 74
        maps.put("001011", "K");// K 75
        maps.put("001100", "L");// L 76
        maps.put("001101", "M");// M 77
        maps.put("001110", "N");// N 78
        maps.put("001111", "O");// O 79
        maps.put("010000", "P");// P 80
        maps.put("010001", "Q");// Q 81
        maps.put("010010", "R");// R 82
        maps.put("010011", "S");// S 83
        maps.put("010100", "T");// T 84
        maps.put("010101", "U");// U 85
        maps.put("010110", "V");// V 86
        maps.put("010111", "W");// W 87
        maps.put("011000", "X");// X 88
        maps.put("011001", "Y");// Y 89
        maps.put("011010", "Z");// Z 90
    }

    /**
     * Left-pads str with '0' to bits characters; longer input comes back unchanged.
     */
    private static String zeroFill(String str, int bits) {
        int length = bits - str.length();
        String zero = "";
        if (length > 0) {
            zero = new String(new char[length]).replace("\0", "0");
        }
        return zero + str;
    }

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
     * Concatenates the 6-bit codes and right-pads them to 79 bits; returns null at the first
     * unmapped character, such as a space or a lower-case letter. The code must have at most 13
     * characters to stay within the field. An empty code gives 79 zeros, which decodeS reads back
     * as "". Example: "AB-1" gives 000001 000010 101101 110001, then 55 zeros.
     */
    public String encodeS(String sku) {
        String bin = "";
        for (int i = 0; i < sku.length(); i++) {
            String c = String.valueOf(sku.charAt(i));
            String b = maps.get(c);
            if (b != null) {
                bin += b;
            } else {
                return null;
            }
        }
        String zero = "";
        int length = tc128_sku_bits - bin.length();
        if (length > 0) {
            zero = new String(new char[length]).replace("\0", "0");
        }
        return bin + zero;
    }

    /**
     * Reads at most thirteen 6-bit groups from the first 78 bits, so the 79th bit is never looked
     * at. It stops at the first "000000" and returns null on a group with no character; the "AB-1"
     * field yields A, B, -, 1, and then a zero group ends it.
     */
    public String decodeS(String sku) {
        String skuNumber = "";
        for (int i = 0; i < tc128_sku_max_char; i++) {
            String char6 = sku.substring((i * 6), (i * 6 + 6));
            String c = maps.get(char6);
            if (c == null) {
                return null;
            }
            if (" ".equals(c)) {
                break;
            }
            skuNumber += c;
        }
        return skuNumber;
    }

    /**
     * Example: serial 5 gives 35 zeros followed by 101.
     */
    public String encodeSN(long serial) {
        String serialBinary = Long.toBinaryString(serial);
        String zero = "";
        int length = tc128_serial_number_bits - serialBinary.length();
        if (length > 0) {
            zero = new String(new char[length]).replace("\0", "0");
        }
        return zero + serialBinary;
    }

    public String encode(String sku) {
        // randomNumeric(11) may start with zeros, which parseLong drops; the value stays inside
        // the 38-bit field.
        return encode(sku, Long.parseLong(RandomStringUtils.randomNumeric(11)));
    }

    public String encode(String sku, long serial) {
        String skuBinary = encodeS(sku);
        if (skuBinary == null) {
            return null;
        }
        String serialBinary = encodeSN(serial);
        // Layout is an 8-bit header, a 3-bit filter, a 79-bit SKU and a 38-bit serial, 128 bits in
        // all.
        String epcBinary = tc128_bin_header + tc128_bin_filter_value + skuBinary + serialBinary;
        return binaryToHex(epcBinary);
    }

    /**
     * Returns {code, serial}; the code entry is null when decodeS meets an unknown group. Hex
     * longer than 32 digits is accepted, and its extra bits join the serial.
     */
    public String[] decode(String hex) {
        if (hex.length() < tc128_length_hex) {
            return null;
        }
        String binary = hexToBinary(hex);

        // Header and filter value are read but not checked
        String header = binary.substring(0, 8);
        String filter = binary.substring(8, 11);
        // The code field spans bits 11-89 (11 + 79 = 90), and the serial runs from bit 90 to the
        // end.
        String sku = binary.substring(11, 11 + tc128_sku_bits);
        String serialBinary = binary.substring(11 + tc128_sku_bits);
        // Decode sku
        String skuNumber = decodeS(sku);
        // The serial comes back as a decimal string without leading zeros.
        String serialNumber = String.valueOf(binaryToLong(serialBinary));

        String[] decoded = new String[] { null, null };
        decoded[0] = skuNumber;
        decoded[1] = serialNumber;
        return decoded;
    }

}
