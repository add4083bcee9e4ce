/*
 * Saves the log pane's HTML to a new, timestamped file in the configured app.dir directory. Save
 * clicks are caught in actionPerformed, and the write is passed as a Runnable to execute,
 * inherited from WorkQueue, which is constructed with 1.
 */
package ky.mindshare.ui.log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

import ky.mindshare.config.Config;
import ky.mindshare.config.GlobalConfig;
import ky.mindshare.util.WorkQueue;

import org.swixml.SwingEngine;

public class LogController extends WorkQueue implements ActionListener {

	private JButton bSaveLog;
	private JTextPane logTextArea;
	
	public LogController(SwingEngine engine) {
		super(1);
		
		Map idMap = engine.getIdMap();
		
		bSaveLog = (JButton) idMap.get("bSaveLog");
		bSaveLog.addActionListener(this);
		
		logTextArea = (JTextPane) idMap.get("logTextArea");
	}
	
	private void saveLogToFile () {
		String filenamePrefix = "log ";
		// The name is "log ", then weekday, month, day of month and hour.minute.second in the
		// default locale, then ".html". With one-second resolution, two saves in the same second
		// produce the same name.
		SimpleDateFormat df = new SimpleDateFormat("EEE, MMM d, HH.mm.ss");
		String filenameSuffix = df.format(new Date(System.currentTimeMillis()));
		String extension = ".html";
		
		String filename = filenamePrefix + filenameSuffix + extension;
		
		Config config = GlobalConfig.getInstance();
		File file = new File(config.get("app.dir"), filename);
		BufferedWriter bw = null;
		try {
			// createNewFile returns true only when the file did not already exist. If it exists,
			// nothing is written and no message is shown.
			if (file.createNewFile()) {
				bw = new BufferedWriter(new FileWriter(file));
				Document doc = logTextArea.getDocument();
				// The cast needs the pane's editor kit to be an HTMLEditorKit, as
				// HTMLDocumentAppender.setTextPane installs.
				HTMLEditorKit kit = (HTMLEditorKit) logTextArea.getEditorKit();
				try {
					kit.write(bw, doc, 0, doc.getLength());
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// bw stays null when no file was created or the writer failed to open. Closing also
			// flushes the buffered output.
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
		
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		// Only the command string "saveLog" starts a save; any other command is ignored.
		if (action.equals("saveLog")) {
			execute(new Runnable() {
				public void run() {
					saveLogToFile();
				}
			});
		}
	}
	
}
