/*
 * log4j appender that writes each formatted event into an in-memory HTML document shown in a
 * JTextPane. The no-argument constructor builds the document and inserts a div with id "logarea"
 * into it. append formats each event with the layout and inserts the resulting HTML at the end of
 * that div. setTextPane puts the same editor kit and document into the pane, so events appended
 * before a pane is set stay in the document and appear once it is set.
 */
package ky.mindshare.ui.log;

import java.io.IOException;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

public class HTMLDocumentAppender extends AppenderSkeleton {

	private JTextPane textpane;
	private HTMLDocument doc;
	private HTMLEditorKit editor = new HTMLEditorKit();
	private Element html;
	private Element body;
	private Element logarea;
   
	public HTMLDocumentAppender(Layout layout, String id) {
		this();
		this.layout = layout;
		this.name = id;
	}
	
	public HTMLDocumentAppender() {
		doc = (HTMLDocument)editor.createDefaultDocument();
		html = doc.getRootElements()[0];
		// The first child of the root element is the element that receives the log div.
		body = html.getElement(0);
		try {
			// The div's id attribute is what lets doc.getElement find it just below.
			doc.insertAfterStart(body, "<div id=\"logarea\"></div>");
		} catch (BadLocationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		logarea = doc.getElement("logarea");
		// Checked only when assertions are enabled with -ea.
		assert logarea != null;
	}
	
	public void setTextPane(JTextPane textpane) {
		this.textpane = textpane;
		textpane.setEditable(false);
		textpane.setEditorKit(editor);
		textpane.setDocument(doc);
	}

	public JTextPane getTextPane() {
		return textpane;
	}
	
	public void setLayout(Layout ly) {
		layout = ly;
	}

	public void setName(String id) {
		name = id;
	}
	
	public void close() {}

	public void append(LoggingEvent event) {
		// format is called on the layout directly, so a layout must be set before the first event
		// arrives. requiresLayout returning true tells log4j configuration to supply one.
		String msg = layout.format(event);
		
		try {
			doc.insertBeforeEnd(logarea, msg);
			
		} catch (BadLocationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (textpane != null)
			textpane.setCaretPosition(doc.getLength());
	}
	
	public boolean requiresLayout() {
		return true;
	}
}
