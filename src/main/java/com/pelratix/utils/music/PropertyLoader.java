/*
 * Loads user settings from "musicutil.conf" in the user's home directory into a Properties object
 * and exposes typed getters with defaults. A single instance is held in a nested holder class.
 * getInstance re-reads the file on every call, so edits to the file show up on the next call.
 */
package com.pelratix.utils.music;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.logging.Level;

public class PropertyLoader {

    private String pref_FileName = null;

    private Properties theProps;

    private PropertyLoader() {
    }

    private static void getPreferences() {
        HelperSingleton.theOne.readPreferences();
    }

    /**
     * Each call replaces theProps with a freshly loaded object before returning the shared
     * instance.
     */
    public static PropertyLoader getInstance() {
        HelperSingleton.theOne.readPreferences();
        return HelperSingleton.theOne;
    }

    /**
     * If the file is absent or fails to load, theProps stays empty (or partly filled) and every
     * getter falls back to its default or null.
     */
    private void readPreferences() {
        theProps = new Properties();
        pref_FileName = getPropertyFileName();
        File f = new File(pref_FileName);
        if (!f.exists()) {
            return;
        }
        try {
            FileInputStream is = new FileInputStream(f);
            theProps.load(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPropertyFileName() {
        return System.getProperty("user.home") + System.getProperty("file.separator") +
            "musicutil.conf";
    }

    public String getAmazonAffiliateId() {
        return theProps.getProperty("AmazonAffiliateId");
    }

    public String getAmazonSubscriptionId() {
        return theProps.getProperty("AmazonSubscriptionId");
    }

    public boolean getProxyWanted() {
        String temp = theProps.getProperty("ProxyWanted");
        // A missing key gives null, which Boolean.valueOf turns into false; only "true" in any
        // case gives true.
        return Boolean.valueOf(temp).booleanValue();
    }

    public String getProxyHost() {
        return theProps.getProperty("ProxyHost");
    }

    public int getProxyPort() {
        String temp = theProps.getProperty("ProxyPort", "80");
        // A non-numeric value makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(temp);
    }

    public boolean wantDebug() {
        String temp = theProps.getProperty("DebugVerbosity");
        return Boolean.valueOf(temp).booleanValue();
    }

    public int getHttpWaitTime() {
        String temp = theProps.getProperty("HttpWaitTime", Integer.toString(5));
        // The value is in seconds and is returned in milliseconds. The default of 5 gives 5000.
        return Integer.parseInt(temp) * 1000;
    }

    public String getFlacCommand() {
        return theProps.getProperty("FlacTestCommand");
    }

    public String getLogName() {
        return theProps.getProperty("LogFileSpec", "%t/music%g%u.log");
    }

    public Level getLogLevel() {
        String temp = theProps.getProperty("LogLevel", Level.FINE.getName());
        // Level.parse throws IllegalArgumentException for a name or number it does not recognise.
        return Level.parse(temp);
    }

    /**
     * theOne is created the first time this nested class is touched, which is the first
     * getInstance call.
     */
    private static class HelperSingleton {
        static PropertyLoader theOne = new PropertyLoader();
 
        HelperSingleton() {

        }
    }
}
