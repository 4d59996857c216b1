/*
 * Exercises TimeLineCalculator, which after setMax reports how many axis points to draw, a
 * power-of-ten exponent, and the value at each point index. Together the cases fix a rule: points
 * sit at i × 10^factor from zero up to max, and factor is the smallest exponent that keeps the
 * count at 30 or below. Negative maxima must give no points, and very large maxima must neither
 * overflow nor exceed that limit.
 */
package mitaza.test.presentation.overview;

import junit.framework.TestCase;

import mitaza.presentation.overview.impl.TimeLineCalculator;

public class TimeLineCalculatorTest extends TestCase {

    TimeLineCalculator calculator;

    protected void setUp() throws Exception {
        // A fresh calculator per test; the loop tests below instead call setMax repeatedly on one
        // instance, so setMax must recompute everything rather than build on earlier values.
        calculator = new TimeLineCalculator();
    }

    public void testZero() {
        // when
        calculator.setMax(0);
        // then
        assertEquals(1, calculator.getNumberOfPoints());
        // With max 0 there is still one point, at value 0, and no scaling.
        assertEquals(0, calculator.getMultiplicationFactor());
    }
    
    public void testOne() {
        // when
        calculator.setMax(1);
        // then
        assertEquals(2, calculator.getNumberOfPoints());
        assertEquals(0, calculator.getMultiplicationFactor());
        assertEquals(1, calculator.pointNumber(1));
    }
    
    public void testMinimumNumberOfPoints() throws Exception {
        // when
        int max = 3;
        calculator.setMax(max);
        // then
        assertEquals(0, calculator.getMultiplicationFactor());
        assertEquals(4, calculator.getNumberOfPoints());
        assertEquals(0, calculator.pointNumber(0));
        assertEquals(1, calculator.pointNumber(1));
        assertEquals(2, calculator.pointNumber(2));
        assertEquals(3, calculator.pointNumber(3));
    }
    
    public void testMaximumNumberOfPoints() throws Exception {
        // when
        int max = 29;
        calculator.setMax(max);
        // then
        assertEquals(0, calculator.getMultiplicationFactor());
        assertEquals(30, calculator.getNumberOfPoints());
        assertEquals(0, calculator.pointNumber(0));
        assertEquals(29, calculator.pointNumber(29));
    }
    
    public void testTenTimesMinimumNumberOfPoints() {
        // when
        int max = 30;
        // 30 points at step 1 would need 31 points, so the factor rises to 1: 30 / 10 + 1 = 4
        // points, the last at 3 × 10 = 30.
        calculator.setMax(max);
        // then
        assertEquals(1, calculator.getMultiplicationFactor());
        assertEquals(4, calculator.getNumberOfPoints());
        assertEquals(0, calculator.pointNumber(0));
        assertEquals(max, calculator.pointNumber(3));
    }
    
    public void testTenTimesMaximumNumberOfPoints() {
        // when
        int max = 299;
        calculator.setMax(max);
        // then
        assertEquals(1, calculator.getMultiplicationFactor());
        assertEquals(30, calculator.getNumberOfPoints());
        assertEquals(0, calculator.pointNumber(0));
        // 299 / 10 = 29 gives 30 points; the last lies on a multiple of the step, 290, not on max
        // itself.
        assertEquals(290, calculator.pointNumber(29));
    }

    /**
     * An empty model spans from Long.MAX_VALUE to the current time, a large negative max. The
     * clock values are 10^9 ms (about 2^30) apart, so the low 32 bits of the span differ.
     */
    public void testNegativeMaxGivesNoPoints() {
        long[] maxima = {-1, 1300000000000L - Long.MAX_VALUE, 1301000000000L - Long.MAX_VALUE,
                1302000000000L - Long.MAX_VALUE, 1303000000000L - Long.MAX_VALUE};
        // One calculator handles every value in turn, so a count left over from a previous setMax
        // would also fail here.
        for (long max : maxima) {
            // when
            calculator.setMax(max);
            // then
            assertEquals("points for " + max, 0, calculator.getNumberOfPoints());
            assertEquals(0, calculator.getMultiplicationFactor());
        }
    }

    public void testWallClockSizedMax() {
        for (long max : new long[] {1300000000000L, Long.MAX_VALUE}) {
            // when
            calculator.setMax(max);
            // then
            int points = calculator.getNumberOfPoints();
            assertTrue("points for " + max + ": " + points, points > 0 && points <= 30);
            // Reading the last point checks that scaling by the factor stays within long range and
            // does not pass max.
            long last = calculator.pointNumber(points - 1);
            assertTrue("last point " + last, last >= 0 && last <= max);
        }
        // 1.3e12 needs a step of 10^11: 13 points, 0 to 1.2e12
        calculator.setMax(1300000000000L);
        // Exponent 10 would still need 131 points, so the exponent is 11.
        assertEquals(11, calculator.getMultiplicationFactor());
        assertEquals(1200000000000L, calculator.pointNumber(12));
    }

}
