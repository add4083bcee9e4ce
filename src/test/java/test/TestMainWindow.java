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
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

import ky.mindshare.MindshareBootstrap;
import ky.mindshare.ui.Fusebox;

/** Starts the program as a user does, from a folder holding its skin and mindshare.jar. */
public class TestMainWindow extends TestCase
{
	public void testStartShowsTheWindowAndSavesTheLog() throws Exception
	{
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		Attributes common = new Attributes();
		common.put(Attributes.Name.IMPLEMENTATION_VERSION, "7.5");
		manifest.getEntries().put("common", common);
		new JarOutputStream(new FileOutputStream("mindshare.jar"), manifest).close();
		Properties config = new Properties();
		config.setProperty("app.autoconnect", "false");
		config.setProperty("window.width", "640");
		config.store(new FileOutputStream("config.cfg"), null);

		MindshareBootstrap.main(new String[0]);

		// every controller found its components
		assertNotNull(Fusebox.jxtaActivityController);
		Frame window = Frame.getFrames()[0];
		assertEquals("mindshare (7.5)", window.getTitle());
		assertEquals(640, window.getWidth());
		final JTextPane log = (JTextPane) find(window, JTextPane.class, null);
		assertTrue(log.getText().contains("Rally Group Advertisement found"));

		final AbstractButton saveLog = (AbstractButton) find(window, AbstractButton.class, "Save Log");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				saveLog.doClick();
			}
		});
		File saved = null;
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
