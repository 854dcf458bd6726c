package com.pelratix.utils.music;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.logging.Level;

public class PropertyLoader {

    private static HelperSingleton theSingle;
    private String pref_FileName = null;

    private Properties theProps;

    private PropertyLoader() {
    }

    private static void getPreferences() {
        theSingle.theOne.readPreferences();
    }

    public static PropertyLoader getInstance() {
        theSingle.theOne.readPreferences();
        return theSingle.theOne;
    }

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
        String pref_FileName = System.getProperty("user.home") + System.getProperty("file.separator") +
            "musicutil.conf";
        return pref_FileName;
    }

    public String getAmazonAffiliateId() {
        String rval = theProps.getProperty("AmazonAffiliateId");
        return rval;
    }

    public String getAmazonSubscriptionId() {
        String rval = theProps.getProperty("AmazonSubscriptionId");
        return rval;
    }

    public boolean getProxyWanted() {
        String temp = theProps.getProperty("ProxyWanted");
        boolean pref_proxyWanted = Boolean.valueOf(temp).booleanValue();
        return pref_proxyWanted;
    }

    public String getProxyHost() {
        String pref_proxyHost = theProps.getProperty("ProxyHost");
        return pref_proxyHost;
    }

    public int getProxyPort() {
        String temp = theProps.getProperty("ProxyPort", "80");
        int pref_proxyPort = Integer.parseInt(temp);
        return pref_proxyPort;
    }

    public boolean wantDebug() {
        String temp = theProps.getProperty("DebugVerbosity");
        boolean pref_debug = Boolean.valueOf(temp).booleanValue();
        return pref_debug;
    }

    public int getHttpWaitTime() {
        String temp = theProps.getProperty("HttpWaitTime", Integer.toString(5));
        int pref_httpWait = Integer.parseInt(temp) * 1000;
        return pref_httpWait;
    }

    public String getFlacCommand() {
        String perf_flac_test_command = theProps.getProperty("FlacTestCommand");
        return perf_flac_test_command;
    }

    public String getLogName() {
        String perf_logFile = theProps.getProperty("LogFileSpec", "%t/music%g%u.log");
        return perf_logFile;
    }

    public Level getLogLevel() {
        String temp = theProps.getProperty("LogLevel", Level.FINE.getName());
        Level verbosity = Level.parse(temp);
        return verbosity;
    }

    private static class HelperSingleton {
        static PropertyLoader theOne = new PropertyLoader();
 
        HelperSingleton() {

        }
    }
}
