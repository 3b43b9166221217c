package velverix.analytics.job;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import velverix.context.counthandler.DataSyncReceiver;
import velverix.context.device.PrefsStore;
import velverix.context.device.SdkUtils;
import velverix.util.job.Job;
import velverix.util.job.JobIntent;
import velverix.util.job.JobRequest;
import velverix.util.job.util.compat.JobExtras;

/**
 * Background job run under the tag "job_sync_tag". SyncJobCreator maps that tag back to this
 * class.
 */
public class SyncJob extends Job {

    public static void scheduleExactJob(long triggerDelay) {
        try {
            JobExtras extras = new JobExtras();
            extras.putString("job", "exact");
            // One-off request, triggerDelay ms from now. The "exact" extra lets onRunJob log
            // which schedule started the run.
            JobRequest request = new JobRequest.Builder("job_sync_tag").setExactDelay(triggerDelay).setExtras(extras).build();
            request.schedule();
            int id = request.getJobId();
            SdkUtils.logDebug("Pulse : SyncJob : scheduleExactJob : " + id + " , forTime : " +triggerDelay);
        } catch (Exception e) {
        }
    }

    public static void schedulePeriodicJob(Context context) {
        try {
            // Reads the previously stored id first, before saveJobId below overwrites it with the
            // new one.
            SyncJob.cancelJob(context);
            JobExtras extras = new JobExtras();
            extras.putString("job", "periodic");
            // Period is 15 min (900000 ms) with a flex window of 5 min (300000 ms).
            JobRequest request = new JobRequest.Builder("job_sync_tag").setPeriodic(TimeUnit.MINUTES.toMillis(15),
                    TimeUnit.MINUTES.toMillis(5)).setExtras(extras).build();
            request.schedule();
            int id = request.getJobId();
            // Stored under "velverix-job", the same key cancelJob reads back.
            PrefsStore.saveJobId("velverix-job", id, context);
            SdkUtils.logDebug("Pulse : SyncJob : scheulePeriodicJob : " + id);
        } catch (Exception e) {
        }
    }

    public static void cancelJob(Context context) {
        try {
            int id = PrefsStore.loadJobId("velverix-job", context);
            JobIntent j = JobIntent.getInstance();
            int s = j.getState(id);
            j.cancel(id);

            SdkUtils.logDebug("Pulse : SyncJob : CancelJob : " + id + " , state : " + s);
        } catch (Exception e) {
        }
    }

    @Override
    protected Job.Result onRunJob(Job.Params params) {
        try {
            String job = params.getExtras().getString("job", "unknown");
            SdkUtils.logDebug("Pulse : SyncJob : onRunJob : start : "  + params.getId() + " , " + job +" , " + params.toString());
            DataSyncReceiver receiver = new DataSyncReceiver();
            // The receiver is called directly with a null Intent rather than through a broadcast.
            receiver.onReceive(getContext(), null);
            SdkUtils.logDebug("Pulse : SyncJob : onRunJob : end");
        } catch (Exception e) {
        }
        // Reports SUCCESS even when the sync throws, because every exception is swallowed above.
        return Result.SUCCESS;
    }
}
