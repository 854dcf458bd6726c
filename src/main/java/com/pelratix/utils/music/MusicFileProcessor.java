package com.pelratix.utils.music;

import com.pelratix.utils.io.FileProcessor;

/**
 * the base of the MusicUtil commands: what the user asked for and the counts of what was done
 */
public abstract class MusicFileProcessor extends FileProcessor {
    protected CommandAndOptions userInput;
    protected final String fileSep = System.getProperty("file.separator");
    protected int totProcessed = 0;
    protected int totSuccess = 0;
    protected int totSkipped = 0;

    protected void countProcessed() {
        totProcessed++;
    }

    protected void countSuccess() {
        totSuccess++;
    }

    protected void countSkipped() {
        totSkipped++;
    }
}
