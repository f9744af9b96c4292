/*
 * Checks that a ProgressRange taken from a listener spreads a fixed number of steps over a
 * sub-interval of the listener's progress. The test uses a Recorder that keeps every value and
 * text it receives.
 */
package hu.lorrevan.common.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProgressListenerTest {

    /** Records what it is told. */
    static class Recorder implements ProgressListener {
        /**
         * Both lists keep calls in arrival order, so the assertions check sequence as well as
         * content.
         */
        final List<Double> values = new ArrayList<>();
        final List<String> texts = new ArrayList<>();

        @Override
        public void update(double progress) {
            values.add(progress);
        }

        @Override
        public void updateText(String text) {
            texts.add(text);
        }

        @Override
        public boolean isCanceled() {
            return false;
        }
    }

    @Test
    void rangeMapsItsStepsOntoItsPartAndReachesItsEnd() {
        Recorder recorder = new Recorder();
        // Each of the 4 steps adds (0.6 - 0.2) / 4 = 0.1, giving 0.3, 0.4, 0.5, 0.6. The text is
        // reported once, and the tolerance 1e-9 covers floating-point sums.
        ProgressListener.ProgressRange range = recorder.range("Loading", 0.2, 0.6, 4);
        for (int i = 0; i < 4; i++) {
            range.step();
        }
        assertEquals(List.of("Loading"), recorder.texts);
        assertArrayEquals(new double[] {0.3, 0.4, 0.5, 0.6},
            recorder.values.stream().mapToDouble(Double::doubleValue).toArray(), 1e-9);
    }
}
