package velverix.util.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * The platform JobService behind JobIntent. It runs each job on its own thread and reports a
 * RESCHEDULE result back to the scheduler. Declared in the manifest with
 * android.permission.BIND_JOB_SERVICE.
 */
public class JobRunService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        final JobIntent engine = JobIntent.create(getApplicationContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Job.Result result = engine.run(params.getJobId(), params.getExtras());
                jobFinished(params, result == Job.Result.RESCHEDULE);
            }
        }, "velverix-job-" + params.getJobId()).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
