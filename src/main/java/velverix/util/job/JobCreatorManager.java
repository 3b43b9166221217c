/*
 * Resolves a tag to a Job by asking registered JobCreator instances in the order they were added.
 */
package velverix.util.job;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import velverix.util.job.util.Logger;

class JobCreatorManager {

    private static final Logger logger = new Logger("JobCreatorHolder");
    /**
     * Copy-on-write, so creators added while createJob is looping do not disturb that loop.
     */
    private final List<JobCreator> creators;

    public JobCreatorManager() {
        creators = new CopyOnWriteArrayList<>();
    }

    /**
     * The first non-null result wins; the warning is logged only when no creator is registered,
     * and any exception from a creator makes this return null.
     */
    public Job createJob(String tag) {
        Job job = null;
        boolean found=false;
        try {
            for (JobCreator creator : creators) {
                found=true;
                job = creator.create(tag);
                if (job != null) {

                    break;
                }
            }

            if(!found) {
                logger.w("no JobCreator added");
            }
            return job;


        }
        catch (Exception ex)
        {
            return null;
        }



    }

    public void addCreator(JobCreator creator) {
        creators.add(creator);
    }

    public boolean isEmpty() {
        return creators.isEmpty();
    }
}
