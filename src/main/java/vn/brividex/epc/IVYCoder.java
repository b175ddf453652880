/*
 * Reads one SKU per line from standard input, encodes it and decodes the result with IVCoding and
 * then with an IYCoding instance. Each step is printed to standard error, while the prompt goes to
 * standard output. End of input ends the program.
 */
package vn.brividex.epc;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class IVYCoder {

	public static void main(String[] args) {			
		InputStreamReader istr = new InputStreamReader(System.in);
		BufferedReader bstr = new BufferedReader(istr);
		String sku = null;
		String[] epc = {null,null};
		String encoded = null;
		
		System.out.println("IVY Coding tool");
		
		// Building an instance only triggers IVCoding's static initialization; the object is not
		// kept.
		new IVCoding();
		IYCoding iycoding = new IYCoding();
		
		while (true) {
			// An SKU that IVCoding.encode rejects yields null, and decoding null throws. The catch
			// prints the trace and the outer loop prompts again, so one bad line does not end the
			// session.
			try {
				while (true) {
					System.out.print("Please enter SKU: ");
					sku = bstr.readLine();
					if (sku == null) return;
					
					System.err.println("---------------------------------------------------");
					System.err.println("[IVYCODE128] SKU:" + sku);
					encoded = IVCoding.encode(sku);
					System.err.println("[IVYCODE128] Encode EPC:" + encoded);
					epc = IVCoding.decode(encoded);
					System.err.println("[IVYCODE128] Decode EPC:" + epc[0] + " Serial:" + epc[1]);
					
					System.err.println("---------------------------------------------------");
					System.err.println("[IVYCODE96] SKU:" + sku);
					
					encoded = iycoding.encode(sku);
					System.err.println("[IVYCODE96] Encode EPC:" + encoded);
					epc = iycoding.decode(encoded);
					System.err.println("[IVYCODE96] Decode EPC:" + epc[0] + " Serial:" + epc[1]);
					System.err.println("---------------------------------------------------");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
		
}
