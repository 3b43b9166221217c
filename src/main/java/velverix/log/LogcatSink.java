/*
 * Sends each log line to Android logcat under the constructor's tag, prefixed with the current
 * date, and maps the level string to a logcat priority.
 */
package velverix.log;

import android.util.Log;

import java.util.Date;

/**
 * A LogSink that directs log messages to the Android logcat facility.
 */
public class LogcatSink implements LogSink {

	@SuppressWarnings("unused")
	private String tag;
	
	public LogcatSink (String tag) {
		this.tag = tag;
	}
	
	@Override
	public void setLevel(int l) {

	}
	
	@Override
	public void open () {		
	}
		
	@Override
	public void log(String level, String msg) {
		/*
		 * create proper logging statement...
		 */
		
		String m = "";
		String dt = "";
		Date d = null;
		
		d = new Date();
		
		dt = d.toString();
		
		m = new StringBuffer(dt).append(" ").append(msg).toString();

		// Only ERROR, INFO and DEBUG are matched, case-sensitively. Any other string, such as
		// AppLog's [Error Context] tag, goes to verbose.
		if (level.equals("ERROR")) {
			Log.e(tag,m);
		}

		else if (level.equals("INFO")) {
			Log.i(tag,m);			
		}

		else if (level.equals("DEBUG")) {
			Log.d(tag,m);			
		}

		else
		{
			Log.v(tag,m);
		}
	}
}
