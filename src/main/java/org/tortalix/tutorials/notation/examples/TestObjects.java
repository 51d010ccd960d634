package org.tortalix.tutorials.notation.examples;

import org.tortalix.notation.Score;

/*
 * Scores for the examples.
 */
public class TestObjects {
	/* A line that climbs the staff and comes down again. */
	public static Score testScore1() {
		// Steps run from 0, the bottom line, up to 8, the top line.
		return new Score(new int[] {0, 2, 4, 5, 7, 8, 6, 4, 3, 1});
	}
}
