/*
 * Shows all root-logger output in the "logTextArea" pane. It builds an HTMLDocumentAppender with
 * an HTMLPatternLayout and a DEBUG threshold, attaches it to the pane, and adds it to the root
 * logger so events from descendant loggers reach it.
 */
package ky.mindshare.ui.log;

import java.util.Map;

import javax.swing.JTextPane;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.swixml.SwingEngine;

public class TextAreaLogHandler {
	
	private JTextPane out = null;
	
	public TextAreaLogHandler (SwingEngine engine) {
		
		Map idMap = engine.getIdMap();
		
		out = (JTextPane)idMap.get("logTextArea");
	
		HTMLDocumentAppender appender = new HTMLDocumentAppender();
		HTMLPatternLayout layout = new HTMLPatternLayout(
			"&lt;%-5p %c{1}.%M(%L)&gt; %m"
		);
		appender.setLayout(layout);
		appender.setThreshold(Priority.DEBUG);
		appender.setTextPane(out);
		Logger.getRootLogger().addAppender(appender);
		
	}
}
