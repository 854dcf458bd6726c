/*
 * Opens one music file, picks a SongTagReader by extension, and collects the normalised tags that
 * reader reports into resultMap. Callers construct it, call guessFirstParser, then processFile,
 * then read getTags. The reader reaches the file, the stream and the map through readFrom, fisFrom
 * and putNormalizedParts.
 */
package com.pelratix.utils.music;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

public class TagParser {
    public static String revision = "$Revision: 1.3 $";
    
    public final static byte[] ID3V_2tag = {'I', 'D', '3'};
    public final static byte[] ID3V_1tag = {'T', 'A', 'G'};
    public static final byte[] OGG_tag = {'O', 'g', 'g'};
	/**
	 * The Ogg and FLAC markers are split into a three-byte prefix and a fourth byte, matching how
	 * OggParser reads three bytes and then one.
	 */
	public static final byte OGG_tag_4th = 'S';
	public static final byte[] Vorbis_tag = {'v', 'o', 'r', 'b', 'i', 's'};
	public static final byte[] FLAC_tag = {'f', 'L', 'a'};
	public static final byte FLAC_tag_4th = 'C';
    public final static String PathTag = "AlbumDirectory";
    public final static String FileNameTag = "FileName";
	
	
    
	/**
	 * Seeded by the constructor with the parent directory and the file name, so it is never empty
	 * even if no tags are found.
	 */
	protected HashMap<String, String> resultMap;
	private File readFrom;
	private FileInputStream fisFrom;

	protected SongTagReader myReader = null;
    
    
	public TagParser(File file) throws FileNotFoundException {
		readFrom = file; 
		// The stream is opened here and is only closed by a reader; OggParser closes it on its
		// normal path.
		fisFrom = new FileInputStream(readFrom);      
		resultMap = new HashMap<String, String>();
		resultMap.put(PathTag, file.getParent());
		resultMap.put(FileNameTag, file.getName());

	}

	public void processFile()  throws IOException, TagErrorException  {

		// myReader is null until guessFirstParser has run.
		myReader.processTags();
	}
	
    public HashMap<String, String> getTags() {
    	return resultMap;
    }
    
    /**
     * Picks a reader from the extension after the last dot. Flac and ogg share OggParser, which
     * tells the two apart by their first bytes. Any constructor that throws TagErrorException
     * falls back to DoNothingParser.
     */
    public void guessFirstParser() {
        String cFile = readFrom.getPath();
        String extension = cFile.substring(cFile.lastIndexOf(".") + 1);
        try {
        if(extension.equalsIgnoreCase("mp3")) {
	    	myReader = new Mp3Parser(this);
		} else if (extension.equalsIgnoreCase("flac") || extension.equalsIgnoreCase("ogg")) {
			myReader = new OggParser(this);
		} else if(extension.equalsIgnoreCase("wma")) {
			myReader = new DoNothingParser(this);
		} else {
			myReader = new DoNothingParser(this);
		}
        } catch(TagErrorException tee) {
			myReader = new DoNothingParser(this);
		}
    }
    
    public void dumpValues() {
        if(resultMap == null || resultMap.size() == 0) {
            System.out.println("I have nothing to dump");
    		return;
        }
	   
	   Set<String> keys = resultMap.keySet();
	   
	   for(String k : keys) {
	       String v = resultMap.get(k);
	       System.out.printf("k: %s => %s\n", k, v);
	   }
    }

    /**
     * Extra parts beyond the second are ignored. Unknown names all map to "comment", so the last
     * unknown one read is the one kept.
     */
    protected void putNormalizedParts(String[] parts) {
        if(parts == null || parts.length < 2) {
            return ;
        }
        String tag = SongDescription.matchTag(parts[0]);
        putSignificantParts(tag, parts[1]);
    }
    
    protected void putSignificantParts(String tag, String val) {
        if(tag == null || val == null || val.trim().length() == 0) {
	    return;
        }
        // Values are trimmed and blank ones dropped. A later value for the same tag overwrites an
        // earlier one.
        resultMap.put(tag, val.trim());
    }

    public File readFrom() {
	return readFrom;
    }

    public FileInputStream fisFrom() {
	return fisFrom;
    }
    
   public String toString() {
       StringBuffer sb = new StringBuffer();
       sb.append("TagParser ");
       // Reports which reader class guessFirstParser chose.
       sb.append(myReader.getClass().getName());
       return sb.toString();
   }
}
