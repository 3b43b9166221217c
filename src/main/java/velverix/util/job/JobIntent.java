/*
 * JobRequest.build draws an id from nextJobId, and schedule turns the request into a JobInfo for
 * JobRunService whose extras carry the job's tag. When the platform starts that service, run asks
 * the creators for a Job by the tag and runs it while its id sits in the running set. getState
 * combines that set with the platform's pending list, and cancel goes straight to the platform
 * scheduler.
 */
package velverix.util.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import velverix.context.device.PrefsStore;
import velverix.util.job.util.Logger;
import velverix.util.job.util.compat.JobExtras;

/**
 * The job engine: keeps the JobCreators, schedules requests with Android's JobScheduler and runs
 * the matching Job when JobRunService is started for it. create(Context) must run once per
 * process (Application.onCreate) before getInstance().
 */
public final class JobIntent {

    public static final int STATE_NONE = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_RUNNING = 2;

    /**
     * schedule writes the tag into the bundle after the request's own extras, so a request extra
     * under this key is replaced by the tag.
     */
    static final String EXTRA_TAG = "velverix_job_tag";

    private static final Logger logger = new Logger("JobIntent");
    private static JobIntent instance = null;

    private final Context context;
    private final JobCreatorManager creators = new JobCreatorManager();
    /**
     * A concurrent set because each job runs on its own thread; an id is in it only between run's
     * add and its finally.
     */
    private final Set<Integer> running = new CopyOnWriteArraySet<Integer>();

    private JobIntent(Context context) {
        this.context = context;
    }

    public static synchronized JobIntent create(Context context) {
        // Later calls return the first instance and ignore their context.
        if (instance == null) {
            instance = new JobIntent(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized JobIntent getInstance() {
        if (instance == null) {
            throw new IllegalStateException("JobIntent.create(Context) was not called");
        }
        return instance;
    }

    public void addJobCreator(JobCreator creator) {
        creators.addCreator(creator);
    }

    /**
     * Ids count up from 1 across runs of the process, so a stored id keeps naming its request.
     */
    synchronized int nextJobId() {
        int id = PrefsStore.getInt("jobIdCounter", context);
        // A stored value below 1 becomes 1; with 5 stored the method returns 5 and stores 6. The
        // method lock stops two builds in this process from getting the same id.
        if (id < 1) {
            id = 1;
        }
        PrefsStore.putInt("jobIdCounter", id + 1, context);
        return id;
    }

    int schedule(JobRequest request) {
        PersistableBundle extras = request.getExtras().toPersistableBundle();
        extras.putString(EXTRA_TAG, request.getTag());
        JobInfo.Builder builder = new JobInfo.Builder(request.getJobId(),
                new ComponentName(context, JobRunService.class)).setExtras(extras);
        if (request.isPeriodic()) {
            // The flex window needs API 24; below that flexMs is dropped and only the interval is
            // used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setPeriodic(request.getIntervalMs(), request.getFlexMs());
            } else {
                builder.setPeriodic(request.getIntervalMs());
            }
        } else {
            // Latency and deadline are the same value, so a one-off job is due at exactly that
            // delay; a delay of 0 makes it due at once.
            builder.setMinimumLatency(request.getExactDelayMs());
            builder.setOverrideDeadline(request.getExactDelayMs());
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A rejected request is only logged, and its id is still returned to the caller.
        if (scheduler.schedule(builder.build()) != JobScheduler.RESULT_SUCCESS) {
            logger.w("scheduling failed for job " + request.getJobId() + " (" + request.getTag() + ")");
        }
        return request.getJobId();
    }

    /**
     * @return STATE_RUNNING while the job runs, STATE_PENDING while the scheduler holds it,
     * STATE_NONE otherwise
     */
    public int getState(int jobId) {
        // The running set is checked first, so a job that is running and still listed by the
        // scheduler reports STATE_RUNNING.
        if (running.contains(jobId)) {
            return STATE_RUNNING;
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo info : scheduler.getAllPendingJobs()) {
            if (info.getId() == jobId) {
                return STATE_PENDING;
            }
        }
        return STATE_NONE;
    }

    public void cancel(int jobId) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(jobId);
    }

    /**
     * Builds the job for the tag in the extras and runs it on the calling thread. An unknown tag
     * gives FAILURE.
     */
    Job.Result run(int jobId, PersistableBundle extras) {
        Job job = creators.createJob(extras != null ? extras.getString(EXTRA_TAG) : null);
        // A null bundle or a missing tag reaches createJob as null; when no job comes back the id
        // never enters the running set.
        if (job == null) {
            logger.w("no job for id " + jobId);
            return Job.Result.FAILURE;
        }
        running.add(jobId);
        try {
            return job.runJob(context, new Job.Params(jobId, new JobExtras(extras)));
        } finally {
            running.remove(jobId);
        }
    }
}
