/*
 * Tests of AsyncInputStream, StringFileWriter and LogSetup, each on a small input or on files in
 * the temp dir.
 */
package com.pelratix.utils.io;

import static com.pelratix.utils.TestSupport.home;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IoTest {
    @TempDir
    File tmp;

    @Test
    void asyncInputStreamGivesWhatIsUnderItThenEnd() throws Exception {
        AsyncInputStream in = new AsyncInputStream(new ByteArrayInputStream("abcdef".getBytes()), 4);
        assertEquals('a', in.read());
        byte[] rest = new byte[10];
        int got = 0;
        // Reads until a count that is not positive, since one read may give fewer bytes than asked
        // for.
        for (int n; (n = in.read(rest, got, rest.length - got)) > 0; ) {
            got += n;
        }
        assertEquals("bcdef", new String(rest, 0, got));
        assertEquals(-1, in.read());
        // A 0xFF byte must come back as 255, not as -1, which would look like the end of the
        // stream.
        AsyncInputStream high = new AsyncInputStream(new ByteArrayInputStream(new byte[] {(byte) 0xFF}));
        assertEquals(0xFF, high.read());
        assertEquals(-1, high.read());
    }

    @Test
    void stringFileWriterRenamesOverAnExistingFile() throws Exception {
        File dest = new File(tmp, "dest.txt");
        Files.writeString(dest.toPath(), "old");
        StringFileWriter w = new StringFileWriter(new File(tmp, "work.tmp").getPath());
        w.write("one");
        w.newline();
        w.write("two");
        // The rename must succeed even though dest already holds "old", and it must replace that
        // text.
        assertTrue(w.renameTo(dest));
        assertEquals("one" + StringFileWriter.crlf + "two", Files.readString(dest.toPath()));
        // Only dest is left, so work.tmp was moved, not copied.
        assertEquals(1, tmp.list().length);
    }

    @Test
    void logSetupLogsToTheConfiguredFile() throws Exception {
        // Sets user.home and writes musicutil.conf with the log file and level before init reads
        // them.
        home(tmp, "LogLevel=INFO");
        LogSetup.init();
        Logger.getLogger("global").info("written by IoTest");
        Logger.getLogger("global").fine("too fine to be written");
        String log = Files.readString(new File(tmp, "music.log").toPath());
        assertTrue(log.contains("<message>Log level set to INFO</message>"), log);
        assertTrue(log.contains("written by IoTest"), log);
        // FINE is below INFO, so that message must be left out.
        assertTrue(!log.contains("too fine"), log);
    }
}
