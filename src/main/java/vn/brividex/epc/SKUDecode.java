/*
 * Holds only a private helper that turns hex into binary digits through BigInteger.
 */
package vn.brividex.epc;

import java.math.BigInteger;

public class SKUDecode {

    private static final Integer BIN = 2;
    private static final Integer HEX = 16;


    private static String hexToBinary(String source) {
        return new BigInteger(source, HEX).toString(BIN);
    }

}
