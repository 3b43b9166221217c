package velverix.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A log file given by a plain path or a "file://" URL.
 */
public class LogFile {

    private final File file;
    private OutputStream stream = null;

    public LogFile(String path) {
        this.file = new File(toPath(path));
    }

    private static String toPath(String path) {
        return path.startsWith("file://") ? path.substring("file://".length()) : path;
    }

    public OutputStream open(boolean append) throws IOException {
        stream = new FileOutputStream(file, append);
        return stream;
    }

    public long size() {
        return file.length();
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean delete() {
        return file.delete();
    }

    /**
     * Moves the file's content to the given path; the next open starts an empty file.
     */
    public boolean backupTo(String path) {
        return file.renameTo(new File(toPath(path)));
    }

    public void close() throws IOException {
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }
}
