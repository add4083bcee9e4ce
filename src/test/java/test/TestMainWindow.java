/*
 * Starts the program through MindshareBootstrap.main, as a user would. First it writes a
 * mindshare.jar whose manifest carries a version, and a config.cfg. It then checks the main
 * window's title, width and log text, the file table renderer's icons, and that the Save Log
 * button writes a log file. find walks the window's component tree to reach the log pane and the
 * button.
 */
package test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import junit.framework.TestCase;

import ky.mindshare.MindshareBootstrap;
import ky.mindshare.core.MetaFolder;
import ky.mindshare.core.MindshareURI;
import ky.mindshare.core.UTF8UniqueId;
import ky.mindshare.ui.groupshare.FileTableCellRenderer;
import ky.mindshare.ui.Fusebox;

import org.swixml.SwingEngine;

/** Starts the program as a user does, from a folder holding its skin and mindshare.jar. */
public class TestMainWindow extends TestCase
{
	public void testStartShowsTheWindowAndSavesTheLog() throws Exception
	{
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		Attributes common = new Attributes();
		common.put(Attributes.Name.IMPLEMENTATION_VERSION, "7.5");
		// The version 7.5 under the common manifest entry is what the title must show.
		manifest.getEntries().put("common", common);
		new JarOutputStream(new FileOutputStream("mindshare.jar"), manifest).close();
		Properties config = new Properties();
		// Autoconnect is off for this start, and the width of 640 must reach the window.
		config.setProperty("app.autoconnect", "false");
		config.setProperty("window.width", "640");
		config.store(new FileOutputStream("config.cfg"), null);

		MindshareBootstrap.main(new String[0]);

		// every controller found its components
		assertNotNull(Fusebox.jxtaActivityController);
		// The first frame is taken to be the main window.
		Frame window = Frame.getFrames()[0];
		assertEquals("mindshare (7.5)", window.getTitle());
		assertEquals(640, window.getWidth());
		final JTextPane log = (JTextPane) find(window, JTextPane.class, null);
		assertTrue(log.getText().contains("Rally Group Advertisement found"));

		// the file table's renderer draws a folder's icon in the name column only
		TableCellRenderer renderer = new FileTableCellRenderer(new SwingEngine());
		// One row: a folder in the Name column, nulls in the unnamed columns, and Longs for size
		// and date.
		JTable files = new JTable(new Object[][] { { new MetaFolder(new MindshareURI(new UTF8UniqueId(), "/docs/")),
				null, Long.valueOf(3), null, Long.valueOf(5) } }, new Object[] { "Name", "", "Size", "", "Date" });
		// The folder in column 0 must get an icon, while the Long in column 2 gets none.
		assertNotNull(((JLabel) renderer.getTableCellRendererComponent(files, files.getValueAt(0, 0), false, false, 0, 0)).getIcon());
		assertNull(((JLabel) renderer.getTableCellRendererComponent(files, Long.valueOf(3), false, false, 0, 2)).getIcon());

		final AbstractButton saveLog = (AbstractButton) find(window, AbstractButton.class, "Save Log");
		// The click runs on the event thread. The file may be written after invokeAndWait returns,
		// so the loop below polls for it.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				saveLog.doClick();
			}
		});
		File saved = null;
		// Polls up to 50 times at 100 ms for a non-empty file named "log ... .html" in the working
		// folder.
		for (int i = 0; i < 50 && saved == null; i++) {
			Thread.sleep(100);
			File[] logs = new File(".").listFiles();
			for (int j = 0; j < logs.length; j++) {
				if (logs[j].getName().startsWith("log ") && logs[j].getName().endsWith(".html") && logs[j].length() > 0) {
					saved = logs[j];
				}
			}
		}
		assertNotNull("no log file saved", saved);
	}

	/**
	 * Depth-first search that returns the first component of the given type. When text is given,
	 * the component is cast to AbstractButton and its text must match.
	 */
	private Component find(Container container, Class type, String text)
	{
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i])
					&& (text == null || text.equals(((AbstractButton) children[i]).getText()))) {
				return children[i];
			}
			if (children[i] instanceof Container) {
				Component found = find((Container) children[i], type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
