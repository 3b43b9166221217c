package velverix.util.job;

import java.util.concurrent.TimeUnit;

import velverix.util.job.util.Logger;

/**
 * Base class for jobs with a daily interval.
 */
public abstract class DailyJob extends Job {

    private static final Logger logger = new Logger("DailyJob");
    /**
     * One day is 86,400,000 milliseconds.
     */
    private static final long intervalMillis = TimeUnit.DAYS.toMillis(1);
}
