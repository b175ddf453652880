package vn.brividex.epc;

import java.math.BigInteger;

import org.apache.commons.lang.RandomStringUtils;

/**
 * Packs a GTIN-14 and a serial into a 96-bit SGTIN-96 EPC written as 24 hex digits: 8-bit header,
 * 3-bit filter, 3-bit partition, company prefix and indicator with item reference at the widths
 * the partition gives (44 bits together), then a 38-bit serial. The check digit is not stored.
 */
public class SGTIN96 {
	private static final Integer BIN = 2;
	private static final Integer HEX = 16;

	private static final String sgtin96_bin_header_value = "00110000";
	private static final String sgtin96_bin_filter_value = "001";
	/**
	 * encodeSKU only has the GTIN, so it always uses partition 5: a 7-digit company prefix in 24
	 * bits and a 6-digit indicator and item reference in 20 bits.
	 */
	private static final Integer sgtin96_partition_value = 5;
	private static final Integer sgtin96_header_bits = 8;
	private static final Integer sgtin96_filter_bits = 3;
	private static final Integer sgtin96_partition_bits = 3;
	private static final Integer sgtin96_serial_number_bits = 38;
	private static final Integer sgtin96_sku_length = 14;
	private static final Integer sgtin96_length_bits = 96;
	private static final Integer sgtin96_length_hex = 24;

	/**
	 * Partition table of the standard, indexed by partition value 0 to 6.
	 */
	private static final int[] sgtin96_company_bits = { 40, 37, 34, 30, 27, 24, 20 };
	private static final int[] sgtin96_company_digt = { 12, 11, 10, 9, 8, 7, 6 };
	private static final int[] sgtin96_item_bits = { 4, 7, 10, 14, 17, 20, 24 };
	private static final int[] sgtin96_item_digt = { 1, 2, 3, 4, 5, 6, 7 };

	/**
	 * The header starts with 0011, so the hex form keeps all 24 digits.
	 */
	private static String binaryToHex(String binary) {
		return new BigInteger(binary, BIN).toString(HEX);
	}

	/**
	 * The two leading 0 bits of the header are dropped here; decodeSKU pads them back.
	 */
	private static String hexToBinary(String hex) {
		return new BigInteger(hex, HEX).toString(BIN);
	}

	private static String zerofill(String data, int size, boolean left) {
		String tmp = "";
		int times = size - data.length();
		if (times > 0) {
			tmp = new String(new char[times]).replace("\0", "0");
		}
		return (left ? "" : tmp) + data + (left ? tmp : "");
	}

	private static String encodeNum(String number, int bits) {
		return zerofill(Long.toBinaryString(Long.parseLong(number)), bits, false);
	}

	private static String decodeNum(String bits, int digits) {
		return zerofill(String.valueOf(Long.parseLong(bits, BIN)), digits, false);
	}

	/**
	 * GS1 check digit of 13 digits: weights 3,1,3,... from the left.
	 */
	private static int checkDigit(String digits) {
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			sum += (digits.charAt(i) - '0') * (i % 2 == 0 ? 3 : 1);
		}
		return (10 - sum % 10) % 10;
	}

	/**
	 * sku is a GTIN-14: indicator digit, company prefix, item reference and check digit. The serial
	 * is 11 random digits, which fit the 38-bit field. Returns null unless sku has 14 characters.
	 */
	public static String encodeSKU(String sku) {
		if (sku.length() != sgtin96_sku_length) return null;

		int p = sgtin96_partition_value;
		String company = sku.substring(1, 1 + sgtin96_company_digt[p]);
		String item = sku.substring(0, 1) + sku.substring(1 + sgtin96_company_digt[p], sgtin96_sku_length - 1);
		String serial = RandomStringUtils.randomNumeric(11);

		String val_epc = sgtin96_bin_header_value + sgtin96_bin_filter_value
				+ zerofill(Integer.toBinaryString(p), sgtin96_partition_bits, false)
				+ encodeNum(company, sgtin96_company_bits[p]) + encodeNum(item, sgtin96_item_bits[p])
				+ encodeNum(serial, sgtin96_serial_number_bits);
		return binaryToHex(val_epc);
	}

	/**
	 * Returns the GTIN-14 with its check digit recomputed, or null for input shorter than 24 hex
	 * digits or whose header differs.
	 */
	public static String decodeSKU(String epc) {
		if (epc.length() < sgtin96_length_hex) return null;
		String bin_epc = zerofill(hexToBinary(epc), sgtin96_length_bits, false);

		String header = bin_epc.substring(0, sgtin96_header_bits);
		if (!sgtin96_bin_header_value.equals(header)) return null;

		int s_partition = sgtin96_header_bits + sgtin96_filter_bits;
		int s_company = s_partition + sgtin96_partition_bits;
		int p = Integer.parseInt(bin_epc.substring(s_partition, s_company), BIN);
		int s_item = s_company + sgtin96_company_bits[p];

		String company = decodeNum(bin_epc.substring(s_company, s_item), sgtin96_company_digt[p]);
		String item = decodeNum(bin_epc.substring(s_item, s_item + sgtin96_item_bits[p]), sgtin96_item_digt[p]);

		String gtin13 = item.substring(0, 1) + company + item.substring(1);
		return gtin13 + checkDigit(gtin13);
	}
}
