/*
 * WARMUP passes each sample time to RoundTripEstimator.collectSample and STEADY passes it to
 * applySample; the state the estimator holds decides which one runs.
 */
package com.elrorio.inet.transport.pacing;

/**
 * What the estimator does with a sample: gather the first ones, then check each against the estimate.
 */
enum EstimatorState {

    WARMUP {
        void handle(RoundTripEstimator estimator, long time) {
            RoundTripEstimator.collectSample(estimator, time);
        }
    },
    STEADY {
        void handle(RoundTripEstimator estimator, long time) {
            RoundTripEstimator.applySample(estimator, time);
        }
    };

    abstract void handle(RoundTripEstimator estimator, long time);
}
