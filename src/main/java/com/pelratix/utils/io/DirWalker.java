package com.pelratix.utils.io;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/** walks a directory tree: in each directory its files come first, in name order,
 * then the subdirectories the FileProcessor wants to go into, in name order
 */
public class DirWalker {
    private File start;
    private FileFilter filter;
    private FileProcessor proc;

    /** @param filter - the entries to look at, null for all of them
     */
    public DirWalker(File start, FileFilter filter, FileProcessor proc) {
        this.start = start;
        this.filter = filter;
        this.proc = proc;
    }

    public void walk() {
        walk(start);
    }

    protected void walk(File dir) {
        File[] entries = dir.listFiles(filter);
        if (entries == null) {
            return;
        }
        Arrays.sort(entries);
        for (File f : entries) {
            if (f.isFile()) {
                proc.process(f);
            }
        }
        for (File f : entries) {
            if (f.isDirectory() && proc.decendDir(f)) {
                walk(f);
            }
        }
    }
}
