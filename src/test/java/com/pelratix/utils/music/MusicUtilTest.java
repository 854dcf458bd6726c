package com.pelratix.utils.music;

import static com.pelratix.utils.TestSupport.home;
import static com.pelratix.utils.TestSupport.library;
import static com.pelratix.utils.TestSupport.output;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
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
    }

    @Test
    void strangeNamesTheSlashedArtist() throws Exception {
        String out = run("strange");
        assertTrue(out.contains(acdc + "/01 Hells Bells.ogg\nGenre: Rock\nPerformer: null\nArtist: AC/DC\n"), out);
        assertFalse(out.contains("Pink Floyd"), out);
    }

    @Test
    void missingListsDirectoriesWithoutCovers() throws Exception {
        assertEquals(acdc + "\n" + floyd + "\n", logFree(run("missing")));
    }

    @Test
    void listSortsArtistAndTitle() throws Exception {
        assertEquals("AC-DC => Back in Black\nMiles Davis => Kind of Blue\nPink Floyd => Wish You Were Here\n",
                logFree(run("list")));
    }

    @Test
    void dupsFindsTwoMusicTypes() throws Exception {
        assertEquals(acdc + " <> [flac, ogg] has 2\n", logFree(run("dups")));
    }

    @Test
    void smallListsOnlyMusicFiles() throws Exception {
        String out = logFree(run("small"));
        assertEquals(5, out.split("\n").length, out);
        assertTrue(out.contains("1632 " + floyd + "/01 Shine On.mp3"), out);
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
        assertTrue(out.contains("CMD to execute\nflac -t " + acdc + "/02 Shoot to Thrill.flac"), out);
        assertTrue(out.contains(acdc + "/03 Broken.flac 03 Broken.flac: *** Got error code"), out);
        assertFalse(out.contains(acdc + "/02 Shoot to Thrill.flac 02"), out);
        assertTrue(out.contains("files processed Total: 2 Success: 1"), out);
    }

    @Test
    void unknownCommandPrintsUsageAndFails() throws Exception {
        Process p = new ProcessBuilder("java", "-Duser.home=" + tmp, "-cp", System.getProperty("java.class.path"),
                MusicUtil.class.getName(), "bogus", lib.getPath()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(1, p.waitFor());
        assertTrue(out.contains("usage:\n   java com.pelratix.utils.music.MusicUtil <command>"), out);
    }

    @Test
    void ignoredFileTypesAndCleanTags() {
        CoverFinder covers = new CoverFinder();
        SmallMusicFinder small = new SmallMusicFinder();
        for (String name : new String[] {"asin.txt", "cover.jpg", "a.gif", "b.png", "noextension."}) {
            assertTrue(covers.ignoreFile(new File(name)), name);
            assertTrue(small.ignoreFile(new File(name)), name);
        }
        assertFalse(covers.ignoreFile(new File("a.ogg")));
        assertFalse(small.ignoreFile(new File("a.wma")));
        assertTrue(small.isTooSmall(49999, new File("a.mp3")));
        assertFalse(small.isTooSmall(50000, new File("a.mp3")));

        StrangeFinder strange = new StrangeFinder();
        assertTrue(strange.tagClean(null));
        assertTrue(strange.tagClean("Kind of Blue"));
        for (String tag : new String[] {"Mot\u00f6rhead", "tab\there", "AC/DC", "back\\slash"}) {
            assertFalse(strange.tagClean(tag), tag);
        }
        assertEquals(SongDescription.SD_ARTIST, SongDescription.matchTag("ARTIST"));
        assertEquals(SongDescription.SD_COMMENT, SongDescription.matchTag("ENCODER"));
        assertEquals("Rock", Genre.getName(17));
        assertEquals("unknown", Genre.getName(-1));
    }

    /** the output less the lines that logging adds */
    static String logFree(String out) {
        return out.replaceAll("(?m)^(\\w{3} \\d+, \\d{4} .*|INFO: .*)\n", "");
    }
}
