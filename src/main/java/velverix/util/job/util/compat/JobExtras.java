/*
 * Wraps a String-to-String map; the bundle constructor reads a PersistableBundle in and
 * toPersistableBundle writes one out, so extras round-trip through the platform scheduler.
 */
package velverix.util.job.util.compat;

import android.os.PersistableBundle;

import java.util.HashMap;
import java.util.Map;

/**
 * String extras of a job. They travel to the platform scheduler as a PersistableBundle.
 */
public class JobExtras {

    private final Map<String, String> values = new HashMap<String, String>();

    public JobExtras() {
    }

    /**
     * Takes every String value of the bundle.
     */
    public JobExtras(PersistableBundle bundle) {
        // A null bundle gives empty extras.
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Values of other types, such as an int, are dropped.
                if (value instanceof String) {
                    values.put(key, (String) value);
                }
            }
        }
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        String value = values.get(key);
        // A key stored with a null value also yields defaultValue.
        return value != null ? value : defaultValue;
    }

    public PersistableBundle toPersistableBundle() {
        PersistableBundle bundle = new PersistableBundle();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
