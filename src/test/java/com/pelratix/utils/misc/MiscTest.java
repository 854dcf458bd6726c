/*
 * Tests of small helpers: the output Password.main prints, IdentifyEmptyGif on files of the sample
 * library, the byte readers of ByteArrayUtils, and the single instance of SecRandom.
 */
package com.pelratix.utils.misc;

import static com.pelratix.utils.TestSupport.output;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelratix.utils.music.IdentifyEmptyGif;
import org.junit.jupiter.api.Test;

class MiscTest {

    @Test
    void passwordPrintsTheObfuscatedPhrase() throws Exception {
        // the first 15 characters of Base64(SHA1(seed + "open sesame" + seed))
        assertEquals("Customer test starting...\nlooking for open sesame\ngXy0V9PMd3iFSlv\nCustomer test done\n",
                output(() -> Password.main(new String[] {"open sesame"})));
        assertThrows(IllegalArgumentException.class, () -> new Password("abc"));
    }

    @Test
    void identifyEmptyGifTellsOnePixelGifs() throws Exception {
        String lib = "src/test/resources/library/";
        // Only the one-pixel GIF gives true; a JPEG and a text file both give false.
        assertEquals("true\n", output(() -> IdentifyEmptyGif.main(new String[] {lib + "AC-DC/Back in Black/pixel.gif"})));
        assertEquals("false\n", output(() -> IdentifyEmptyGif.main(new String[] {lib + "Miles Davis/Kind of Blue/cover.jpg"})));
        assertEquals("false\n", output(() -> IdentifyEmptyGif.main(new String[] {lib + "Miles Davis/Kind of Blue/asin.txt"})));
    }

    @Test
    void byteOrders() {
        byte[] a = {(byte) 0x81, 0x02, 0x7F, (byte) 0xFF, 0x00};
        // Little-endian: the bytes 81 02 7F are read from the last one back, giving 0x7F0281.
        assertEquals(0x7F0281, ByteArrayUtils.intFromByteArray(a, 0, 3));
        // With FF added the value passes the positive range of int, hence a long; masking with
        // 0xff stops 0x81 and 0xFF from sign-extending.
        assertEquals(0xFF7F0281L, ByteArrayUtils.longFromArray(a, 0, 4));
        assertEquals(0x81027F, ByteArrayUtils.intFromBigEndainByteArray(a, 0, 3));
        // Sync-safe keeps 7 bits a byte: 02, 7F and FF become 02, 7F and 7F, shifted by 14, 7 and
        // 0.
        assertEquals((0x02 << 14) | (0x7F << 7) | 0x7F, ByteArrayUtils.intFromSyncSafeByteArray(a, 1, 3));
        assertTrue(ByteArrayUtils.startsWith(a, 2, new byte[] {0x7F, (byte) 0xFF}));
        // At offset 4 only one byte is left for a two-byte prefix, so the result is false rather
        // than an index error.
        assertFalse(ByteArrayUtils.startsWith(a, 4, new byte[] {0x00, 0x00}));
        assertFalse(ByteArrayUtils.startsWith(new byte[2], new byte[3]));
    }

    @Test
    void secRandomIsOneGenerator() {
        assertSame(SecRandom.getInstance(), SecRandom.getInstance());
    }
}
