package com.pelratix.utils.music;

import com.pelratix.utils.misc.ByteArrayUtils;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * finds the tag of an mp3 file: an ID3v2.2 tag at its start, read by ID3V2R2,
 * else an ID3v1 tag in its last 128 bytes, read by ID3V1
 */
public class Mp3Parser extends SongTagReader {
    static final int ID3V2_HEADER_LENGTH = 10;
    static final int ID3V2_VERSION_OFF = 3;
    static final int ID3V2_SIZE_OFF = 6;
    static final int ID3V2_SIZE_LEN = 4;
    static final int ID3V1_TAG_LENGTH = 128;

    protected byte[] tagBuffer = null;

    public Mp3Parser(TagParser tp) throws TagErrorException {
	super(tp);
    }

    /**
     * a reader of the tag that mp3In found
     */
    public Mp3Parser(TagParser tp, Mp3Parser mp3In) throws TagErrorException {
	super(tp);
	tagBuffer = mp3In.tagBuffer;
    }

    @Override
    public void processTags() throws TagErrorException {
	try{
	    FileInputStream fis = readStream();
	    byte[] header = new byte[ID3V2_HEADER_LENGTH];
	    int got = fis.read(header);
	    long id3v1Start = readFrom().length() - ID3V1_TAG_LENGTH;
	    if(got == ID3V2_HEADER_LENGTH && ByteArrayUtils.startsWith(header, TagParser.ID3V_2tag)
	       && header[ID3V2_VERSION_OFF] == 2){
		tagBuffer = new byte[ByteArrayUtils.intFromSyncSafeByteArray(header, ID3V2_SIZE_OFF, ID3V2_SIZE_LEN)];
		fis.read(tagBuffer);
		new ID3V2R2(caller, this).processTags();
	    }
	    else if(id3v1Start >= 0){
		fis.getChannel().position(id3v1Start);
		byte[] marker = new byte[TagParser.ID3V_1tag.length];
		fis.read(marker);
		if(ByteArrayUtils.startsWith(marker, TagParser.ID3V_1tag))
		    new ID3V1(caller, this).processTags();     // reads on from just past "TAG"
	    }
	    fis.close();
	} catch (IOException ioe) {
	    throw new TagErrorException("IO error " + ioe + " reading ", readFrom());
	}
    }
}
