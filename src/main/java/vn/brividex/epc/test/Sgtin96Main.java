/*
 * Runs a round trip through SGTIN96: encodes a fixed 14-digit SKU into an EPC, decodes it back,
 * and prints both results plus the decoded SKU without its first character.
 */
package vn.brividex.epc.test;

import vn.brividex.epc.SGTIN96;

public class Sgtin96Main {

	public static void main(String[] args) {
		String sku="08935001810087";
		
		String epc=SGTIN96.encodeSKU(sku);
		System.out.println(
			new StringBuffer()
				.append("sku:")
					.append(sku)
				.append("-> epc:")
					.append(epc)
		);
		
		String sku1=SGTIN96.decodeSKU(epc);
		System.out.println(
				new StringBuffer()
					.append("epc:")
						.append(epc)
					.append("-> sku:")
						.append(sku1)
			);
		
		System.out.println("SKU:"+sku1.substring(1));
		
	}

}
