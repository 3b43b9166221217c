package velverix.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A LogSink that hands every call on to each added sink, in the order they were added.
 */
public class LogManager implements LogSink {

    private final List<LogSink> sinks = new CopyOnWriteArrayList<LogSink>();

    public LogManager() {
    }

    public void addLogger(LogSink sink) {
        if (sink != null) {
            sinks.add(sink);
        }
    }

    @Override
    public void setLevel(int level) {
        for (LogSink sink : sinks) {
            sink.setLevel(level);
        }
    }

    @Override
    public void open() {
        for (LogSink sink : sinks) {
            sink.open();
        }
    }

    @Override
    public void log(String level, String msg) {
        for (LogSink sink : sinks) {
            try {
                sink.log(level, msg);
            } catch (Exception e) {
                // one failing sink does not stop the others
            }
        }
    }
}
