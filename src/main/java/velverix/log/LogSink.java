package velverix.log;

/**
 * A destination for log messages.
 */
public interface LogSink {

    void setLevel(int level);

    void open();

    void log(String level, String msg);
}
