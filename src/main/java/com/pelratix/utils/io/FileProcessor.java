package com.pelratix.utils.io;

import java.io.File;

/** what DirWalker hands each file and directory it finds to
 */
public abstract class FileProcessor {

    public abstract void process(File fileToProcess);

    /** @return true if the walk should go into this directory
     */
    public abstract boolean decendDir(File dirToDecend);

    public abstract void dumpValues();

    public abstract boolean mustDumpResults();
}
