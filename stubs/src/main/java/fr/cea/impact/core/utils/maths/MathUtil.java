/*
 * Stand-in for the application's math utilities (outside code).
 */
package fr.cea.impact.core.utils.maths;

import java.util.stream.IntStream;

public class MathUtil {

	/**
	 * @return 0 to n - 1
	 */
	public static Iterable<Integer> count(int n) {
		return () -> IntStream.range(0, n).iterator();
	}
}
