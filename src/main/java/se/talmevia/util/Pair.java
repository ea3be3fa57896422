package se.talmevia.util;

/**
 * Two values fixed at construction.
 */
public final class Pair<F, S> {

	public final F first;
	public final S second;

	public Pair(F argFirst, S argSecond) {
		first = argFirst;
		second = argSecond;
	}
}
