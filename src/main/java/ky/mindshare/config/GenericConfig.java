package ky.mindshare.config;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A generic implementation of the config interface.
 * 
 * @see Config
 * 
 */
public abstract class GenericConfig implements Config {

    /**
     * Filled by getDefaults during field initialisation, which runs before any subclass
     * constructor, so getCfgMeta must not depend on subclass instance fields.
     */
    private final HashMap defaults = this.getDefaults();
    private Properties values = new Properties();
    // the logger
    private Logger log = Logger.getLogger("");

    // This is an application specific value and must be supplied by the 
    // application itself.
    public abstract File getCfgFile();

    /**
     * This is a comment line that appears at the top of the config file. 
     * 
     * @return A string containing a comment string containing information specific to the configuration file.
     */
    public abstract String getHeader();

    /**
     * This is a function that provides default values for the configuration. 
     * 
     * @return an array of strings in the format {{key, value},{key, value},...}
     */
    public abstract String[][] getCfgMeta();

    /**
     * Loads the file from the values provided in <code>getCfgFile()</code>. If <code>getCfgFile()</code> 
     * does not exist, then the defaults are loaded and saved.
     */
    public void load() {
        // On first run the defaults are written straight to disk, so a config file exists after
        // any load whose save succeeds.
        if (!this.getCfgFile().exists()) {
            this.loadDefaults();
            this.save();
        } else {
            InputStream stream = null;
            try {
                stream = new BufferedInputStream(new FileInputStream(getCfgFile()));
                values.clear();
                // If reading fails, values may be left empty or only partly loaded, and the
                // failure is only logged.
                values.load(stream);
                // Upgrade runs after every file load, so keys that are missing or empty in the
                // file fall back to their defaults.
                this.upgrade();
            } catch (Exception e) {
                this.log.log(Level.SEVERE, "Failed to load configuration.", e);
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                    log.log(Level.SEVERE, "Failed to close Input Stream when opening configuration.", e);
                }
            }
        }
        log.fine("configuration file: " + getCfgFile().getPath() + " loaded.");
    }

    /**
     * Rebuilds values from the current defaults; stored keys that are not in the defaults are
     * dropped. For example, a file holding window.x=40 and app.name= keeps window.x as 40 and
     * resets app.name to the default.
     */
    private void upgrade() {
        assert !values.isEmpty();

        Set set = defaults.keySet();
        HashMap newValues = getDefaults();

        /*
         * Iterate over the default keys and carry the previous 
         * non-empty values over into the upgraded values
         */
        for (Object obj : set) {
            String key = (String) obj;
            String value = values.getProperty(key);
            // Empty strings count as missing, so a blank entry in the file cannot override a
            // default.
            if (value != null && !value.equals("")) {
                newValues.put(key, value);
            }
        }
        values.clear();
        values.putAll(newValues);
    }

    /**
     * Writes the current values to the file specified by <code>this.getCfgFile</code>, 
     * creating the file if it does not exist.
     */
    public void save() {
        if (!getCfgFile().exists()) {
            try {
                // A false result means the file appeared after the exists check or could not be
                // created; either way nothing is written.
                if (!getCfgFile().createNewFile()) {
                    log.severe("Failed to create configuration file. Path was: " + getCfgFile().getPath());
                    return;
                }
            } catch (IOException e) {
                log.log(Level.SEVERE, "Failed to create configuration file. Path was: " + getCfgFile().getPath() + "\n", e);
                return;
            }
        }

        OutputStream stream = null;
        try {
            stream = new BufferedOutputStream(new FileOutputStream(getCfgFile()));
            // Properties.store writes the header as a comment line, then all key/value pairs.
            values.store(stream, getHeader());
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to save configuration. Reason:\n", e);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                log.log(Level.SEVERE, "IOException when closing output stream: \n", e);
            }
        }
        log.fine("configuration file: " + getCfgFile().getPath() + " saved.");
    }

    /**
     * A map of the default configuration. The defaults are taken from <code>getCfgMeta()</code>.
     * 
     * @return <code>HashMap</code> containing the default values
     */
    public HashMap getDefaults() {
        // If getCfgMeta repeats a key, its later entry wins.
        HashMap result = new HashMap();
        String[][] config = this.getCfgMeta();
        for (int i = 0; i < config.length; i++) {
            result.put(config[i][0], config[i][1]);
        }
        return result;
    }

    /**
     * Clears the currently loaded values and replaces them with the defaults.
     */
    public void loadDefaults() {
        values.clear();
        values.putAll(this.getDefaults());
    }

    public String get(String property) {
        assert this.defaults.containsKey(property);
        // Returns null for a key that is in the defaults but was never loaded or set, and a
        // ClassCastException if set stored a non-string value.
        return (String) values.get(property);
    }

    public int getInt(String property) {
        assert this.defaults.containsKey(property);
        // Throws NumberFormatException if the stored value is missing or not an integer.
        return Integer.parseInt(values.getProperty(property));
    }

    public boolean getBool(String property) {
        assert this.defaults.containsKey(property);
        // Any value other than "true", ignoring case, and also a missing value, gives false.
        return Boolean.valueOf(values.getProperty(property));
    }

    public void set(String property, Object value) {
        assert this.defaults.containsKey(property);
        // A null value is ignored, so the previous value stays in place.
        if (value != null) {
            values.put(property, value);
        }
    }

    public void set(String property, int value) {
        assert this.defaults.containsKey(property);
        values.setProperty(property, String.valueOf(value));
    }

    public void set(String property, boolean value) {
        assert this.defaults.containsKey(property);
        values.setProperty(property, String.valueOf(value));
    }
}
