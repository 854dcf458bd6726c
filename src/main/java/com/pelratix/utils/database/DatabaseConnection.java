/*
 * Opens one JDBC connection from settings in a properties file in the user's home directory, and
 * also works as a command-line check of that setup. The constructor loads the file into static
 * fields, loads the named driver class and connects; getConnection hands out that connection and
 * close closes it. main stores its command in a static field before constructing, and a non-null
 * command makes the constructor print the settings it read.
 */
package com.pelratix.utils.database;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DatabaseConnection {
    /**
     * Per instance and null at construction, so every new object rereads the file and overwrites
     * the shared static settings.
     */
    Properties dbProps = null;
    private final static String configName = "database.config";
    private static String dbCfgFullFileSpec;
    private static String dbClass = null;
    private static String dbURL;
    private static String dbPasswd;
    private static String dbUsername;
    /**
     * Set only by main; while it is null the constructor prints nothing about the configuration it
     * loaded.
     */
    private static String saveCommand;
    private Connection theConn = null;

    public DatabaseConnection() throws Exception {
        try {
            if (dbProps == null) {
                dbProps = new Properties();

                // A one-character home such as "/" becomes just the separator, giving
                // "/database.config" rather than "//database.config"; a home of "/home/user" gives
                // "/home/user/database.config".
                String firstPart = ((System.getProperty("user.home").length() == 1) ?
                    ""+ System.getProperty("file.separator") :
                    System.getProperty("user.home") + System.getProperty("file.separator"));
                dbCfgFullFileSpec = firstPart + configName;
                // A missing or unreadable file throws here and reaches the outer catch, which logs
                // it and rethrows it.
                try (FileInputStream in = new FileInputStream(dbCfgFullFileSpec)) {
                    dbProps.load(in);
                }
                dbClass = dbProps.getProperty("Class");
                dbURL = dbProps.getProperty("dbURL");
                dbUsername = dbProps.getProperty("Username");
                dbPasswd = dbProps.getProperty("Password");
                if (saveCommand != null) {
                    System.out.println("config reading from "+dbCfgFullFileSpec);
                    dbProps.list(System.out);
                }
            }
            theConn = getDBConnection();
        }
        catch (Exception e) {
            // The same exception is rethrown after logging, so no object is returned without a
            // connection.
            Logger.getLogger("global").log(Level.SEVERE, "Constructor to DBC caught a ", e);
            throw e;
        }
    }

    public Connection getConnection() {
        return theConn;
    }
    
    /**
     * loads the configured driver class and opens a connection to the configured database
     */
    private Connection getDBConnection() throws Exception
    {
    	 try {
             // Loading the class by name lets a driver register itself with DriverManager before
             // the connection is requested.
             Class.forName(dbClass);
         }
         catch (ClassNotFoundException e) {
             // Only a missing class is rewrapped, into a plain Exception naming it; connection
             // errors pass through unchanged.
             throw new Exception ("DB could not find driver class: "+ dbClass);
         }
    	 return DriverManager.getConnection(dbURL, dbUsername, dbPasswd);
    }

    public void close() throws SQLException {
        theConn.close();
    }

    private static void usage() {
        System.out.println("Usage: ");
        System.out.println("   java DatabaseConnection <keyword>");
        System.out.println("     where <keyword> is one of: [setup|count]");
        System.out.println("     setup    [which displays and test the basic setup]");
        System.out.println("     count    [which does a count(*) from person]");
        System.exit(0);
    }

    public static void main(String args[]) {
        Logger.getLogger("global").log(Level.INFO, "Main of DatabaseConnection Started");

        if (args.length == 0) {
            usage();
        }

        // Reached only with at least one argument, since usage exits with status 0 on none; the
        // static field also switches on the constructor's config printout.
        saveCommand = args[0];
        if (saveCommand.length() < 3) {
            System.err.println("parameter too short");
            usage();
        }

        try {
            // The connection is opened for every command long enough to pass the check above,
            // including setup and unknown ones, so a bad configuration makes each of them exit
            // with status 1.
            DatabaseConnection aDBC = new DatabaseConnection();

            if (saveCommand.equalsIgnoreCase("setup")) {
                System.out.println("Java_home: "+System.getProperty("java.home"));
                System.out.println("Java_class_path: "+System.getProperty("java.class.path"));
                System.out.println("Java_class_version: "+ System.getProperty("java.class.version"));
                String user = System.getProperty("user.name");
                System.out.println("executing under user name of "+user);
                if (user.equals("root")) System.err.println("Warning, runnig this program as root!");
            }
            else if (saveCommand.equalsIgnoreCase("count")) {
                System.out.println(saveCommand + " wanted");
                Statement qS = aDBC.getConnection().createStatement();
                String qStr= null;
                if (saveCommand.equalsIgnoreCase("count")) {
                    qStr = "select count(*) from person";
                }
                // count(*) yields a single row, so this normally prints one number, the first
                // column of each row.
                ResultSet qRs = qS.executeQuery(qStr);
                boolean next = qRs.next();
                if (!next) {
                    System.err.println("no records found in query\n this could be bad");
                }
                while (next) {
                    String rval = qRs.getString(1);
                    System.out.println(rval);
                    next = qRs.next();
                }
            }
            else {
                // Unknown commands exit through usage with status 0, after the connection has
                // already been opened.
                System.out.println("unknown parameter: '"+saveCommand+"' entered");
                usage();
            }
        }
        catch (Exception e) {
            Logger.getLogger("global").log(Level.SEVERE, "Error, exception caught ", e);
            System.exit(1);
        }
        System.out.flush();
        System.out.println("success");
    }
}
