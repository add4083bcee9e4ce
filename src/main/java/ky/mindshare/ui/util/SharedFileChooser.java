/*
 * Keeps one lazily created JFileChooser shared by all callers and uses it to look up file icons,
 * type descriptions and the icon of the configured application directory.
 */
package ky.mindshare.ui.util;

import java.io.File;

import javax.swing.Icon;
import javax.swing.JFileChooser;

import ky.mindshare.config.GlobalConfig;

public class SharedFileChooser extends JFileChooser {
	private static JFileChooser instance;
	
	public static JFileChooser getInstance() {
		// Constructing the class stores a fresh plain JFileChooser in instance, and the
		// constructed object itself is not kept.
		if(instance==null) new SharedFileChooser();
		return instance;
	}
	public static JFileChooser getInstance(File dir) {
		if(instance==null) new SharedFileChooser();
		instance.setCurrentDirectory(dir);
		return instance;
	}
	private SharedFileChooser() {
		instance=new JFileChooser();
	}
	
	
	
	/**
	 * Reads instance directly, so a getInstance call must have run first.
	 */
	public static Icon getImageIcon(File f) {
		return instance.getIcon(f);
	}
	
	public static String getTypeDesc(File f) {
		return instance.getTypeDescription(f);
	}
	
	public static Icon getFolderIcon() {
		File dir=new File(GlobalConfig.getInstance().get("app.dir"));
		return getInstance().getIcon(dir);
	}
	
	
	private static String getExtension(String path) {
	    int i;
	    i = path.lastIndexOf(".");
	    // Returns the text after the last dot, so "a.txt" gives "txt", while ".cfg" or "a." gives
	    // "".
	    if (i > 0 && i <= path.length()-2 ) {
	        return path.substring(i+1);
	    }
	    return "";
	}
}
