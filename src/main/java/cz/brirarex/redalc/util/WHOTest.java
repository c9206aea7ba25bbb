/*
 * Sorts an amount into WHOTestRisk bands after integer division by 7, with lower thresholds for
 * women than for men.
 */
package cz.brirarex.redalc.util;

import cz.brirarex.redalc.backend.shared.dto.WHOTestRisk;

public final class WHOTest {

    /**
     * Private, so the class holds only static methods and is never instantiated.
     */
    private WHOTest() {
    }

    public static WHOTestRisk getRiskForMale(int amount) {
        // The amount is divided by 7 using integer division. For example, 195 becomes 27, which is
        // NONE for men.
        amount /= 7;

        if (amount < 28) {
            return WHOTestRisk.NONE;
        } else if (amount < 42) {
            return WHOTestRisk.MEDIUM;
        } else if (amount < 70) {
            return WHOTestRisk.HIGH;
        } else {
            return WHOTestRisk.VERY_HIGH;
        }
    }

    /**
     * For women the bands are below 14 NONE, below 28 MEDIUM, below 42 HIGH and otherwise
     * VERY_HIGH. For example, 195 becomes 27, which is MEDIUM here but NONE for men.
     */
    public static WHOTestRisk getRiskForFemale(int amount) {
        amount /= 7;

        if (amount < 14) {
            return WHOTestRisk.NONE;
        } else if (amount < 28) {
            return WHOTestRisk.MEDIUM;
        } else if (amount < 42) {
            return WHOTestRisk.HIGH;
        } else {
            return WHOTestRisk.VERY_HIGH;
        }
    }
}
