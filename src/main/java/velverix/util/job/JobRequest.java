package velverix.util.job;

import velverix.util.job.util.compat.JobExtras;

/**
 * A one-off (exact delay) or periodic run of the job with a given tag. build() assigns the job
 * id; schedule() hands the request to the platform scheduler through JobIntent.
 */
public final class JobRequest {

    private final String tag;
    private final long exactDelayMs;
    private final long intervalMs;
    private final long flexMs;
    private final JobExtras extras;
    private final int jobId;

    private JobRequest(Builder builder, int jobId) {
        this.tag = builder.tag;
        this.exactDelayMs = builder.exactDelayMs;
        this.intervalMs = builder.intervalMs;
        this.flexMs = builder.flexMs;
        this.extras = builder.extras;
        this.jobId = jobId;
    }

    public static final class Builder {
        private final String tag;
        private long exactDelayMs = 0;
        private long intervalMs = 0;
        private long flexMs = 0;
        private JobExtras extras = new JobExtras();

        public Builder(String tag) {
            this.tag = tag;
        }

        /**
         * Runs the job once, this many milliseconds from scheduling.
         */
        public Builder setExactDelay(long delayMs) {
            this.exactDelayMs = delayMs;
            this.intervalMs = 0;
            return this;
        }

        /**
         * Runs the job every intervalMs, within the last flexMs of each period.
         */
        public Builder setPeriodic(long intervalMs, long flexMs) {
            this.intervalMs = intervalMs;
            this.flexMs = flexMs;
            return this;
        }

        public Builder setExtras(JobExtras extras) {
            this.extras = extras != null ? extras : new JobExtras();
            return this;
        }

        public JobRequest build() {
            return new JobRequest(this, JobIntent.getInstance().nextJobId());
        }
    }

    public int getJobId() {
        return jobId;
    }

    public String getTag() {
        return tag;
    }

    /**
     * @return the job id
     */
    public int schedule() {
        return JobIntent.getInstance().schedule(this);
    }

    boolean isPeriodic() {
        return intervalMs > 0;
    }

    long getExactDelayMs() {
        return exactDelayMs;
    }

    long getIntervalMs() {
        return intervalMs;
    }

    long getFlexMs() {
        return flexMs;
    }

    JobExtras getExtras() {
        return extras;
    }
}
