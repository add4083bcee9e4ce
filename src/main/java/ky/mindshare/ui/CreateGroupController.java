/*
 * Runs the Create Group menu command: it asks for a name and description, builds a new group from
 * them, adds it to the kernel and reports success or failure in a dialog. The constructor attaches
 * itself to the miNewGroup item and to kernel events. processEvent enables the item when the
 * kernel sends CONNECTED. actionPerformed starts createGroup, whose worker runs the dialog and the
 * creation.
 */
package ky.mindshare.ui;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import ky.mindshare.net.Kernel;
import ky.mindshare.net.group.GroupFactory;
import ky.mindshare.net.group.MindshareGroup;
import ky.mindshare.ui.dialogs.CreateGroupDialog;
import ky.mindshare.ui.util.SwingWorker;
import ky.mindshare.util.ControllerEvent;
import ky.mindshare.util.EventSync;

import org.swixml.SwingEngine;

/**
 * JMenu:Group -> Create Responsible for handling and processing of JMenu press
 * events for the creation command. Create-group-dialog and PeerGroup creation code.
 */
public class CreateGroupController implements ActionListener, EventSync {
    private Logger log = Logger.getLogger("net");
    private JMenuItem miNewGroup;
    private Container mainWindow;

    public CreateGroupController(SwingEngine swix) {
        Map id = swix.getIdMap();
        mainWindow = swix.getRootComponent();
        miNewGroup = (JMenuItem) id.get("miNewGroup");
        miNewGroup.addActionListener(this);
        Kernel.getInstance().addSync(this);
    }
    private void createGroup() {
        SwingWorker worker = new SwingWorker() {
            public Object construct() {
                CreateGroupDialog dlg = new CreateGroupDialog();
                // When show returns false, no group is created and the worker just returns null.
                if (dlg.show()) {
                    try {
                        // groupName and groupDescription are read from the dialog only after it
                        // has reported acceptance.
                        MindshareGroup grp = GroupFactory.newGroup(
                                dlg.groupName, dlg.groupDescription);
                        Kernel net = Kernel.getInstance();
                        net.addGroup(grp);
                        // The success message comes only after addGroup returns, so an exception
                        // from newGroup or addGroup skips it and goes to the catch.
                        JOptionPane
                                .showMessageDialog(
                                        null,
                                        "The Group '"
                                                + dlg.groupName
                                                + "' was created succesfully, look for it in the group list",
                                        "Create Group: Success!",
                                        JOptionPane.INFORMATION_MESSAGE);
                    } catch (Exception ex) {
                        // Failures are logged at SEVERE to the logger named net and also shown as
                        // an error dialog.
                        log.log(Level.SEVERE, "Create Group: Failed!", ex);
                        JOptionPane.showMessageDialog(null, ex,
                                "Create Group: Failed!",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
                return null;
            }
        };
        // start the worker thread.
        worker.start();
    }
    public void actionPerformed(ActionEvent event) {
        // Only the createGroup command triggers creation.
        if (event.getActionCommand().equals("createGroup") == true) {
            createGroup();
        }
    }
    public void processEvent(ControllerEvent ev) {
        // Nothing here disables the item again, so it stays enabled after the first CONNECTED
        // event.
        if (ev.event == "CONNECTED") {
            miNewGroup.setEnabled(true);
        }
    }
}
