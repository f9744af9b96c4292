package hu.lorrevan.common.base;

import java.util.concurrent.atomic.AtomicInteger;

public interface ProgressListener {
    /**
     * Ignores all updates and never reports cancellation.
     */
    ProgressListener NO_OP = new ProgressListener() {
        @Override
        public void update(double progress) {}

        @Override
        public void updateText(String text) {}

        @Override
        public boolean isCanceled() {
            return false;
        }
    };

    void update(double progress); // 0...1

    void updateText(String text);

    boolean isCanceled();

    default ProgressRange range(String text, double fromRatio, double toRatio, int steps)
    {
        return new ProgressRange(this, text, fromRatio, toRatio, steps);
    }

    /**
     * Maps a fixed number of steps onto the part [fromRatio, toRatio] of the overall 0..1
     * progress.
     */
    class ProgressRange {
        private final ProgressListener progressListener;
        private final double sizeRec;
        private final double fromRatio;
        /**
         * incrementAndGet gives each step() call a distinct index even across threads. The update
         * calls themselves may still arrive out of order.
         */
        private final AtomicInteger progress = new AtomicInteger();

        private ProgressRange(
                ProgressListener progressListener,
                String text,
                double fromRatio,
                double toRatio,
                int steps
        ) {
            this.progressListener = progressListener;
            progressListener.updateText(text);
            // Example: 0.2 to 0.6 in 4 steps gives 0.1 per step.
            this.sizeRec = (toRatio - fromRatio) / steps;
            this.fromRatio = fromRatio;
        }

        public void step() {
            // Counts the step before reporting. With 0.2 to 0.6 in 4 steps the calls report 0.3,
            // 0.4, 0.5 and 0.6, so the last step reaches toRatio.
            progressListener.update(fromRatio + progress.incrementAndGet() * sizeRec);
        }
    }
}
