package velverix.analytics.job;

import velverix.util.job.Job;
import velverix.util.job.JobCreator;

public class SyncJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        try {
            // Only "job_sync_tag" yields a job. Any other tag gives null, and so does a null tag,
            // because the switch throws and the catch returns null.
            switch (tag) {
                case "job_sync_tag":
                    return new SyncJob();
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
