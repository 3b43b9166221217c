package velverix.util.job;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Creates a new instance of a {@link Job} by a tag.
 */
public interface JobCreator {

    /**
     * Create a new instance of a {@link Job} by tag.
     *
     * @param tag The tag of the job as used when creating the request.
     * @return a new instance of the Job or null if the tag isn't known.
     */
    Job create(String tag);

    /**
     * BroadcastReceiver base; derive this class and override handle().
     */
     abstract class JobReceiver extends BroadcastReceiver {

        /**
         * JobReceiver stays abstract, so subclasses must implement both onReceive and handle.
         */
        protected abstract void handle(Context context, JobIntent intent);
    }
}
