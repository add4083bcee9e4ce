package ky.mindshare.ui;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import ky.mindshare.net.Kernel;
import ky.mindshare.ui.util.SwixMLFileLoader;
import ky.mindshare.util.ControllerEvent;
import ky.mindshare.util.EventSync;

import org.swixml.SwingEngine;

/**
 * The connection controller is responsible for connecting this app to its
 * rendezvous. Additionally, it handles connection failure events and the
 * display of connection icons.
 */
public class ConnectionController implements ActionListener, EventSync {
    private Kernel net = Kernel.getInstance();
    Frame mainWindow;
    AbstractButton bConnect;
    ImageIcon connectedIcon;
    Container root;

	/**
	 * Keeps track of whether or not we have caught the connect button trigger
	 * yet.
	 */
    boolean connectTrigger = false;
    /**
     * Expects the root component to be a Frame and "bConnect" in the id map.
     */
    public ConnectionController(SwingEngine swix) {
        bConnect = (AbstractButton) swix.getIdMap().get("bConnect");
        mainWindow = (Frame) swix.getRootComponent();
        root = swix.getRootComponent();
        
        // get the connection icon
        connectedIcon = SwixMLFileLoader.getIcon(swix,"connected.png");

        bConnect.addActionListener(this);
        Kernel.getInstance().addSync(this);
    }
    /**
     * The button is disabled before connecting so it cannot be pressed again. Nothing in this
     * class re-enables it.
     */
    public void jxtaConnect() {
        bConnect.setEnabled(false);
        bConnect.setText("Connecting...");
        net.connect();
    }
    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("jxtaConnect") == true) {
            // connectTrigger ensures connect runs at most once per controller, even if the action
            // fires again.
            if (connectTrigger == false) {
                connectTrigger = true;
                jxtaConnect();
            }
        }
    }
    public void processEvent(ControllerEvent ev) {
        // The attachment must be an Exception; any other type fails the cast.
        if (ev.event == "EXCEPTION") {
            JOptionPane
                    .showMessageDialog(
                            null,
                            (Exception) ev.attachment ,
                            "JXTA Failure",
                            JOptionPane.ERROR_MESSAGE);
        } else if (ev.event == "CONNECTED") {
            // Only the text and icon change; the button stays disabled.
            bConnect.setText("Connected");
            bConnect.setIcon(connectedIcon);
        }
    }

}
