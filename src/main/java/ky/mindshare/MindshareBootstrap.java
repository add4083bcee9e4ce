/*
 * Starts the application in three ordered steps run by the constructor. It loads the global
 * configuration and records the jar manifest's version in it, then sets two TLS system properties.
 * It then builds the main window from a SwixML description, attaches its controllers, shows it,
 * initializes the network kernel, and connects if autoconnect is on. A GUI startup failure is
 * printed, rethrown and printed again by main.
 */
package ky.mindshare;

import java.awt.Container;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import ky.mindshare.config.Config;
import ky.mindshare.config.GlobalConfig;
import ky.mindshare.net.Kernel;
import ky.mindshare.ui.Fusebox;
import ky.mindshare.ui.util.SwixMLFileLoader;

import org.apache.log4j.Logger;
import org.swixml.SwingEngine;

public class MindshareBootstrap {
    private final static Logger LOG = Logger.getLogger(MindshareBootstrap.class);

    /**
     * Same singleton that configApp loads, so showGui reads the values loaded there.
     */
    private Config appCfg = GlobalConfig.getInstance();

    public static void main(String[] args) {
        try {
            new MindshareBootstrap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * configApp has to run before showGui because the autoconnect flag comes from the loaded
     * configuration.
     */
    private MindshareBootstrap() throws Exception {
        setupLogging();
        configApp();
        showGui();
    }

    private void setupLogging() {
        Logger.getRootLogger();
    }

    private void configApp() {
        Config conf = GlobalConfig.getInstance();
        conf.load();
        
        try {
            String jarDir = conf.get("app.dir");
            // GlobalConfig.load resets app.dir to the working directory, so the jar is looked up
            // there.
            JarFile jar = new JarFile(jarDir+"/mindshare.jar");
            // Reads the version from the manifest section named "common"; an IOException, or a jar
            // without that section, skips this block silently and app.version keeps its stored or
            // default value.
            Manifest manifest = jar.getManifest();
            jar.close();
            Attributes attrib = manifest.getAttributes("common");
            String verStr = attrib.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
            System.out.println("mindshare " + verStr);
            conf.set("app.version", verStr);
        } catch (IOException | NullPointerException ex) {
        }
        
        try {
            // Set before showGui initializes the kernel, so both properties already exist when
            // networking starts.
            System.setProperty("net.jxta.tls.principal", "sample-principal");
            System.setProperty("net.jxta.tls.password", "PASSWORD_PLACEHOLDER");

        } catch (SecurityException e) {
            System.err.println("a security manager exists");
        } catch (NullPointerException e) {
            System.err.println("key is null.");
        } catch (IllegalArgumentException e) {
            System.err.println("key is empty.");
        }
    }

    private void showGui() throws Exception {
        try {
            SwingEngine swix = SwixMLFileLoader.render("MainWindow.xul", null);

            Container window = swix.getRootComponent();
            Fusebox.createFuses(swix);
            window.setVisible(true);
            // The kernel starts only after the window is visible, and the automatic connect below
            // runs only after this.
            Kernel.getInstance().init();
            // if automatic connection, then connect. 
            if (appCfg.getBool("app.autoconnect")){
                Fusebox.connectionController.jxtaConnect();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            // Rethrown to main, which prints the stack trace a second time.
            throw e;
        }
    }
}
