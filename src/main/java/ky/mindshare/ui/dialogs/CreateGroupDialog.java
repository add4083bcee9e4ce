/*
 * Shows a SwixML-built dialog that asks for a group name and description, and keeps them when OK
 * is pressed. The instance is the action listener for both buttons, and callers read groupName and
 * groupDescription after show returns true.
 */
package ky.mindshare.ui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import ky.mindshare.ui.util.SwixMLFileLoader;

import org.swixml.SwingEngine;

public class CreateGroupDialog implements ActionListener {
	private Logger log = Logger.getLogger("ui");  //$NON-NLS-1$
	
	private boolean success = false;
	public String groupName = null;
	public String groupDescription = null;
	
	/**
	 * Field initializers run before the constructor body, so the XUL is rendered with this as its
	 * action target before the widgets are looked up.
	 */
	private SwingEngine swix = SwixMLFileLoader.render("CreateGroupDialog.xul", this); //$NON-NLS-1$
	
	private JDialog root;
	private JTextField name;
	private JTextField description;
	private JButton ok;
	private JButton cancel;
	
	public CreateGroupDialog() {
		try {
		root = (JDialog) swix.getRootComponent();
		name = (JTextField) swix.getIdMap().get("name"); //$NON-NLS-1$
		description = (JTextField) swix.getIdMap().get("description"); //$NON-NLS-1$
		ok = (JButton) swix.getIdMap().get("ok"); //$NON-NLS-1$
		cancel = (JButton) swix.getIdMap().get("cancel"); //$NON-NLS-1$
		ok.addActionListener(this);
		cancel.addActionListener(this);
		} catch (Exception ex) {
			// A failure is only logged, and the widget fields stay null.
			log.log(Level.SEVERE, "failed to set up CreateGroupDialog", ex); //$NON-NLS-1$
		}
	}
	
	/**
	 * presents the dialog.
	 * @return true if the user hit OK.
	 */
	public boolean show() {
		root.show();
		// success is set only in the OK branch, so closing through cancel leaves it false.
		return success;
	}
	
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals("ok")) { //$NON-NLS-1$
			groupName = name.getText();
			groupDescription = description.getText();
			success = true;
			exit();
		} else if (ae.getActionCommand().equals("cancel")) { //$NON-NLS-1$
			exit();
		}
	}
	
	/**
	 * Clearing root makes each instance single-use, so show cannot be called again after this.
	 */
	private void exit() {
		root.dispose();
		root = null;
		swix = null;
	}
}
