package velverix.util.job;

import android.content.Context;

import velverix.util.job.util.compat.JobExtras;

/**
 * A unit of background work. JobCreator builds it from its tag when the scheduler runs it, and
 * onRunJob runs on a background thread.
 */
public abstract class Job {

    public enum Result {
        /** The job is done. */
        SUCCESS,
        /** The job failed and is not retried. */
        FAILURE,
        /** The job failed and the scheduler retries it after a back-off. */
        RESCHEDULE
    }

    /**
     * The id and extras of the request that started this run.
     */
    public static final class Params {
        private final int id;
        private final JobExtras extras;

        Params(int id, JobExtras extras) {
            this.id = id;
            this.extras = extras;
        }

        public int getId() {
            return id;
        }

        public JobExtras getExtras() {
            return extras;
        }

        @Override
        public String toString() {
            return "Params{id=" + id + ", extras=" + extras + "}";
        }
    }

    private Context context;

    protected abstract Result onRunJob(Params params);

    /**
     * The application context, set before onRunJob is called.
     */
    public final Context getContext() {
        return context;
    }

    final Result runJob(Context context, Params params) {
        this.context = context;
        try {
            return onRunJob(params);
        } catch (Exception e) {
            return Result.FAILURE;
        }
    }
}
