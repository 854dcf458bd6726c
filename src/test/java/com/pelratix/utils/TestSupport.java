package com.pelratix.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import stubs.AmazonStub;

/**
 * Helpers shared by the tests. Several of them change state of the whole JVM (System.out,
 * System.err, user.home), so tests that use them at the same time would see each other's changes.
 */
public class TestSupport {

    public interface Job {
        void run() throws Exception;
    }

    /** runs the job and gives what it printed on System.out and System.err */
    public static String output(Job job) throws Exception {
        // The old streams are kept so the finally block can put them back even when the job
        // throws; otherwise later tests would print into this buffer.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream both = new PrintStream(bytes, true);
        System.setOut(both);
        System.setErr(both);
        try {
            job.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // Decoded with the platform default charset, the same one the PrintStream encoded with.
        // Out and err share one buffer, so their lines come in the order they were written.
        return bytes.toString();
    }

    /** runs java with these options, class and arguments on the tests' class path, in a JVM of its own
     * @return its exit code, a newline, then what it printed, read as ISO-8859-1
     */
    public static String java(String... args) throws Exception {
        // The child gets the tests' own class path, so it loads the classes under test. "java" is
        // looked up on the PATH.
        List<String> command = new ArrayList<String>(List.of("java", "-cp", System.getProperty("java.class.path")));
        command.addAll(Arrays.asList(args));
        // Errors are merged into the output, and all of it is read before waitFor. A child that
        // filled an unread pipe would block, and waitFor would then never return.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // ISO-8859-1 maps each byte to one char, so any bytes decode without loss.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        return p.waitFor() + "\n" + out;
    }

    /** makes dir the user's home, with these lines as its musicutil.conf and a log file inside it */
    public static void home(File dir, String... conf) throws IOException {
        // The log always goes to dir, so each test logs into its own folder.
        StringBuffer sb = new StringBuffer("LogFileSpec=" + new File(dir, "music.log") + "\n");
        for (String line : conf) {
            sb.append(line).append("\n");
        }
        Files.writeString(dir.toPath().resolve("musicutil.conf"), sb);
        // Not restored: later code in this JVM sees the last dir set.
        System.setProperty("user.home", dir.getPath());
    }

    /** starts the Amazon stand-in on this port of loopback, 0 for a free one */
    public static AmazonStub amazonStub(int port) throws IOException {
        // A relative path, so the tests must run from the project root. The same holds for the
        // library below.
        AmazonStub stub = new AmazonStub(port, new File("stubs/catalogue.txt"));
        // The stub serves on its own thread until the caller closes it.
        new Thread(stub).start();
        return stub;
    }

    /** copies the sample music library of src/test/resources/library into dir */
    public static File library(File dir) throws IOException {
        Path from = Paths.get("src/test/resources/library");
        try (Stream<Path> all = Files.walk(from)) {
            // Files.walk gives a directory before its contents, so each directory exists before
            // anything is copied into it. The root relativizes to an empty path, which resolves to
            // dir itself. Files.copy throws if a target already exists, so dir must not already
            // hold these files.
            for (Path p : (Iterable<Path>) all::iterator) {
                Path to = dir.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        return dir;
    }
}
