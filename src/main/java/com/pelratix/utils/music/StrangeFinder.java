/*
 * Parses the tags of each file and prints the file along with its genre, performer, artist and
 * title when any of these holds a character that tagClean rejects. Tag errors and IO errors are
 * reported and the walk goes on.
 */
package com.pelratix.utils.music;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class StrangeFinder  extends MusicFileProcessor {
    public static volatile String revision = "$Revision: 1.1 $";
    
    @Override
    public void process(File fileToProcess) {
        if(fileToProcess.isDirectory()) {
            return;
        }
        TagParser aTagP = null;
        try {
            // guessFirstParser must run before processFile, since it is what sets the reader that
            // processFile calls.
            aTagP = new TagParser(fileToProcess);
            aTagP.guessFirstParser();
            aTagP.processFile();
            boolean cleanTags = true;
            HashMap hm = aTagP.getTags();
            cleanTags &= tagClean((String)hm.get(SongDescription.SD_GENRE));
            cleanTags &= tagClean((String)hm.get(SongDescription.SD_PERFORMER));
            cleanTags &= tagClean((String)hm.get(SongDescription.SD_ARTIST));
            cleanTags &= tagClean((String)hm.get(SongDescription.SD_TITLE));
            if(!cleanTags) {
            	System.out.println(fileToProcess);
                System.out.println("Genre: " + hm.get(SongDescription.SD_GENRE));
                System.out.println("Performer: " + hm.get(SongDescription.SD_PERFORMER));
                System.out.println("Artist: " + hm.get(SongDescription.SD_ARTIST));
                System.out.println("Title: " + hm.get(SongDescription.SD_TITLE));
            }
        } catch(TagErrorException tee) {
            System.err.println(tee.getFileName() + " ignored");
            System.err.println(tee);
        } catch(IOException io) {
            io.printStackTrace();
        }
    }
	
    /**
     * Rejects a tag containing any char above 0x7F, any control char below space, or a slash or
     * backslash. For 'é' (0xE9), 0xE9 & 0xFF80 = 0x80, so it is rejected. A null tag counts as
     * clean.
     */
    protected boolean tagClean(String tag) {
		if(tag == null) {
			return true;
		}
		for(int i = 0; i < tag.length(); i++) {
			int leadBits = 0xff80;
			char c = tag.charAt(i);
			if((c&leadBits) != 0) {
				return false;
			}
			if(c < ' ') { // space count as good
				return false;
			}
			if(c=='\\' || c=='/') {
				return false;
			}
		}
		return true;
    }
    

    /* (non-Javadoc)
     * @see com.pelratix.utils.music.MusicFileProcessor#dumpValues()
     */
    @Override
    public void dumpValues() {
    }
    
    /**
     * The map is printed even after the "nothing to dump" message, so a null map prints "null".
     */
    public void dumpValues(HashMap fhm) {
        if(fhm == null || fhm.size() == 0) {
            System.out.println("I have nothing to dump");
        }
        System.out.println(fhm);
    }
    
    /* (non-Javadoc)
     * @see com.pelratix.utils.music.MusicFileProcessor#decendDir(java.io.File)
     */
    @Override
    public boolean decendDir(File dirToDecend)  {
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.pelratix.utils.music.MusicFileProcessor#mustDumpResults()
     */
    @Override
    public boolean mustDumpResults() {
        return true;
    }
}
