/*
 * Reads tag comments from FLAC and Ogg Vorbis files and hands each "name=value" pair to the owning
 * TagParser. processTags sniffs the first four bytes of the shared stream and sends it to
 * readFlacBlocks or readOggFile. readOggFile checks the identification header, finds the comment
 * header and then calls readOggCommentBlocks. Every path reads forward on the one FileInputStream
 * owned by the TagParser, so each step depends on how many bytes the earlier steps consumed.
 * Length fields go through checkedLength or blockLength before any buffer is allocated.
 */
package com.pelratix.utils.music;

import com.pelratix.utils.misc.ByteArrayUtils;

import java.io.FileInputStream;
import java.io.IOException;

public class OggParser extends SongTagReader {
    public static volatile String revision = "$Revision: 1.2 $";
    /**
     * These block type numbers are compared with the low seven bits of the first byte of each FLAC
     * metadata block header.
     */
    static final int BT_STREAMINFO = 0;
    static final int BT_PADDING = 1;
    static final int BT_APPLICATION = 2;
    static final int BT_SEEKTABLE = 3;
    static final int BT_VORBIS_COMMENT = 4;
    static final int BT_CUESHEET = 5;
    
    public OggParser(TagParser parser) {
        super(parser);
    }
    
    
    /**
     * Reads three bytes and matches them against the three-byte markers, then reads one more byte
     * to confirm FLAC or Ogg. The stream is therefore positioned just after the four marker bytes
     * when a block reader starts.
     */
    public void processTags() throws TagErrorException  {
        byte checkG;
        byte checkC;
        byte[] first = null;
        
        try {
            first = new byte[3];
            readStream().read(first);
            if(ByteArrayUtils.startsWith(first, TagParser.FLAC_tag)) {
                checkC = (byte)readStream().read();
                if(checkC == TagParser.FLAC_tag_4th) {
                    readFlacBlocks(readStream());
                }
            } else if(ByteArrayUtils.startsWith(first, TagParser.OGG_tag)) {
                checkG = (byte)readStream().read();
                if(checkG == TagParser.OGG_tag_4th) {
                    readOggFile(readStream());
                }
            } else if(ByteArrayUtils.startsWith(first, TagParser.ID3V_1tag)) {
                System.out.println("wow, got a ID3 v1 tag");
            } else if(ByteArrayUtils.startsWith(first, TagParser.ID3V_2tag)) {
                System.out.println("wow, got a ID3 version two tag");
            } else {
                System.out.println(new String(first));
            }
            // Reached only when no IOException was thrown, including for ID3 or unknown headers
            // where nothing was parsed.
            readStream().close();
        } catch(IOException ioe) {
            throw new TagErrorException("IO error " + ioe + " reading ", readFrom() );
        }
    }
    
    /**
     * Every offset into firstOggPage counts from the byte right after the four marker bytes that
     * processTags already consumed.
     */
    protected void readOggFile(FileInputStream fis) throws IOException, TagErrorException {
        byte[] firstOggPage = new byte[54];
        int bytePos = 0;
        fis.read(firstOggPage);
        bytePos = 10;
        long granularPosition = ByteArrayUtils.intFromByteArray(firstOggPage, bytePos, 4);
        bytePos += 4;
        int serialNumber = ByteArrayUtils.intFromByteArray(firstOggPage, bytePos, 4);
        bytePos += 4;
        // skip the page checksum
        bytePos += 4;
        // The byte is signed, so a count above 127 comes out negative and the method returns
        // early.
        int numEntries = firstOggPage[bytePos];
        bytePos++;
        // Past the entries, the code needs 28 bytes: head type 1, marker 6, version 4, channels 1
        // and four 4-byte rates. Here bytePos is 23, so 23 + n + 28 <= 54 allows at most 3
        // entries.
        if(numEntries < 0 || bytePos + numEntries + 28 > firstOggPage.length) {
            return;
        }
        bytePos += numEntries;
        int headType = firstOggPage[bytePos];
        bytePos++;
        if(ByteArrayUtils.startsWith(firstOggPage, bytePos, TagParser.Vorbis_tag)) {
            bytePos += TagParser.Vorbis_tag.length;
        } else {
            return;
        }
        int vorbisVersion = ByteArrayUtils.intFromByteArray(firstOggPage, bytePos, 4);
        bytePos += 4;
        if(vorbisVersion != 0) {
            // A nonzero version is only reported, and parsing continues.
            System.err.println("version not good, " + vorbisVersion);
        }
        int nChans = firstOggPage[bytePos];
        bytePos++;
        int bitRate = ByteArrayUtils.intFromByteArray(firstOggPage, bytePos, 4);
        bytePos += 4;
        int minBitRate = ByteArrayUtils.intFromByteArray(firstOggPage, bytePos, 4);
        bytePos += 4;
        int maxBitRate = ByteArrayUtils.intFromByteArray(firstOggPage, bytePos, 4);
        bytePos += 4;
        int bitRateIdentifier = ByteArrayUtils.intFromByteArray(firstOggPage, bytePos, 4);
        bytePos += 4;
        byte[] anotherOggheader = new byte[4];
        fis.read(anotherOggheader);
        // Only the three-byte "Ogg" prefix of the next page is checked, not the fourth byte.
        if(ByteArrayUtils.startsWith(anotherOggheader, 0, TagParser.OGG_tag)) {
            byte[] skippedBytes = new byte[22];
            fis.read(skippedBytes);
            int bcount  = 0;
            byte b;
            // Scans byte by byte for the first byte of Vorbis_tag. Because bcount is
            // post-incremented, up to 52 bytes are read. The check below throws whenever bcount
            // has reached 50, including when the scan ran out.
            do {
               b = (byte)fis.read();
            } while ((b != TagParser.Vorbis_tag[0]) && (bcount++ <= 50));
            if(bcount >= 50) {
               throw new TagErrorException("PIB, can't find vorbis in ogg file", readFrom().getAbsolutePath());
            }
            byte[] fivemore = new byte[5];
            fis.read(fivemore);
            // Requires the five bytes after the matched first byte to equal the rest of
            // Vorbis_tag; otherwise no comments are read and no error is raised.
            if(ByteArrayUtils.startsWith(TagParser.Vorbis_tag, 1, fivemore)) {
                readOggCommentBlocks(fis);
            }
        } else {
            throw new TagErrorException("PIB, can't find ogg tag in ogg file", readFrom().getAbsolutePath());
        }
   }
    
   protected void readOggCommentBlocks(FileInputStream fis) throws IOException {
        byte[] vendorLenBlock = new byte[4];
        byte[] ucListLenBlock;
        byte[] ucLenBlock;
        String userComment;
        int vendorLen;
        int ucListLen;
        int userCommentLen;
        // The file size is the upper bound for any single length field, so a corrupt length cannot
        // request a buffer larger than the file.
        long fileLen = readFrom().length();
        
        fis.read(vendorLenBlock);
        vendorLen = checkedLength(ByteArrayUtils.intFromByteArray(vendorLenBlock, 0, vendorLenBlock.length), fileLen);
        byte[] vendorString = new byte[vendorLen];
        fis.read(vendorString);
		ucListLenBlock = new byte[4];
        fis.read(ucListLenBlock);
        // Each list entry needs at least a 4-byte length field, so the entry count cannot exceed
        // the file length divided by 4.
        ucListLen = checkedLength(ByteArrayUtils.intFromByteArray(ucListLenBlock, 0, ucListLenBlock.length), fileLen / 4);
        for(int ucIdx = 0; ucIdx < ucListLen; ucIdx++) {
            ucLenBlock = new byte[4];
            fis.read(ucLenBlock);
            userCommentLen = checkedLength(ByteArrayUtils.intFromByteArray(ucLenBlock, 0, ucLenBlock.length), fileLen);
            byte[] userCommentBlock = new byte[userCommentLen];
            fis.read(userCommentBlock);
            userComment = new String(userCommentBlock, "UTF-8");
            // Only parts[0] and parts[1] are used downstream. "TITLE=a=b" stores "a", and "TITLE="
            // splits to one part and is ignored.
            String[] parts = userComment.split("=");
            putNormalizedParts(parts);
        }
    }
    
    /**
     * Loops over FLAC metadata blocks until one has the high bit of its first header byte set.
     * Each header is one flag/type byte followed by a 3-byte big-endian length. For example, 0x84
     * 00 00 28 is the last block, type 4, with 40 bytes of data.
     */
    protected void readFlacBlocks(FileInputStream fis)  throws IOException {
        byte[] metadataheader;
        byte[] metaBlock;
        int mdhLen;
        int blockType;
        boolean lastMetaBlock = false;
        int currentOffset = 0;
        long fileLen = readFrom().length();
        
        metadataheader = new byte[4];
        while(!lastMetaBlock) {
            if(fis.read(metadataheader) < metadataheader.length) {
                throw new IOException("truncated metadata block header");
            }
            mdhLen = checkedLength(ByteArrayUtils.intFromBigEndainByteArray(metadataheader, 1, 3), fileLen);
            blockType = metadataheader[0] & 0x7f;
            if((metadataheader[0] & 128) != 0) {
                // the last block still carries data, so it is read as well
                lastMetaBlock = true;
            }
            // Every block body is read in full, even for ignored types, so the stream lands on the
            // next header.
            metaBlock = new byte[mdhLen];
            fis.read(metaBlock);
            currentOffset = 0;
            switch(blockType) {
                case BT_STREAMINFO:
                case BT_PADDING:
                case BT_APPLICATION:
                case BT_SEEKTABLE:
                    // no dumping this stuff in the metadata
                    break;
                case BT_VORBIS_COMMENT:
                    // Each length is checked by blockLength against the bytes left in metaBlock,
                    // so a bad length throws instead of reading past the block.
                    int vendorLen = blockLength(metaBlock, currentOffset);
                    currentOffset += 4;
                    // The vendor string is decoded with the platform default charset, unlike the
                    // comments, which use UTF-8.
                    String vendorString = new String(metaBlock, currentOffset, vendorLen);
                    currentOffset += vendorLen;
                    int userCommentListLen = blockLength(metaBlock, currentOffset);
                    currentOffset += 4;
                    int len = 0;
                    String userComment = null;
                    for(int i = 0; i < userCommentListLen; i++) {
                        len = blockLength(metaBlock, currentOffset);
                        currentOffset += 4;
                        userComment = new String(metaBlock, currentOffset, len, "UTF-8");
                        String[] parts = userComment.split("=");
                        putNormalizedParts(parts);
                        currentOffset += len;
                    }
                    
                    break;
                case BT_CUESHEET:
                    System.out.println("got a cuesheet");
                    break;
                default:
                    System.out.println("unknown block type " + blockType);
                    break;
            }
        }
    }

    /**
     * Rejects lengths below zero or above limit with an IOException, then narrows to int.
     */
    private static int checkedLength(long len, long limit) throws IOException {
        if(len < 0 || len > limit) {
            throw new IOException("length " + len + " out of range");
        }
        return (int)len;
    }

    /**
     * Needs four bytes at offset for the length field, and the length must fit in what remains
     * after it. For example, with a 40-byte block and offset 32, the allowed length is at most 4.
     */
    private static int blockLength(byte[] block, int offset) throws IOException {
        if(offset < 0 || offset > block.length - 4) {
            throw new IOException("truncated metadata block");
        }
        return checkedLength(ByteArrayUtils.longFromArray(block, offset, 4), block.length - offset - 4);
    }
}
