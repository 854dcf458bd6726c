/*
 * A FileFixer whose parsing and processing both do nothing.
 */
package com.pelratix.utils.io;

import java.io.File;

public class DoNothingFileFixer extends FileFixer {
    public DoNothingFileFixer(File thefile) {
        super(thefile);
    }
    protected void parseInput() {}
    
    public void process() {
    }
}
