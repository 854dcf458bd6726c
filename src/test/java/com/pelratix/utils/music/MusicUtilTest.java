/*
 * Tests of the MusicUtil commands on a fresh copy of the sample library in a temp home whose conf
 * names only a log file. run gives MusicUtil.main a command and the library path and returns all
 * it prints; logFree strips the logging lines so the rest can be compared exactly. Two tests run
 * MusicUtil in a JVM of its own, one to set the platform charset and one to read the exit code.
 * The last test calls the finder classes and tag tables directly.
 */
package com.pelratix.utils.music;

import static com.pelratix.utils.TestSupport.home;
import static com.pelratix.utils.TestSupport.java;
import static com.pelratix.utils.TestSupport.library;
import static com.pelratix.utils.TestSupport.output;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MusicUtilTest {
    @TempDir
    File tmp;
    File lib;
    String acdc, floyd, miles;

    @BeforeEach
    void setUp() throws Exception {
        home(tmp);
        // The expected paths below are built from this canonical path.
        lib = library(new File(tmp, "lib")).getCanonicalFile();
        acdc = lib + "/AC-DC/Back in Black";
        floyd = lib + "/Pink Floyd/Wish You Were Here";
        miles = lib + "/Miles Davis/Kind of Blue";
    }

    String run(String command) throws Exception {
        return output(() -> MusicUtil.main(new String[] {command, lib.getPath()}));
    }

    @Test
    void tagsReadsEveryKindOfFile() throws Exception {
        String out = run("tags");
        assertTrue(out.contains("title=Shine On You Crazy Diamond"), out);     // ID3v1
        assertTrue(out.contains("genre=Rock, comment=remastered"), out);
        assertTrue(out.contains("artist=Miles Davis, album=Kind of Blue"), out);   // ID3v2.2 with a picture frame
        assertTrue(out.contains("title=Hells Bells"), out);     // Ogg, 8000 Hz mono
        assertTrue(out.contains("title=Shoot to Thrill"), out); // FLAC

        Path ogg = Paths.get(acdc, "01 Hells Bells.ogg");       // Vorbis comments are UTF-8 whatever the platform's charset
        // These are the UTF-8 bytes of the new title, one char per byte: ë takes two bytes, so the
        // 10-char title fills exactly the 11 bytes of "Hells Bells" and no offset in the file
        // moves.
        String utf8 = new String("H\u00eblls Bell".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        // Reading and writing as ISO-8859-1 maps each byte to one char and back unchanged.
        Files.write(ogg, new String(Files.readAllBytes(ogg), StandardCharsets.ISO_8859_1).replace("Hells Bells", utf8)
                .getBytes(StandardCharsets.ISO_8859_1));
        // The child JVM's default charset is ISO-8859-1, as is the decoding in java(), so ë
        // appears only if the tag was read as UTF-8; the } checks that nothing follows the title.
        out = java("-Dfile.encoding=ISO-8859-1", "-Duser.home=" + tmp, MusicUtil.class.getName(), "tags", acdc);
        assertTrue(out.contains("title=H\u00eblls Bell}"), out);

        File cut = new File(tmp, "cut");            // a FLAC file that ends before its last metadata block
        cut.mkdir();
        Files.write(new File(cut, "cut.flac").toPath(), Arrays.copyOf(Files.readAllBytes(Paths.get(acdc, "02 Shoot to Thrill.flac")), 42));
        // The time limit turns a read that never returns on the cut file into a failure instead of
        // a hung build.
        out = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> output(() -> MusicUtil.main(new String[] {"tags", cut.getPath()})));
        assertTrue(out.contains("cut.flac ignored"), out);
        // A missing file must be reported in the output; an exception escaping process would fail
        // the test inside output.
        out = output(() -> new TagReader().process(new File(tmp, "gone.mp3")));
        assertTrue(out.contains("FileNotFoundException"), out);
    }

    @Test
    void strangeNamesTheSlashedArtist() throws Exception {
        String out = run("strange");
        assertTrue(out.contains(acdc + "/01 Hells Bells.ogg\nGenre: Rock\nPerformer: null\nArtist: AC/DC\n"), out);
        assertFalse(out.contains("Pink Floyd"), out);
    }

    @Test
    void missingListsDirectoriesWithoutCovers() throws Exception {
        Files.copy(Paths.get(floyd, "01 Shine On.mp3"), Paths.get(lib.getPath(), "loose.mp3"));   // the start path has no cover either
        // The miles album has a cover.jpg and is not listed.
        assertEquals(lib + "\n" + acdc + "\n" + floyd + "\n", logFree(run("missing")));
    }

    @Test
    void listSortsArtistAndTitle() throws Exception {
        assertEquals("AC-DC => Back in Black\nMiles Davis => Kind of Blue\nPink Floyd => Wish You Were Here\n",
                logFree(run("list")));
    }

    @Test
    void dupsFindsTwoMusicTypes() throws Exception {
        // Only the acdc album holds both FLAC and Ogg files.
        assertEquals(acdc + " <> [flac, ogg] has 2\n", logFree(run("dups")));
    }

    @Test
    void smallListsOnlyMusicFiles() throws Exception {
        String out = logFree(run("small"));
        assertEquals(5, out.split("\n").length, out);
        assertTrue(out.contains("1632 " + floyd + "/01 Shine On.mp3"), out);
        // Art, GIFs and text files are left out.
        assertFalse(out.contains(".gif") || out.contains(".txt") || out.contains(".jpg"), out);
    }

    @Test
    void onepixelDeletesOnlyTheOnePixelGif() throws Exception {
        assertTrue(run("onepixel").contains("will delete " + acdc + "/pixel.gif"));
        assertFalse(new File(acdc, "pixel.gif").exists());
        assertTrue(new File(miles, "cover.jpg").exists());      // a 2x2 GIF
    }

    @Test
    void flacReportsTheCorruptFile() throws Exception {
        String out = run("flac");
        // Each FLAC file is tested with flac -t; only the failing one gets an error line, and the
        // totals count both files.
        assertTrue(out.contains("CMD to execute\nflac -t " + acdc + "/02 Shoot to Thrill.flac"), out);
        assertTrue(out.contains(acdc + "/03 Broken.flac 03 Broken.flac: *** Got error code"), out);
        assertFalse(out.contains(acdc + "/02 Shoot to Thrill.flac 02"), out);
        assertTrue(out.contains("files processed Total: 2 Success: 1"), out);
    }

    @Test
    void unknownCommandPrintsUsageAndFails() throws Exception {
        // Run in its own JVM so the exit status can be seen; java() puts it on the first line.
        String out = java("-Duser.home=" + tmp, MusicUtil.class.getName(), "bogus", lib.getPath());
        assertTrue(out.startsWith("1\n"), out);
        assertTrue(out.contains("usage:\n   java com.pelratix.utils.music.MusicUtil <command>"), out);
    }

    @Test
    void ignoredFileTypesAndCleanTags() {
        CoverFinder covers = new CoverFinder();
        SmallMusicFinder small = new SmallMusicFinder();
        // None of these names has a music extension, and the last one ends in a bare dot; both
        // finders must skip every one.
        for (String name : new String[] {"asin.txt", "cover.jpg", "a.gif", "b.png", "noextension."}) {
            assertTrue(covers.ignoreFile(new File(name)), name);
            assertTrue(small.ignoreFile(new File(name)), name);
        }
        assertFalse(covers.ignoreFile(new File("a.ogg")));
        assertFalse(small.ignoreFile(new File("a.wma")));
        // 50000 is the first size that is not too small.
        assertTrue(small.isTooSmall(49999, new File("a.mp3")));
        assertFalse(small.isTooSmall(50000, new File("a.mp3")));

        StrangeFinder strange = new StrangeFinder();
        // A null tag counts as clean.
        assertTrue(strange.tagClean(null));
        assertTrue(strange.tagClean("Kind of Blue"));
        // A non-ASCII letter, a tab, a slash and a backslash each make a tag unclean.
        for (String tag : new String[] {"Mot\u00f6rhead", "tab\there", "AC/DC", "back\\slash"}) {
            assertFalse(strange.tagClean(tag), tag);
        }
        assertEquals(SongDescription.SD_ARTIST, SongDescription.matchTag("ARTIST"));
        // ENCODER maps to the comment slot.
        assertEquals(SongDescription.SD_COMMENT, SongDescription.matchTag("ENCODER"));
        assertEquals("Rock", Genre.getName(17));
        // A number outside the table gives "unknown".
        assertEquals("unknown", Genre.getName(-1));
    }

    /** the output less the lines that logging adds */
    static String logFree(String out) {
        // (?m) lets ^ match at each line start; the pattern removes header lines shaped as a
        // three-letter month, a day, a comma and a four-digit year, and lines starting "INFO:".
        return out.replaceAll("(?m)^(\\w{3} \\d+, \\d{4} .*|INFO: .*)\n", "");
    }
}
