package com.elrorio.inet.transport.pacing;

import com.elrorio.util.TestLicense;
import com.elrorio.util.TimeSpan;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RoundTripEstimatorTest {

    @BeforeAll
    static void license() {
        TestLicense.grant();
    }

    @Test
    void countsRunsOfSlowAndFastSamples() {
        RoundTripEstimator estimator = warmedUp(1000000, 120, 100, 130, 110, 90);
        assertCounts(estimator, 0, 0);
        estimator.onSample(95);
        assertCounts(estimator, 0, 1);
        estimator.onSample(900000);
        assertCounts(estimator, 1, 0);
        estimator.onSample(900001);
        assertCounts(estimator, 2, 0);
        estimator.onSample(80);
        assertCounts(estimator, 0, 1);
        estimator.onSample(85);
        assertCounts(estimator, 0, 2);
    }

    // Slow means more than the average plus five times the average, held between 10 s and the ceiling.
    @Test
    void slowLimitIsHeldBetweenTenSecondsAndTheCeiling() {
        RoundTripEstimator floor = warmedUp(1000000, 100, 100, 100, 100, 100);
        floor.onSample(10100);
        assertCounts(floor, 0, 1);
        floor.onSample(10101);
        assertCounts(floor, 1, 0);

        RoundTripEstimator ceiling = warmedUp(12000, 5000, 5000, 5000, 5000, 5000);
        ceiling.onSample(17000);
        assertCounts(ceiling, 0, 1);
        ceiling.onSample(17001);
        assertCounts(ceiling, 1, 0);
    }

    private static RoundTripEstimator warmedUp(long ceiling, long... samples) {
        RoundTripEstimator estimator = new RoundTripEstimator(ceiling, TimeSpan.of(60));
        for (long sample : samples) {
            estimator.onSample(sample);
        }
        return estimator;
    }

    private static void assertCounts(RoundTripEstimator estimator, int slow, int fast) {
        assertEquals(slow, estimator.getSlowCount(), "slow");
        assertEquals(fast, estimator.getFastCount(), "fast");
    }
}
