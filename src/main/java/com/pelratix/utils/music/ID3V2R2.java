/*
 * Walks the frames already held in tagBuffer and hands the text of recognised ones to
 * putSignificantParts. Each frame is a 3-character identifier, a 3-byte big-endian size, then that
 * many content bytes; processTags steps through them and classifyTagAndValue decides which
 * identifiers become named values.
 */
package com.pelratix.utils.music;

import com.pelratix.utils.misc.ByteArrayUtils;

import java.io.IOException;

public class ID3V2R2 extends Mp3Parser {
  
    static final int HEADER__FLAG_UNSYNC = 0x80; // [7] bit
    static final int HEADER_FLAG_COMPRESSION = 0x40; // [6] bit
    
    static final int FRAME_ID_OFF = 0;
    static final int FRAME_ID_LEN = 3;

    static final int FRAME_SIZE_OFF = 3;
    static final int FRAME_SIZE_LEN = 3;

    static final int FRAME_CONTENT_OFFSET = 6;
        
    /** 
     * Construct an MP3 Parser by reading all "stuff" other than
     * music information.
     */
    public ID3V2R2(TagParser tp, Mp3Parser mp3In) throws TagErrorException, IOException {
	super(tp,mp3In);
    }
    
    @Override
    public void processTags() throws TagErrorException {
	int currFrameStart=0;
	// Each pass advances currFrameStart by 6 plus a non-negative frame size, so the loop always
	// moves forward; for example a header "TT2" 00 00 0B gives size 11 and the next frame at
	// offset 17.
	while(currFrameStart < tagBuffer.length){
	    if(tagBuffer.length - currFrameStart < FRAME_CONTENT_OFFSET)
		break; // too few bytes left for a frame header
	    String frameHeaderID = new String(tagBuffer,currFrameStart+FRAME_ID_OFF,FRAME_ID_LEN);
	    int frameSize = ByteArrayUtils.intFromBigEndainByteArray(tagBuffer,
								   currFrameStart + FRAME_SIZE_OFF,
								   FRAME_SIZE_LEN);
	    currFrameStart+=FRAME_CONTENT_OFFSET;
	    // Checked after skipping the header, so the size is compared with the bytes left for
	    // content; this keeps the string reads below inside the buffer.
	    if(frameSize < 0 || frameSize > tagBuffer.length - currFrameStart)
		throw new TagErrorException("frame size " + frameSize + " exceeds tag length reading ",
					    readFrom());
	    // No Flags on v2R2
	    if(frameHeaderID == null || frameHeaderID.trim().length() == 0){
		// A blank identifier with zero size is skipped; the header was already passed, so the loop
		// still advances by 6.
		if(frameSize == 0)
		    continue; // empty identifier with zero size is padding
	    }
	    String textValue=null;
	    // Text frames start with an encoding byte; only 0 is accepted, and the text is the
	    // remaining frameSize-1 bytes.
	    if(frameHeaderID.charAt(0)=='T' && frameSize > 0){
		byte encoding = tagBuffer[currFrameStart];
		if(encoding != 0)
		    throw new TagErrorException("PIB, implement V2R2 alternative encoding for T class, need " + encoding + " to support ",
						readFrom());
		textValue = new String(tagBuffer,currFrameStart+1,frameSize-1);
	    }
	    else textValue =  new String(tagBuffer,currFrameStart,frameSize);
	    classifyTagAndValue(frameHeaderID,textValue);
	    currFrameStart+=frameSize;
	}
    }
    
    protected void classifyTagAndValue(String id, String val){
	// Identifiers not listed here are dropped after being read.
	if(id.equals("TT1"))
	    putSignificantParts("contentgroup",val);
	else if(id.equals("TT2"))
	    putSignificantParts("title",val);
	else if(id.equals("TT3"))
	    putSignificantParts("version",val);
	else if(id.equals("TP1"))
	    putSignificantParts("artist",val);
	else if(id.equals("TP2"))
	    putSignificantParts("performer",val);
	else if(id.equals("TP3"))
	    putSignificantParts("conductor",val);
	else if(id.equals("TP4"))
	    putSignificantParts("interpreted",val);
	else if(id.equals("TAL"))
	    putSignificantParts("album",val);
    }

    public static volatile String revision = "$Revision: 1.1 $";
}
