/*
 * Lets the user pick an invitation file from the Accept Invitation menu item, turns it into a
 * group and hands that group to the kernel. The constructor wires the menu item and registers with
 * the kernel for events. actionPerformed starts acceptInvitation, whose worker shows the chooser
 * and builds the group. processEvent enables the item once CONNECTED arrives.
 */
package ky.mindshare.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import ky.mindshare.net.Kernel;
import ky.mindshare.net.group.GroupFactory;
import ky.mindshare.net.group.MindshareGroup;
import ky.mindshare.ui.util.SharedFileChooser;
import ky.mindshare.ui.util.SwingWorker;
import ky.mindshare.util.ControllerEvent;
import ky.mindshare.util.EventSync;

import org.swixml.SwingEngine;

/**
 * JMenu:Group -> Accept Invitation Responsible for handling and processing of
 * JMenu press events for the accept invitation command. File-open-dialog and
 * PeerGroup creation code.
 */
public class AcceptInvitationController implements
        ActionListener, EventSync {
    private Logger log = Logger.getLogger("AcceptInvitationController");
    private JMenuItem miAccept;

    public AcceptInvitationController(SwingEngine swix) {
        miAccept = (JMenuItem) swix.getIdMap().get("miAccept");
        miAccept.addActionListener(this);
        // Registering here is what lets processEvent receive the CONNECTED event that enables the
        // menu item.
        Kernel.getInstance().addSync(this);
    }

    private void acceptInvitation() {
        SwingWorker worker = new SwingWorker() {
            public Object construct() {
                JFileChooser chooser = SharedFileChooser.getInstance();
                // Resetting to null sends the shared chooser to the user's default directory
                // rather than wherever another caller left it.
                chooser.setCurrentDirectory(null);
                int returnVal = chooser.showOpenDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    Kernel net = Kernel.getInstance();
                    try {
                        MindshareGroup grp = GroupFactory
                                .createGroup(chooser.getSelectedFile());
                        net.addGroup(grp);
                    } catch (Exception ex) {
                        log.log(Level.WARNING, "Failed to Aaccept Invitation", ex);
                        JOptionPane.showMessageDialog(null, ex,
                                "Failed to Aaccept Invitation",
                                JOptionPane.WARNING_MESSAGE);
                    }
                }
                return null;
            }
        };
        worker.start();
    }

    public void actionPerformed(ActionEvent event) {
        // Only the acceptInvitation command is handled; any other command is ignored.
        if (event.getActionCommand().equals("acceptInvitation")) {
            acceptInvitation();
        }
    }

    public void processEvent(ControllerEvent event) {
        if (event.event == "CONNECTED") {
            miAccept.setEnabled(true);
        }
    }
}
