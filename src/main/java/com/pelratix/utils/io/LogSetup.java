package com.pelratix.utils.io;

import com.pelratix.utils.music.PropertyLoader;
import com.pelratix.utils.threads.Mutex;

import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/** LogSetup sets up logging for the entire JVM that it is attached to.
 * This is accomplished by executing the following:
 * <br>LogSetup.init();
 * <p>protected to allow extensions, if someone really finds the want.
 * This uses {@link PropertyLoader} to pull the log name and log level requested by the user
 *  <p>Log level defaults to ALL
 */

public class LogSetup {
    protected static Mutex setupLock = new Mutex();

    private LogSetup() {}


    /** externally invoked method to initialize logging for this JVM (program)<br>
     * this should be called WAY early by the system, before anything else is done
     *   of great notability
     */
    public static void init() {

        // Without a configured log name, this returns at once and the global logger keeps its
        // existing handlers and level.
        if (PropertyLoader.getInstance().getLogName() == null) {
            return;
        }

        try {
            // The lock serialises concurrent calls, but each call still adds its own FileHandler,
            // so a second init writes every record to the file twice.
            setupLock.lock();
            String fname = PropertyLoader.getInstance().getLogName();
            // Append mode keeps the content of an existing log file.
            FileHandler fh = new FileHandler(fname, true);

            Logger.getLogger("global").addHandler(fh);
            if (PropertyLoader.getInstance().getLogLevel() != null) {
                Level desired = PropertyLoader.getInstance().getLogLevel();
                Logger.getLogger("global").setLevel(desired);
            }
            else {
                Logger.getLogger("global").setLevel(Level.ALL);
            }
            Logger.getLogger("global").log(Level.INFO, "Log level set to "+ Logger.getLogger("global").getLevel());
        }
        catch (Exception e) {
            // A failure only stops logging to file; the program carries on, and the lock is freed
            // in finally.
            Logger.getLogger("global").log(Level.SEVERE, "Constructor to LogSetup caught a ", e);
            System.err.println("Logging to file disabled");
        }
        finally {
            setupLock.free();
        }
    }
}
