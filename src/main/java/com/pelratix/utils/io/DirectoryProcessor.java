/*
 * scan hands this object to a DirWalker; each file passed to process is classified by decideKind,
 * which prints where the file lies and always returns a DoNothingFileFixer, so processing changes
 * nothing.
 */
package com.pelratix.utils.io;

import java.io.File;
import java.io.IOException;

/** walks a directory tree and reports the subdirectory and name of each file found
 */
public class DirectoryProcessor extends FileProcessor {
    private String startdir;
    private String ignoreExt = null;

    public DirectoryProcessor(String filespec, String skipExt) {
        ignoreExt = skipExt;
        try {
            File temp = new File(filespec);
            // If this throws, the stack trace is printed and startdir stays null.
            startdir = temp.getCanonicalPath();
        } catch (IOException ioe) { ioe.printStackTrace();}
    }

    public boolean scan() {
        System.out.println("scan called for " + startdir);
        File theStart = new File(startdir);
        
        DirWalker walk = new DirWalker(theStart, null, this);
        try {
            walk.walk();
            // True only if the walk finished without throwing; exceptions are printed, not
            // rethrown.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void process(File fileToProcess) {
        FileFixer ff = decideKind(fileToProcess);
        ff.process();
    }

    public boolean decendDir(File dirToDecend) {
        return true;
    }

    protected FileFixer decideKind(File fileToProcess) {
        FileFixer rval = new DoNothingFileFixer(fileToProcess);
        String cannon = null;
        try {
            cannon = fileToProcess.getCanonicalPath();
            if (cannon == null) {
                return rval;
            }
        } catch (IOException ioe) { ioe.printStackTrace();}
        // A plain suffix test on the canonical path: ".bak" skips "a.bak", and "bak" would also
        // skip "notebak".
        if ((ignoreExt != null) && cannon.endsWith(ignoreExt)) {
            return rval;
        }
        // all this interestingPart stuff does is get the name of the file without the super directory chain
        String interestingPart = cannon.substring(startdir.length()+1);
        String subdir = null;
        String filename = null;
        // With startdir "/data/tree", "/data/tree/Smith/a/b.txt" yields subdir "smith",
        // lowercased, and filename "a/b.txt"; a file directly in the start directory leaves subdir
        // null.
        int pathsep = interestingPart.indexOf(File.separator);
        if (pathsep > -1) {
            subdir = interestingPart.substring(0,pathsep).toLowerCase();
            filename = interestingPart.substring(pathsep+1);
        }
        else {
            filename = interestingPart;
        }
        System.out.println("subdir: "+subdir+ " and file: "+ filename);
        return rval;

    }

    public void dumpValues() {
        System.out.println("I have no idea what to do here");
    }

    public boolean mustDumpResults() {
        return false;
    }
}
