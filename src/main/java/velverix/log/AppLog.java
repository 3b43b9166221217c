package velverix.log;

import java.util.Date;
import java.util.Vector;

/**
 * Uses a LogSink to write log messages, falling back to System.out
 * when no sink is set.
 * 
 */
public class AppLog 
{
	private static LogSink sink     = null;
	private static int level 		= 1;
	private static long lastFlushTime = -1;
	private static int bufferSize   = 1024; // 1K
	private static Vector buffer    = null;
	private static int writeIndex   = 0;
	private static int readIndex    = 0;
	private static boolean useBuffer= true;
	private static int bufferLimit  = 3;
	private static boolean locked   = false;
	
	private static AppLog instance = null;
	
	/**
	 * Replays the ring from readIndex to writeIndex at level 0, which passes any level of zero or
	 * more, and then counts the ring as empty.
	 */
	private static void flushBuffer() {
		int index = readIndex;
		
		if (index != writeIndex) {
			print(0, "[Error Context]", new StringBuffer("==================================================").toString());
		}
		
		while (index != writeIndex) {
			/*
			 * two cases...
			 */
			
			if (index == bufferSize) {
				// The index wraps before the read, so slot bufferSize is never read.
				index = 0;
			}
			
			print(0, "[Error Context]", (String)buffer.elementAt(index));
			
			/*
			 * increment index...
			 */
			
			index++;
		}
		
		if (readIndex != writeIndex) {
			print(0, "[Error Context]", new StringBuffer("==================================================").toString());			
		}
		
		/*
		 * null out...
		 */
		
		readIndex = 0;
		writeIndex = 0;
	}
	
	public static void setLevel(int l) {
		// While locked is true, level changes are ignored; init clears the flag.
		if (!locked) {
			AppLog.level = l;
			
			if (sink != null) {
				sink.setLevel(l);
			}
		}
	}
	
	private static synchronized void log(int l,String tag, String msg) {
		if (AppLog.useBuffer) {
			try {
				buffer(l,tag,msg);
			}
			
			catch (Exception e) {
				
			}
		}
		
		/*
		 * log message...
		 */
		
		try {
			print(l,tag,msg);
		}
		
		catch (Exception e) {
		}
	}
	
	/**
	 * Logs an informational message
	 * @param to - the message to log
	 */

	public static void info(String to) {
		log(1,"INFO",to);
	}

	/**
	 * Initializes the logging system.
	 *
	 */
    public static void init(LogSink s,int level) {
    	AppLog.sink = s;
    	// s must be non-null because open() is called on it directly. Buffering is switched off
    	// here, so after init messages go straight to print.
    	s.open();
    	AppLog.buffer = new Vector(AppLog.bufferSize);
    	AppLog.readIndex = 0;
    	AppLog.writeIndex = 0;
    	AppLog.useBuffer = false;
    	AppLog.locked= false;
    		
   		/*
   		 * set log level...
   		 */
    		
   		setLevel(level);
    }

	private static void print(int l,String tag,String m) {
		/*
		 * check against current log level...
		 */
		
		if (AppLog.level >= l) {
			try {
				/*
				 * We use the sink directly as intermediary...
				 */
				
				if (AppLog.sink != null) {
					AppLog.sink.log(tag,m);
				}

				/*
				 * Fall back to console when there is no sink...
				 */

				else {
					Date d = null;
					
					
					d = new Date();
					System.out.print(d.toString());
					System.out.print(" [" + tag + "] ");
					System.out.println(m);
				}
			}

			catch (Exception ex) {
				
			}
		}
	}
	
	private static void buffer(int l,String tag,String m) {
		int currSize = 0;
		
		/*
		 * no buffer, don't bother...
		 */
		
		if (AppLog.buffer == null) {
			return;
		}
		
		/*
		 * only buffer at certain level or below...
		 */
		
		if (level >= AppLog.bufferLimit) {
			return;
		}		
		
		/*
		 * buffer here...
		 */
		
		if (l == 0) {
			/*
			 * level 0 flushes the buffered messages...
			 */
			
			flushBuffer();
		}
		
		else {
			currSize = AppLog.buffer.size();
			
			if (AppLog.writeIndex >= currSize) {
				AppLog.buffer.addElement(m);			
			}
			
			else {
				AppLog.buffer.setElementAt(m, AppLog.writeIndex);
			}	

			/*
			 * increase writeIndex
			 */

			AppLog.writeIndex++;

			/*
			 * null writeIndex & reset if needed...
			 */

			if (AppLog.writeIndex == bufferSize) {
				AppLog.writeIndex = 0;
			}

			/*
			 * propagate readIndex forward if needed...
			 */

			if (AppLog.writeIndex == AppLog.readIndex) {
				AppLog.readIndex++;
			}

			/*
			 * reset readIndex if needed...
			 */

			if (AppLog.readIndex == bufferSize) {
				AppLog.readIndex = 0;
			}
		}		
	}
}
