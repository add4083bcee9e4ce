/*
 * PatternLayout subclass that wraps each formatted event in a div with an inline colour chosen by
 * the event's level. The text inside the div comes from the pattern, applied by super.format.
 */
package ky.mindshare.ui.log;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

public class HTMLPatternLayout extends PatternLayout {
	
	private static final String
		DEBUG = "<div style=\"color: #009f00\">",
		INFO = "<div style=\"color: #0000ff\">",
		WARN = "<div style=\"color: #400000\">",
		ERROR = "<div style=\"color: #ff7f00\">",
		FATAL = "<div style=\"color: #ff0000\">",
		CLOSE = "</div>"
	;
	
	public HTMLPatternLayout () {
		super();
	}
	
	public HTMLPatternLayout (String s) {
		super(s);
	}
	
	public void activateOptions () { }
	
	public String format (LoggingEvent e) {
		StringBuffer buffer = new StringBuffer();
		
		int level = e.getLevel().toInt();
		
		// A level outside these five, such as TRACE, gets no opening div, though CLOSE is still
		// appended below.
		switch (level) {
			
			case Level.DEBUG_INT:
				buffer.append(DEBUG);
				break;
			case Level.INFO_INT:
				buffer.append(INFO);
				break;
			case Level.WARN_INT:
				buffer.append(WARN);
				break;
			case Level.ERROR_INT:
				buffer.append(ERROR);
				break;
			case Level.FATAL_INT:
				buffer.append(FATAL);
				break;
		}
		
		buffer.append(super.format(e));
		buffer.append(CLOSE);
		
		return buffer.toString();
	}
	
	/**
	 * Returning false tells appenders that check this flag that the layout handles the event's
	 * throwable, so they do not write the stack trace themselves.
	 */
	public boolean ignoresThrowable () {
		return false;
	}
	
}
