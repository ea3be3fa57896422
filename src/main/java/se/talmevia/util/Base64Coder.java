/*
 * Shared state for Base64 coders: an output byte buffer and the write position within it.
 */
package se.talmevia.util;

abstract class Base64Coder {

	public int position;
	public byte[] buffer;
}
