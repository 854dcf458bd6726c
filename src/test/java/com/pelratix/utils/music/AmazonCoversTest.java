/*
 * Tests of the cover look-ups: setUp starts AmazonStub on a free port and writes a musicutil.conf
 * naming test ids and the stub as proxy, so AmazonTest, AmazonCovers and the covers command of
 * MusicUtil get their answers through the stub. The tests check the printed records, the files
 * written into the working directory, and what the covers command adds to or deletes from each
 * album of a copied sample library.
 */
package com.pelratix.utils.music;

import static com.pelratix.utils.TestSupport.amazonStub;
import static com.pelratix.utils.TestSupport.home;
import static com.pelratix.utils.TestSupport.library;
import static com.pelratix.utils.TestSupport.output;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.AmazonStub;

/** the cover look-ups, against the Amazon stand-in reached as a proxy */
class AmazonCoversTest {
    @TempDir
    File tmp;
    AmazonStub stub;

    @BeforeEach
    void setUp() throws Exception {
        // Port 0 takes a free port; getPort gives the real number for ProxyPort and for the
        // expected image URL.
        stub = amazonStub(0);
        home(tmp, "AmazonSubscriptionId=test-subscription", "AmazonAffiliateId=test-affiliate",
                "ProxyWanted=true", "ProxyHost=localhost", "ProxyPort=" + stub.getPort());
    }

    @AfterEach
    void tearDown() throws Exception {
        // Stops the stub started in setUp.
        stub.close();
    }

    @Test
    void amazonTestPrintsWhatItFinds() throws Exception {
        String found = output(() -> AmazonTest.main(new String[] {"pink", "floyd"}));
        // A record prints as ASIN, title, artist and image URL, one per line, with the URL on the
        // stub's host and port.
        assertTrue(found.contains("B0000PF001\nWish You Were Here\nPink Floyd\nhttp://localhost:" + stub.getPort()
                + "/images/B0000PF001.500.jpg\n"), found);
        String all = output(() -> AmazonTest.main(new String[] {"miles", "davis", "&", "nirvana"}));   // every keyword is sent
        assertTrue(all.contains("no matching records found at Amazon.com"), all);
        String none = output(() -> AmazonTest.main(new String[] {"--c", "floyd"}));
        assertTrue(none.contains("no matching records found at Amazon.com"), none);
    }

    @Test
    void amazonCoversWritesTheFilesHere() throws Exception {
        String here = System.getProperty("user.dir");
        // AmazonCovers writes into user.dir, so user.dir is pointed at tmp and restored in finally
        // for the tests that follow.
        System.setProperty("user.dir", tmp.getPath());
        try {
            output(() -> AmazonCovers.main(new String[] {"--safe", "miles", "davis"}));
        } finally {
            System.setProperty("user.dir", here);
        }
        assertEquals("B0000MD001\nKind of Blue\nMiles Davis\n", Files.readString(new File(tmp, "asin.txt").toPath()));
        for (String image : new String[] {"cover.jpg", "albumartsmall.jpg", "thumb.jpg"}) {
            assertEquals((byte) 0xFF, Files.readAllBytes(new File(tmp, image).toPath())[0], image); // a JPEG
        }
    }

    @Test
    void coversFillsEachAlbumWithoutAsin() throws Exception {
        File lib = library(new File(tmp, "lib"));
        output(() -> MusicUtil.main(new String[] {"covers", lib.getPath()}));
        // A TreeSet sorts the listing, since File.list gives no set order.
        assertEquals("[01 Shine On.mp3, albumartsmall.jpg, asin.txt, cover.jpg, thumb.jpg]",
                new TreeSet<String>(Arrays.asList(new File(lib, "Pink Floyd/Wish You Were Here").list())).toString());
        File acdc = new File(lib, "AC-DC/Back in Black");   // found from the Ogg tags; its art is one-pixel GIFs
        assertTrue(Files.readString(new File(acdc, "asin.txt").toPath()).startsWith("B0000AC001\n"));
        assertEquals(5, acdc.list().length, "the GIFs were deleted");
        // This album came with asin.txt and cover.jpg, so covers adds nothing to it.
        assertEquals(2, new File(lib, "Miles Davis/Kind of Blue").list((d, n) -> n.endsWith(".txt") || n.endsWith(".jpg")).length);
    }

    @Test
    void coversClassicalSearchesOnlyClassicalMusic() throws Exception {
        File lib = library(new File(tmp, "lib"));
        output(() -> MusicUtil.main(new String[] {"covers", "--classical", lib.getPath()}));
        // With --classical this album, tagged Rock, gets nothing and keeps only its mp3.
        assertEquals(1, new File(lib, "Pink Floyd/Wish You Were Here").list().length);
    }
}
