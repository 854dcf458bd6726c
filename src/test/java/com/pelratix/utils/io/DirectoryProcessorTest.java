/*
 * Tests of directory walking over files that tree writes under a temp dir: one checks the lines
 * DirectoryProcessor.scan prints, and the other records every call DirWalker makes to its
 * FileProcessor to pin down the visiting order.
 */
package com.pelratix.utils.io;

import static com.pelratix.utils.TestSupport.output;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectoryProcessorTest {
    @TempDir
    File tmp;

    void tree(String... files) throws Exception {
        for (String name : files) {
            File f = new File(tmp, name);
            f.getParentFile().mkdirs();
            Files.writeString(f.toPath(), name);
        }
    }

    @Test
    void scanReportsSubdirectoryAndNameOfEachFile() throws Exception {
        tree("top.txt", "Music/song.mp3", "Music/Inner/deep.ogg", "skip.bak");
        String out = output(() -> assertTrue(new DirectoryProcessor(tmp.getPath(), ".bak").scan()));
        // skip.bak, which matches the second argument, is absent; top-level files come with subdir
        // null, and deeper ones come under the lower-cased first directory with the rest of their
        // path.
        assertEquals("scan called for " + tmp.getCanonicalPath() + "\nsubdir: null and file: top.txt\n"
                + "subdir: music and file: song.mp3\nsubdir: music and file: Inner/deep.ogg\n", out);
    }

    @Test
    void walkerTakesFilesFirstAndOnlyTheDirectoriesItMayEnter() throws Exception {
        tree("b/z.txt", "b/a.txt", "c.txt", "a/x.txt", "a/no/hidden.txt", "no/gone.txt");
        ArrayList<String> seen = new ArrayList<String>();
        new DirWalker(tmp, null, new FileProcessor() {
            public void process(File f) {
                seen.add(tmp.toPath().relativize(f.toPath()).toString());
            }
            public boolean decendDir(File dir) {
                seen.add(dir.getName() + "/");
                // decendDir is asked about every directory, so both "no" directories are listed,
                // but their files never are.
                return !dir.getName().equals("no");
            }
            public void dumpValues() {
            }
            public boolean mustDumpResults() {
                return false;
            }
        }).walk();
        // At the top the sorted entries are a, b, c.txt and no: the file c.txt comes first, then a
        // is entered (x.txt, then a/no refused), then b with a.txt before z.txt, then no is
        // refused.
        assertEquals("[c.txt, a/, a/x.txt, no/, b/, b/a.txt, b/z.txt, no/]", seen.toString());
    }
}
