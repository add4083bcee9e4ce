/*
 * Supplies GenericConfig with this application's defaults, a file header and a config.cfg file in
 * the working directory, as one instance built in a static initializer. Its load also replaces
 * app.dir with the working directory.
 */
package ky.mindshare.config;

import java.io.File;

import javax.swing.JFrame;

public class GlobalConfig extends GenericConfig {

    private static final String userDir = System.getProperty("user.home");
    private static final String appDir = System.getProperty("user.dir");
    /**
     * Both directory entries are read once at class load, so later changes to those system
     * properties leave the defaults unchanged.
     */
    private static final String[][] defaultConfig = {
        {"app.name", "Mindshare"},
        {"app.version", "unknown"},
        {"app.storage", "groups/"},
        {"app.autoconnect", "false"},
        {"app.autojoin", "false"},
        {"app.rdv-server", "false"},
        {"app.dir", appDir},
        {"window.x", "0"},
        {"window.y", "0"},
        {"window.width", "500"},
        {"window.height", "500"},
        {"window.state", String.valueOf(JFrame.NORMAL)},
        {"user.dir", userDir},
        {"skin.file", "skin.jar"},
        {"net.rallyadv", "rallygroup.adv"}
    };
    // Configuration file implementation
    private final String CFG_FILE_NAME = "config.cfg";    
    private final String HEADER = "Mindshare Configuration File";
    private final String filePath = new StringBuffer().
            append(System.getProperty("user.dir")).
            append(System.getProperty("file.separator")).
            append(CFG_FILE_NAME).toString();
    private final File cfgFile = new File(filePath);
    private static Config instance = null;

    static {
        // The static block comes after defaultConfig, so the array is set when GenericConfig's
        // field initializer calls getCfgMeta during construction.
        instance = new GlobalConfig();
    }

    public static Config getInstance() {
        return instance;
    }

    private GlobalConfig() {
    }

    public File getCfgFile() {

        return cfgFile;
    }

    public String getHeader() {
        return HEADER;
    }

    public String[][] getCfgMeta() {
        return defaultConfig;
    }

    @Override
    public void load() {
        super.load();
        // Runs after the file is read, so any stored app.dir is replaced, and the new value
        // reaches disk only on a later save.
        this.set("app.dir", System.getProperty("user.dir"));
    }
}
