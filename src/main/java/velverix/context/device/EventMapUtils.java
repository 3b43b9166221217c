package velverix.context.device;

import java.util.HashMap;
import java.util.Map;

/**
 * Cleans event segmentation maps before they are tracked.
 */
public class EventMapUtils {

    /**
     * Returns a copy without null or blank keys and without null values; keys are trimmed. A null
     * map gives null.
     */
    public static <T> Map<String, T> sanitize(Map<String, T> map) {
        if (map == null) {
            return null;
        }
        Map<String, T> result = new HashMap<String, T>();
        for (Map.Entry<String, T> entry : map.entrySet()) {
            String key = entry.getKey();
            if (key == null || key.trim().length() == 0 || entry.getValue() == null) {
                continue;
            }
            result.put(key.trim(), entry.getValue());
        }
        return result;
    }
}
