/*
 * Runs IVYCoder.main with three typed lines and checks what it prints for each, then that it
 * returns once the input is used up.
 */
package vn.brividex.epc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

public class IVYCoderTest {

	private static final String PROMPT = "Please enter SKU: ";

	@Test
	public void printsCodesOfTypedSkusReportsAWrongLengthAndEndsWithTheInput() throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out, err = System.err;
		// main runs on its own thread so that join can time out and the test can fail rather than
		// hang.
		Thread tool = new Thread(() -> IVYCoder.main(new String[0]));
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Standard output and standard error write into one auto-flushing buffer, so their order
		// is kept.
		PrintStream both = new PrintStream(buf, true);
		String typed = "123AB4567C890123\n123AB45678901\nABC\n";
		System.setIn(new ByteArrayInputStream(typed.getBytes()));
		System.setOut(both);
		System.setErr(both);
		try {
			tool.setDaemon(true);
			tool.start();
			tool.join(5000);
		} finally {
			System.setIn(in);
			System.setOut(out);
			System.setErr(err);
		}
		assertFalse("main returns at the end of input", tool.isAlive());
		String shown = buf.toString();
		// The -1 limit keeps the empty piece after the last prompt, so 5 pieces mean 4 prompts:
		// one before each line and one after input ends.
		assertEquals(5, shown.split(PROMPT, -1).length);
		assertTrue(shown.contains("[IVYCODE128] Decode EPC:123AB4567C890123 Serial:"));
		assertTrue(shown.contains("[IVYCODE96] Decode EPC:123AB4567C890123 Serial:"));
		assertTrue(shown.contains("[IVYCODE128] Decode EPC:123AB45678901 Serial:"));
		// The 13-character SKU decodes under IVYCODE128, but under IVYCODE96 encode gives null and
		// a NullPointerException is printed.
		assertTrue(shown.contains("[IVYCODE96] SKU:123AB45678901\n[IVYCODE96] Encode EPC:null\njava.lang.NullPointerException"));

		String wrong = shown.substring(shown.indexOf("[IVYCODE128] SKU:ABC"));
		assertTrue(wrong.startsWith("[IVYCODE128] SKU:ABC\n[IVYCODE128] Encode EPC:null\njava.lang.NullPointerException"));
		// For ABC, the IVYCODE128 failure ends the handling of that line before any IVYCODE96
		// step.
		assertFalse(wrong.contains("[IVYCODE96]"));
		assertTrue(wrong.endsWith(PROMPT));
	}
}
