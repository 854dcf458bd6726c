/*
 * Walks every directory it is offered and deletes files that IdentifyEmptyGif reports as one
 * pixel, skipping those it reports as empty. It keeps no results, so nothing is dumped.
 */
package com.pelratix.utils.music;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RemoveOnePixelFiles extends MusicFileProcessor {
    public static volatile String revision = "$Revision: 1.1 $";

    @Override
    public boolean decendDir(File dirToDecend) {
        return true;
    }

    @Override
    public void dumpValues() {
    }

    @Override
    public void process(File fileToProcess) {
        IdentifyEmptyGif ieg = new IdentifyEmptyGif(fileToProcess);
        if (ieg.isEmpty()) {
            return;
        }
        boolean terminateCandidate = false;
        try {
            // IO errors are swallowed, so an unreadable file is simply left in place. The return
            // value of delete is not checked.
            terminateCandidate = ieg.isOnePixel();
            if (terminateCandidate) {
                System.out.println("will delete " + fileToProcess);
                fileToProcess.delete();
            }
        } catch (FileNotFoundException fnf) {
        } catch (IOException ioe) {
        }
    }

    @Override
    public boolean mustDumpResults() {
        return false;
    }
}
