/*
 * Tracks round-trip time samples in a small sorted window and classifies each new sample as slow
 * or fast against the average plus the timeout. onSample passes each sample to the current
 * EstimatorState, which can reach addSample or update through the static collectSample and
 * applySample entries. addSample gathers samples until five are held, then fixes the average and
 * timeout and switches the state to STEADY. update may replace the first sorted sample with a
 * lower one, drops expired samples, and bumps the slow or fast run counter.
 */
package com.elrorio.inet.transport.pacing;

import com.elrorio.util.TimeSpan;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RoundTripEstimator {

    private static final int MAX_SAMPLES = 5;
    private static final long MIN_TIMEOUT = 10000;

    private static final String[] MESSAGES = {
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    private final long ceiling;
    private final TimeSpan sampleLifetime;
    private final List<Sample> samples;
    private EstimatorState state;
    private long average;
    private long timeout;
    private int slowCount;
    private int fastCount;

    public RoundTripEstimator(long ceiling, TimeSpan sampleLifetime) {
        this.ceiling = ceiling;
        this.sampleLifetime = sampleLifetime;
        samples = new LinkedList<Sample>();
        state = EstimatorState.WARMUP;
    }

    /**
     * The outcome depends on the current state, which addSample can change from WARMUP to STEADY.
     */
    public void onSample(long time) {
        state.handle(this, time);
    }

    public int getSlowCount() {
        return slowCount;
    }

    public int getFastCount() {
        return fastCount;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(MESSAGES[6]).append(ceiling);
        sb.append(MESSAGES[1]).append(sampleLifetime);
        sb.append(MESSAGES[5]).append(samples);
        sb.append(MESSAGES[0]).append(state);
        sb.append(MESSAGES[4]).append(average);
        sb.append(MESSAGES[7]).append(timeout);
        sb.append(MESSAGES[3]).append(slowCount);
        sb.append(MESSAGES[2]).append(fastCount);
        sb.append('}');
        return sb.toString();
    }

    private void addSample(long time) {
        samples.add(new Sample(time));
        Collections.sort(samples);

        // The timeout is derived only here, when the window first fills; later updates recompute
        // the average but leave the timeout as it was.
        if (hasFullWindow()) {
            recomputeAverage();
            recomputeTimeout();
            state = EstimatorState.STEADY;
        }
    }

    private void update(long time) {
        adjustWindow(time);
        pruneSamples();
        checkOverflow(time);
    }

    private boolean hasFullWindow() {
        return samples.size() == MAX_SAMPLES;
    }

    private void adjustWindow(long time) {
        // After sorting, index 0 holds the first sample. A new time below it is taken only if it
        // is also under average plus timeout.
        if (time < samples.get(0).value) {
            if (time < average + timeout) {
                samples.remove(0);
                samples.add(new Sample(time));

                Collections.sort(samples);
                recomputeAverage();
            }
        }
    }

    private void pruneSamples() {
        // Iterates over a copy so samples can be removed without breaking the loop.
        for (Sample sample : new LinkedList<Sample>(samples)) {
            if (sample.isExpired(sampleLifetime)) {
                // At least one sample is always kept, so adjustWindow can read index 0 and
                // recomputeAverage never divides by zero.
                if (samples.size() > 1) {
                    samples.remove(sample);
                }
            }
        }
    }

    private void checkOverflow(long time) {
        // Resetting the opposite counter makes each counter the length of the current run, e.g.
        // slow, slow, fast leaves slowCount 0 and fastCount 1.
        if (time > average + timeout) {
            onSlowSample();
        } else {
            onFastSample();
        }
    }

    private void onSlowSample() {
        ++slowCount;
        fastCount = 0;
    }

    private void onFastSample() {
        ++fastCount;
        slowCount = 0;
    }

    private void recomputeAverage() {
        long sum = 0;
        long count = 0;
        for (Sample sample : samples) {
            sum += sample.value;
            ++count;
        }

        average = sum / count;
    }

    private void recomputeTimeout() {
        // Five times the average, capped at ceiling and floored at MIN_TIMEOUT. With a ceiling of
        // 30000: an average of 1000 gives 10000, 4000 gives 20000, and 8000 gives 30000.
        timeout = Math.max(Math.min(average * 5, ceiling), MIN_TIMEOUT);
    }

    // Entry points for the estimator states, which cannot reach the private methods
    static void collectSample(RoundTripEstimator estimator, long time) {
        estimator.addSample(time);
    }

    static void applySample(RoundTripEstimator estimator, long time) {
        estimator.update(time);
    }

    // Decodes an entry of the obfuscated message table
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        // Each character is XORed with one of five keys chosen by its index modulo 5, and the
        // result is interned.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
