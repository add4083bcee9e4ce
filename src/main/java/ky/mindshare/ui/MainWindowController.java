/*
 * Restores the main window's size, position and state from the global config at startup, sets its
 * title, and saves those values back before shutting down. Closing the window and choosing the
 * exit menu item both lead to shutdown. Shutdown stores the window geometry, disconnects the
 * kernel, saves the config and ends the process.
 */
package ky.mindshare.ui;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JMenuItem;

import ky.mindshare.config.Config;
import ky.mindshare.config.GlobalConfig;
import ky.mindshare.net.Kernel;

import org.swixml.SwingEngine;

/**
 * The MainWindowController manages the main window's title, position and the
 * application shutdown.
 */
public class MainWindowController implements WindowListener,
        ActionListener {
    Frame mainWindow;
    JMenuItem exit;
    Config cfg = GlobalConfig.getInstance();

    public MainWindowController(SwingEngine swix) {
        mainWindow = (Frame) swix.getRootComponent();
        mainWindow.addWindowListener(this);
        exit = (JMenuItem) swix.getIdMap().get("mi_exit");
        exit.addActionListener(this);
        this.setTitle(null);
        this.loadWindowPos();
    }

    private void loadWindowPos() {
        // pull configuration options.
        mainWindow.setExtendedState(cfg.getInt("window.state"));
        Point wp = mainWindow.getLocation();
        wp.x = cfg.getInt("window.x");
        wp.y = cfg.getInt("window.y");
        mainWindow.setLocation(wp);
        // The location is applied before the bounds are read, so the Rectangle passed to setBounds
        // keeps the restored x and y and only its width and height are replaced.
        Rectangle bounds = mainWindow.getBounds();
        bounds.width = cfg.getInt("window.width");
        bounds.height = cfg.getInt("window.height");
        mainWindow.setBounds(bounds);
    }

    private void saveWindowPos() {
        // commit configuration options
        cfg.set("window.state", mainWindow.getExtendedState());
        Point wp = mainWindow.getLocation();
        cfg.set("window.x", wp.x);
        cfg.set("window.y", wp.y);
        Rectangle bounds = mainWindow.getBounds();
        cfg.set("window.width", bounds.width);
        cfg.set("window.height", bounds.height);
    }

    /**
     * Update the titlebar to display the passed in suffix, or purge the suffix
     * in the case it is passed as null.
     * 
     * @param titleSuffix
     */
    public void setTitle(String titleSuffix) {
        // For a suffix such as Chat the result is mindshare (version) - Chat, where version is the
        // app.version config value. With null, the dash and suffix are left off.
        String title = "mindshare";
        Object version = cfg.get("app.version");
        title = title + " (" + version;
        title = title + ")";
        if (titleSuffix != null) {
            title = title + " - " + titleSuffix;
        }
        mainWindow.setTitle(title);
    }

    private void shutdown() {
        // The geometry is written into the config before save, and save runs before System.exit
        // because nothing after exit would run.
        saveWindowPos();
        Kernel net = Kernel.getInstance();
        net.disconnect();
        cfg.save();
        System.exit(0);
    }
    public void windowOpened(WindowEvent event) {
    }
    public void windowClosing(WindowEvent event) {
        shutdown();
    }
    public void windowClosed(WindowEvent event) {
    }
    public void windowIconified(WindowEvent event) {
    }
    public void windowDeiconified(WindowEvent event) {
    }
    public void windowActivated(WindowEvent event) {
    }
    public void windowDeactivated(WindowEvent event) {
    }
    /**
     * This is registered only on the exit menu item, so any action it receives shuts down without
     * checking the command.
     */
    public void actionPerformed(ActionEvent event) {
        shutdown();
    }
}
