package se.talmevia.util;

import java.io.UnsupportedEncodingException;

public class Base64Encoder {
	private Base64Encoder() {
	}

	/**
	 * Returns the Base64 representation of the given byte[].
	 * 
	 * @param in
	 *            the data to encode
	 * @return the Base64 representation of the input data
	 */
	public static String encode(byte[] in) {
		try {
			int len = in.length;
			Encoder e = new Encoder();
			// A final group of r bytes needs r+1 characters unpadded, or 4 padded. For 5 bytes
			// that is 4+3=7 unpadded, or 4+4=8 padded.
			int outputLength = len / 3 * 4 + (e.usePadding ? ((len % 3 > 0) ? 4 : 0) : (len % 3)
					+ (len % 3 > 0 ? 1 : 0));
			if (e.breakLines && len > 0) {
				// one line break per 57 input bytes
				int lines = (len - 1) / 57 + 1;
				outputLength += lines * (e.useCrlf ? 2 : 1);
			}
			e.buffer = new byte[outputLength];
			e.encode(in, len);
			// Only checked when assertions are enabled.
			assert e.position == outputLength;
			byte[] result = e.buffer;
			return new String(result, "US-ASCII");
		} catch (UnsupportedEncodingException ste) {
			// Every Java runtime must support US-ASCII, so this branch cannot run.
			throw new AssertionError(ste);
		}
	}
}
