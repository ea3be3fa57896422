package se.talmevia.util;

/**
 * Standard Base64 (RFC 4648) with padding and without line breaks, as an HTTP Basic auth header
 * needs.
 */
final class Encoder extends Base64Coder {

	private static final byte[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

	final boolean usePadding = true;
	final boolean breakLines = false;
	final boolean useCrlf = false;

	/**
	 * Encodes the first len bytes of input into buffer from its start; position ends at the
	 * count written.
	 */
	void encode(byte[] input, int len) {
		position = 0;
		for (int i = 0; i < len; i += 3) {
			int remaining = Math.min(3, len - i);
			int group = (input[i] & 0xff) << 16;
			if (remaining > 1) {
				group |= (input[i + 1] & 0xff) << 8;
			}
			if (remaining > 2) {
				group |= input[i + 2] & 0xff;
			}
			for (int j = 0; j < 4; j++) {
				if (j <= remaining) {
					buffer[position++] = ALPHABET[(group >> (18 - 6 * j)) & 0x3f];
				} else if (usePadding) {
					buffer[position++] = '=';
				}
			}
		}
	}
}
