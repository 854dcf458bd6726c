/*
 * Decodes a fixed-layout block of 125 bytes from the stream into named values passed to
 * putSignificantParts. Fields sit back to back: title, artist and album of 30 bytes each, year of
 * 4, comment of 29, then one track byte and one genre byte.
 */
package com.pelratix.utils.music;

import java.io.IOException;

public class ID3V1 extends Mp3Parser {

    static final int ID3V1_TITLE_LENGTH=30;
    static final int ID3V1_ARTIST_LENGTH=30;
    static final int ID3V1_ALBUM_LENGTH=30;
    static final int ID3V1_YEAR_LENGTH=4;
    /**
     * Comment is 29 bytes rather than 30 because the byte at offset 123 holds the track number.
     */
    static final int ID3V1_COMMENT_LENGTH = 29;
    static final int ID3V1_TRACKNUM_LENGTH = 1;
    
    /** 
     * Construct an MP3 Parser by reading all "stuff" other than
     * music information.
     */
    public ID3V1(TagParser tp, Mp3Parser mp3In) throws TagErrorException {
	super(tp,mp3In);
    }
    
    @Override
    public void processTags() throws TagErrorException {
	// 125 is the sum of the field lengths, 30+30+30+4+29+1+1, so the genre byte lands at offset
	// 124.
	tagBuffer = new byte[125];
	try{
	    readStream().read(tagBuffer);
	    int currentOffset=0;
	    // title
	    String title = new String(tagBuffer, currentOffset, ID3V1_TITLE_LENGTH);
	    putSignificantParts("title",title);
	    currentOffset+=ID3V1_TITLE_LENGTH;
	    // artist
	    String artist = new String(tagBuffer, currentOffset, ID3V1_ARTIST_LENGTH);
	    putSignificantParts("artist",artist);
	    currentOffset+=ID3V1_ARTIST_LENGTH;
	    // album
	    String album = new String(tagBuffer, currentOffset, ID3V1_ALBUM_LENGTH);
	    putSignificantParts("album",album);
	    currentOffset+=ID3V1_ALBUM_LENGTH;
	    // year
	    String year = new String(tagBuffer, currentOffset, ID3V1_YEAR_LENGTH);
	    putSignificantParts("date",year);
	    currentOffset+=ID3V1_YEAR_LENGTH;
	    // comment
	    String comment = new String(tagBuffer, currentOffset, ID3V1_COMMENT_LENGTH);
	    putSignificantParts("comment",comment);
	    currentOffset+=ID3V1_COMMENT_LENGTH;
	    // tracknum
	    byte tracknum=tagBuffer[currentOffset];
	    currentOffset++;
	    // A byte is signed, so zero and raw values 128 to 255 (negative here) are skipped and no
	    // track number is stored.
	    if(tracknum > 0)
		putSignificantParts("tracknumber",Integer.toString(tracknum));
	    //genre
	    byte genre = tagBuffer[currentOffset];
	    // The byte widens to an int with its sign, so codes 128 and up reach getName as negatives
	    // and map to "unknown".
	    putSignificantParts("genre",Genre.getName(genre));
	} catch (IOException ioe) {
	    throw new TagErrorException("IO error " + ioe + " reading ", readFrom());
	}
    }
    
    public static volatile String revision = "$Revision: 1.1 $";
}
