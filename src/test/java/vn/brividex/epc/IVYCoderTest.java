package vn.brividex.epc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;

import org.junit.Test;

public class IVYCoderTest {

	private static final String PROMPT = "Please enter SKU: ";

	@Test
	public void printsCodesOfTypedSkusAndReportsAWrongLength() throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream both = new PrintStream(buf, true);
		String typed = "123AB4567C890123\n123AB45678901\nABC\n";
		// The pipe is never written, so the tool waits at its fourth prompt as it does at a terminal.
		System.setIn(new SequenceInputStream(new ByteArrayInputStream(typed.getBytes()),
				new PipedInputStream(new PipedOutputStream())));
		System.setOut(both);
		System.setErr(both);
		try {
			Thread tool = new Thread(() -> IVYCoder.main(new String[0]));
			tool.setDaemon(true);
			tool.start();
			long end = System.currentTimeMillis() + 20000;
			while (buf.toString().split(PROMPT, -1).length < 5 && System.currentTimeMillis() < end)
				Thread.sleep(20);
		} finally {
			System.setIn(in);
			System.setOut(out);
			System.setErr(err);
		}
		String shown = buf.toString();
		assertEquals(5, shown.split(PROMPT, -1).length);
		assertTrue(shown.contains("[IVYCODE128] Decode EPC:123AB4567C890123 Serial:"));
		assertTrue(shown.contains("[IVYCODE96] Decode EPC:123AB4567C890123 Serial:"));
		assertTrue(shown.contains("[IVYCODE128] Decode EPC:123AB45678901 Serial:"));
		assertTrue(shown.contains("[IVYCODE96] SKU:123AB45678901\n[IVYCODE96] Encode EPC:null\njava.lang.NullPointerException"));

		String wrong = shown.substring(shown.indexOf("[IVYCODE128] SKU:ABC"));
		assertTrue(wrong.startsWith("[IVYCODE128] SKU:ABC\n[IVYCODE128] Encode EPC:null\njava.lang.NullPointerException"));
		assertFalse(wrong.contains("[IVYCODE96]"));
		assertTrue(wrong.endsWith(PROMPT));
	}
}
