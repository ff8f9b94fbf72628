/*
 * Two values held together; it serializes only when both values do, as with the String and Integer
 * pairs in WSTask.
 */
package kdp.util;

import java.io.Serializable;

public class Pair<F, S> implements Serializable {
	private static final long serialVersionUID = 1L;
	private F first;
	private S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}
}
