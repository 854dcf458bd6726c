/*
 * Base class for format-specific tag readers. It forwards the file, the open stream and tag
 * storage to the TagParser that created it, and subclasses implement processTags.
 */
package com.pelratix.utils.music;

import java.io.File;
import java.io.FileInputStream;

public abstract class SongTagReader {
    protected TagParser caller = null;
    
    public SongTagReader(TagParser parser) {
        caller = parser;
    }
    
    protected File readFrom()  {
        return caller.readFrom();
    }
    
    protected FileInputStream readStream() {
        return caller.fisFrom();
    }
    
    protected void putNormalizedParts(String[] parts) {
        caller.putNormalizedParts(parts);
    }

    protected void putSignificantParts(String tag, String val) {
        caller.putSignificantParts(tag, val);
    }
    
    /**
     * Called by TagParser.processFile; implementations read from readStream() and report pairs
     * through putNormalizedParts.
     */
    public abstract void processTags() throws TagErrorException ;
}
