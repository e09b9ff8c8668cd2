/*
 * Pins down how Utils.calculateScore(type, right answer, given answer, marks) scores each question
 * type: types 4 and 5 all or nothing, type 6 with half the marks taken off for a wrong answer,
 * type 14 with a share per right option, and types 9 to 13 always zero.
 */
package com.seldevel.register;

import com.seldevel.register.utils.Utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The rules Utils.calculateScore scores chapter answers by (codes "1".."4", several joined by "|"). */
public class ScoringTest extends AppTest {

    @Test
    public void singleAndMultipleChoiceScoreAllOrNothing() {
        assertEquals(1.5, Utils.calculateScore(4, "2", "2", 1.5), 0);
        assertEquals(0, Utils.calculateScore(4, "2", "3", 1.5), 0);
        assertEquals(2, Utils.calculateScore(5, "1|2|4", "1|2|4", 2), 0);
        assertEquals(0, Utils.calculateScore(5, "1|2|4", "1|2", 2), 0);
        // No answer at all, given as null, scores nothing instead of failing.
        assertEquals(0, Utils.calculateScore(5, "1|2|4", null, 2), 0);
    }

    @Test
    public void trueOrFalseTakesHalfTheMarksOffForAWrongAnswerAndNothingForNone() {
        assertEquals(1, Utils.calculateScore(6, "1", "1", 1), 0);
        // Half of 1 mark is taken off, giving -0.5, where the other types would give 0.
        assertEquals(-0.5, Utils.calculateScore(6, "1", "0", 1), 0);
        assertEquals(0, Utils.calculateScore(6, "1", "", 1), 0);
    }

    @Test
    public void indefiniteChoiceGivesEachRightOptionItsShareUnlessAWrongOneIsPicked() {
        assertEquals(2, Utils.calculateScore(14, "1|2|4", "1|2|4", 2), 0);
        // Three right options worth 2 marks make each worth 2/3; two of them give 4/3, which the
        // zero delta shows comes back rounded to two places as 1.33.
        assertEquals(1.33, Utils.calculateScore(14, "1|2|4", "1|4", 2), 0);
        assertEquals(0.67, Utils.calculateScore(14, "1|2|4", "2", 2), 0);
        // Picking option 3, which is not right, voids the share earned for option 1.
        assertEquals(0, Utils.calculateScore(14, "1|2|4", "1|3", 2), 0);
        assertEquals(0, Utils.calculateScore(14, "1|2|4", "", 2), 0);
    }

    @Test
    public void writtenAnswersScoreNothing() {
        for (int type = 9; type <= 13; type++) {
            assertEquals(0, Utils.calculateScore(type, "按资料逐项计算", "按资料逐项计算", 10), 0);
        }
    }
}
