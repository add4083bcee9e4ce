/*
 * Connects a toolbar button and three choice buttons to a popup menu and to a cell renderer's
 * highlight mode, looking each of them up by id in a SwixML engine. The constructor registers this
 * one listener on all four buttons. actionPerformed tells them apart by event source: the toolbar
 * button opens the popup, and a choice button passes a highlight constant to the renderer.
 */
package ky.mindshare.ui.groupshare;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.swixml.SwingEngine;

public class HighlightChooser extends MouseAdapter implements ActionListener {

	JPopupMenu popup;
	JPanel conatainer;
	ButtonGroup hightlightChoices;
	
	AbstractButton bChooseHighlight;
	AbstractButton hNone;
	AbstractButton hUser;
	AbstractButton hSynchronized;
	FileTableCellRenderer renderer;
	
	public HighlightChooser(SwingEngine engine, FileTableCellRenderer renderer) {
		this.renderer = renderer;
		// Every id read below must be present. If a button id is missing, the cast yields null and
		// the addActionListener call on it throws a NullPointerException.
		Map idMap = engine.getIdMap();
		conatainer = (JPanel) idMap.get("groupView");
		popup = (JPopupMenu) idMap.get("highlightPopup");
		hightlightChoices = (ButtonGroup) idMap.get("highlightChoices");
		bChooseHighlight = (AbstractButton) idMap.get("bChooseHighlight");
		hNone =(AbstractButton) idMap.get("hNone");
		hUser = (AbstractButton) idMap.get("hUser");
		hSynchronized = (AbstractButton) idMap.get("hSynchronized");
		
		bChooseHighlight.addActionListener(this);
		hNone.addActionListener(this);
		hUser.addActionListener(this);
		hSynchronized.addActionListener(this);
	}
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == bChooseHighlight) {
			// Anchors the popup at the button's lower-left corner, with x 0 and y equal to the
			// button height, so the menu opens just below the button.
			popup.show(bChooseHighlight, 0, bChooseHighlight.getHeight());
		}
		else if (e.getSource() == hUser) {
			renderer.setHighlight(FileTableCellRenderer.HIGHLIGHT_USER);
		}
		else if (e.getSource() == hSynchronized) {
			renderer.setHighlight(FileTableCellRenderer.HIGHLIGHT_SYNCHRONIZED);
		}
		else {
			renderer.setHighlight(FileTableCellRenderer.HIGHLIGHT_NONE);
		}
	}
}
