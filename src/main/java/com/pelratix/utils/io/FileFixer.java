/*
 * Base for per-file processors that keeps the file handed to the constructor; subclasses supply
 * parseInput, while process and closeAndRename do nothing unless overridden.
 */
package com.pelratix.utils.io;

import java.io.File;
import java.io.IOException;

public abstract class FileFixer {
    protected File theFile;
    public static String directoryToUse = "D:\\web/jdoe/genealogy/internettree";
    public final static String TEMPOutputExtension = ".tmp";

    protected abstract void parseInput();

    protected FileFixer(File fileToProcess) {
        theFile = fileToProcess;
    }

    public void process() {
    }

    protected void closeAndRename() throws IOException {
    }
}
