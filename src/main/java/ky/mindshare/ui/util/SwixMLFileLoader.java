/*
 * Builds SwixML SwingEngine objects from XUL descriptions and finds icons, both read through one
 * class loader over the skin file named by the skin.file setting. The static block runs on first
 * use of the class and fails it with a RuntimeException if the skin file is absent, so render and
 * getIcon can rely on the loader being set.
 */
package ky.mindshare.ui.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import ky.mindshare.config.GlobalConfig;

import org.swixml.SwingEngine;

/**
 * Loads the xul files and associated icons from the skin file and prepares them to be drawn
 */
public class SwixMLFileLoader {
	private static final Logger log = Logger.getAnonymousLogger();
	private static URLClassLoader loader = null;
	private static final String XUL_PATH="xul/";
	private static final String ICONS_PATH="icons/";
	
	static{
		File skinFile = new File(GlobalConfig.getInstance().get("skin.file"));
		if(skinFile.exists()) {
			try {
				// The system class loader is the parent and is asked first, so its resources win
				// over same-named skin entries.
				loader = new URLClassLoader 
					  ( new URL[] { skinFile.toURL() },
					    ClassLoader.getSystemClassLoader());
			} catch(MalformedURLException ex) {
				throw new RuntimeException(ex);
			}
		} else {
			throw new RuntimeException("Skin file is missing!");
		}     
	}
	
	public static final String MAIN_WINDOW="MainWindow.xul";
	public static final String CHAT_PANEL="ChatPanel.xul";
	public static final String GROUPSHARE="GroupPanel.xul";
	public static final String NEW_GROUP_DIALOG="CreateGroupDialog.xul";

	/**
	 * bindingContext is not passed to the engine; the resource loaded is xul/ plus the file name,
	 * and any failure is logged and rethrown unchecked.
	 */
	public static SwingEngine render(String file, Object bindingContext) {
		try {
			SwingEngine engine=new SwingEngine(loader,XUL_PATH + file);
			return engine;
		} catch (Exception e) {
			e.printStackTrace();
			log.log(Level.SEVERE,"Failed To display the user interface!",e);
			throw new RuntimeException(e);
		}  
	}
	public static ImageIcon getIcon(SwingEngine engine, String iconName) {
		// Resolves icons/ plus the name through the engine's class loader, returning null when no
		// such resource exists.
		URL url=engine.getClassLoader().getResource(ICONS_PATH + iconName);
		if(url!=null)
			return new ImageIcon(url);
		else
			return null;
	}
}
