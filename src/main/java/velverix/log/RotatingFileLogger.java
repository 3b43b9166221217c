package velverix.log;

import java.io.OutputStream;
import java.util.Date;

/**
 * A LogSink that writes the log into a file (named according 
 * to constructor arguments).
 * 
 * File is limited in size; when it grows past the limit it is moved
 * to a single backup file and a new file is started.
 */
public class RotatingFileLogger implements LogSink {
	private LogFile file;
	private String baseName = "allsynclog.txt";
	private String baseDirUrl = "file:///root1/";
	private String currentDirUrl = "file:///root1/";
	private String currentPath = "file:///root1/synclog.txt";
	private String fileName = "synclog.txt";
	private String backupSuffix = ".sav.txt";
	private long maxSize     = 512 * 1024;
	private boolean enabled  = false;
	private Object lock = new Object();
	
	private OutputStream stream;
	
	public RotatingFileLogger(String baseDirUrl,String fileName) {
		/*
		 * save base data
		 */
		
		if (baseDirUrl!= null && fileName != null) {
			// A directory ending in a slash is used as is; otherwise one is added, so baseDirUrl
			// always ends with a slash. If either argument is null, all the defaults stay.
			if (baseDirUrl.endsWith("/")) {
				this.currentPath = new StringBuilder(baseDirUrl).append(fileName).toString();
			}
			
			else {
				this.currentPath = new StringBuilder(baseDirUrl).append("/").append(fileName).toString(); 
				baseDirUrl = new StringBuilder(baseDirUrl).append("/").toString();
			}
			this.baseDirUrl = baseDirUrl;
			this.fileName   = fileName;
			this.currentDirUrl = this.baseDirUrl;
		}
		
		/*
		 * no stream...
		 */
		
		this.stream = null;
	}
	
	/**
	 * Opens the writer... 
	 */

	@Override
	public void open()	{
		/*
		 * open file for logging...
		 */

		synchronized(lock) {
			try {
				this.file   = new LogFile(currentPath);
				this.stream = this.file.open(true);
			}

			catch (Exception e) {
				/*
				 * we can't do much here...
				 */
			}
		}
	}

	@Override
	public void setLevel(int l) {

	}
	
	public void setMaxSize(long s) {
		/*
		 * validation...
		 */
		
		if (s > 1024) {
			this.maxSize = s;
		}
	}
	
	@Override
	public void log(String level,String msg) {
		/*
		 * create proper logging statement...
		 */
		
		String m = "";
		String dt = "";
		Date d = null;
		
		synchronized(lock) {
			try {
				/*
				 * require stream...
				 */
				
				if (this.stream == null) {
					// Until open() succeeds the stream is null, and messages are silently dropped.
					return;
				}
				
				/*
				 * prepare other attributes...
				 */
				
				d = new Date();

				dt = d.toString();

				m = new StringBuffer(dt).append(" [").append(level).append("] ").append(msg).append("\r\n").toString();

				/*
				 * print...
				 */
				this.stream.write(m.toString().getBytes());
				this.stream.flush();
				
				/*
				 * check if it's time for log rotation...
				 */
				
				/*
				 * log rotation...
				 */
				
				if (this.file.size() > this.maxSize) {
					try {
						String savFile = new StringBuilder(this.currentPath).append(this.backupSuffix).toString();
						LogFile f = new LogFile(savFile);
						
						if (f.exists()) {
							f.delete();
						}
						
						this.file.backupTo(savFile);
						this.file.close();
						// open() takes the same lock this thread already holds. Java monitors are
						// reentrant, so this does not block.
						this.open();
					}
					
					catch (Exception ex) {
						/*
						 * oh well...
						 */
					}
				}
				
			}

			catch (Exception e) {
				/*
				 * we can't do much here...
				 */

				try {
					// After a failed write the file is closed and reopened, so the next message
					// gets a fresh stream.
					this.file.close();
				}

				catch (Exception ex) {

				}

				finally {
					this.open();
				}
			}
		}
	}
	
	/**
	 * Stores whether the log is turned on; the flag is not read by this class.
	 */
	
	public void setEnabled(boolean e) {
		this.enabled = e;
	}
}
