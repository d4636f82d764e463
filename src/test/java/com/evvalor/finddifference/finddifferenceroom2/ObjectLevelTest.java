/*
 * Exercises ObjectLevel's hint, life and rating rules on level 1, built straight from the
 * application context with no activity. finished marks all four differences found, optionally
 * takes one life, sets the time left and computes the final score.
 */
package com.evvalor.finddifference.finddifferenceroom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Level 1 of data.xml: 4 differences, so 400 points; a hinted find gives 100 - 66, a miss costs 50. */
public class ObjectLevelTest extends AppTestBase {
    private static ObjectLevel levelOne() {
        return new ObjectLevel(RuntimeEnvironment.getApplication(), 1);
    }

    private static ObjectLevel finished(int lifeLost, long timeLeft) {
        ObjectLevel level = levelOne();
        for (int i = 0; i < 4; i++) level.setFinded(i);
        if (lifeLost > 0) level.susLife();
        level.setTimeC(timeLeft);
        level.CalculateFinalScore();
        return level;
    }

    @Test
    public void hintsPickUnfoundDifferencesForLessUntilNoneAreLeft() {
        ObjectLevel level = levelOne();
        level.setFinded(0);
        for (int i = 0; i < 3; i++) {
            int hinted = level.useHint();
            assertFalse(level.getDifference(hinted).getFinded());
            level.setFinded(hinted);
        }
        assertEquals(4, level.getFinds());
        // One direct find at 100 plus three hinted finds at 34 each: 100 + 102 = 202.
        assertEquals(100 + 3 * 34, level.getScore());
        // -1 means no hint was given.
        assertEquals(-1, level.useHint());
        // With all found, a hint is refused and not spent
        ObjectLevel done = finished(0, 100_000);
        assertEquals(-1, done.useHint());
        assertEquals(3, done.getHints());
    }

    @Test
    public void livesStopAtZero() {
        ObjectLevel level = levelOne();
        for (int i = 0; i < 4; i++) level.susLife();
        assertEquals(0, level.getLives());
        // Only three lives can be lost. The fourth call costs nothing, so the score is 3 × -50 =
        // -150.
        assertEquals(-150, level.getScore());
    }

    @Test
    public void ratingGivesABonusOnlyForAPerfectLevel() {
        // With 100 s left and no miss the rating is 5. A miss, or only 29 s left, gives 4, and one
        // hinted find gives 3.
        assertEquals(5, finished(0, 100_000).getRating());
        assertEquals(4, finished(1, 100_000).getRating());
        assertEquals(4, finished(0, 29_000).getRating());
        ObjectLevel hinted = levelOne();
        for (int i = 0; i < 3; i++) hinted.setFinded(i);
        hinted.setFinded(hinted.useHint());
        hinted.CalculateFinalScore();
        assertEquals(3, hinted.getRating());
    }
}
