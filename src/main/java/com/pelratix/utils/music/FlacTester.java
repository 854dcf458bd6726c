/*
 * Runs the external flac test command on each file with a flac extension and records failures for
 * reporting. process resolves the canonical path and builds the command from
 * MusicUtil.getFlacTestCommand, the -t flag and the path passed through FileUtils.cleanFileName.
 * It runs that command while two StreamGobbler threads drain the error and output streams. A zero
 * exit counts as success; otherwise the last error lines are stored in processedMap under the file
 * name. dumpValues prints that map, which also carries summary entries refreshed by process and
 * mustDumpResults.
 */
package com.pelratix.utils.music;

import com.pelratix.utils.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This module tests flac files with the flac command
 * 
 * FlacTester.java
 *
 */
public class FlacTester extends MusicFileProcessor {
    
    /**
     * Maps a file path to its failure text; it also holds the summary keys "FlacTester processed"
     * and "files processed", which are overwritten with running totals.
     */
    protected HashMap<String, String>  processedMap;
    private final String lineSep =  System.getProperty("line.separator");

    public FlacTester(){
        processedMap = new HashMap<String, String>();
    }
    
    @Override
    public boolean decendDir(File dirToDecend) {
        return true;
    }

    @Override
    public void dumpValues() {
        System.out.println("\ndumping values");
        Set ks = processedMap.keySet();
        if (ks.isEmpty()){
            System.out.println("nothing processed of interest");
            return;     // nothing to dump
        }
        Logger.getLogger("global").log(Level.FINE, "FlacTest Total: " + totProcessed + " Success: " +
                 totSuccess);
        for (Iterator<String> it = ks.iterator(); it.hasNext();) {
            String key = it.next();
            String msg = processedMap.get(key);
            System.out.println(key + " "+ msg + "\n");
        }
        System.out.println("\ndone dumping values\n");
    }

    @Override
    public void process(File fileToProcess) {
        
        if (ignoreFile(fileToProcess)) {
            super.countSkipped();
            return;
        }
        String fileName=null;
        try {
            fileName = fileToProcess.getCanonicalPath();
        }
        catch (IOException ioe){
            ioe.printStackTrace();
            return;
        }
        String[] cmd =  { MusicUtil.getFlacTestCommand(), "-t", FileUtils.cleanFileName(fileName) };
        System.out.println("CMD to execute\n" + String.join(" ", cmd));
        Process theProc = null;
        super.countProcessed();
        // Rewritten on every processed file, so it always shows the latest totals.
        processedMap.put("FlacTester processed", "total " + totProcessed + " and skipped " + totSkipped);
        try {
            Runtime rt = Runtime.getRuntime();
           
            theProc = rt.exec(cmd);
            // Both streams are read on their own threads so the child cannot stall on a full pipe
            // while waitFor blocks.
            StreamGobbler errorGobbler  = new StreamGobbler(theProc.getErrorStream());          
            StreamGobbler outputGobbler = new StreamGobbler(theProc.getInputStream());
            errorGobbler.start();
            outputGobbler.start();
            int val = theProc.waitFor();
            String errStr = errorGobbler.getString();
            // The output text is read but not kept; only the error text feeds the failure message.
            outputGobbler.getString();
            if (val == 0){
                super.countSuccess();
            }
            else {
                // keep the tail of the error output
                String []  lines = errStr.split(lineSep);
                StringBuffer message = new StringBuffer();
                for (int  l = Math.max(1, lines.length-5); l < lines.length; l++){
                    message.append(lines[l]).append(lineSep);
                }
                processedMap.put(fileName, message.toString());
            }
        }
        catch (IOException ioe){
            System.err.println(ioe);
            ioe.printStackTrace();
            processedMap.put(fileName, ioe.getMessage());
        }
        catch (InterruptedException ie){
            System.err.println(ie);
            processedMap.put(fileName, ie.getMessage());
        }
    }
    
    protected boolean ignoreFile(File file) {
        if (file.isDirectory()) {
            return true;
        } else {
            String cFile = file.getPath();
            // With no dot, lastIndexOf gives -1 and the whole path becomes the extension, which
            // then falls through to the final true.
            String extension = cFile.substring(cFile.lastIndexOf(".")+1);
            if (extension ==  null || extension.length() == 0){
                return true;    // no extension files.. don't want these
            }
            else if (extension.equalsIgnoreCase("") || extension.equalsIgnoreCase("") ||
                extension.equalsIgnoreCase("ogg")){
                return true;
            }
                else if (extension.equalsIgnoreCase("txt") || 
                    extension.equalsIgnoreCase("jpg") ||
                    extension.equalsIgnoreCase("png")) {
                return true;
            }
            else if (extension.equalsIgnoreCase("flac")){
                return false;       // we WANT to process this
            }
        }
        return true;
    }
      
    @Override
    public boolean mustDumpResults() {
        // Records the final totals in processedMap and answers true.
        processedMap.put("files processed", "Total: " + totProcessed + " Success: " + totSuccess);
        return true;
    }
    
    public   static volatile String  revision = "$Revision: 1.2 $";
}
