package se.talmevia.util;

/**
 * Two untyped values fixed at construction. Readers must cast them back.
 */
public final class Pair {

	public final Object first;
	public final Object second;

	public Pair(Object argFirst, Object argSecond) {
		first = argFirst;
		second = argSecond;
	}
}
