package ky.mindshare.config;

import java.util.HashMap;

public interface Config {
    /*
     * Configuration Key:
     *  app.name - the name of this application
     *  app.version - the version of this application
     *  app.storage - the default location for storage.
     *  app.autoconnect - True, connect automatically 
     *  at startup, False, user must select connect.
     *  window.x 
     *  window.y
     *  window.width
     *  window.height 
     * 
     */
    public void load();

    public void save();

    public HashMap getDefaults();

    public void loadDefaults();

    /**
     * Returns the stored string for a key listed in the defaults; keys outside the defaults fail
     * the assertion when assertions are enabled.
     */
    public String get(String property);

    public int getInt(String property);

    public boolean getBool(String property);

    /**
     * Implementations may ignore a null value, as GenericConfig does.
     */
    public void set(String property, Object value);

    public void set(String property, int value);

    public void set(String property, boolean value);
}
