/*
 * Groups files by parent directory and records the distinct lowercased extensions found in each,
 * ignoring jpg, txt, png and gif as well as paths with no dot. dumpValues then prints every
 * directory whose set holds more than one extension. For example, a folder with 01.flac and 02.mp3
 * shows {flac, mp3}. Because the sets are keyed by parent path, the order in which process sees
 * files does not change the result.
 */
package com.pelratix.utils.music;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Lists duplicate types in a single directory.
 *
 * $RCSfile: DuplicateTypes.java,v $
 * $Revision: 1.2 $
 */
public class DuplicateTypes extends MusicFileProcessor {

    /**
     * Maps a parent path to the set of extensions seen there; being a set, many files of one type
     * count once.
     */
    protected HashMap<String, HashSet<String>> directoryMap = new HashMap<String, HashSet<String>>();
    public static   volatile String  revision = "$Revision: 1.2 $";
    
    public DuplicateTypes() {
    }

    @Override
    public void process(File fileToProcess){
        String cFile = fileToProcess.getPath();
        
        int dotIdx = cFile.lastIndexOf(".");
        if (dotIdx < 0){
            return;         // doesn't have an extension
        }
        // Lowercased so that FLAC and flac count as one type.
        String extension = cFile.substring(dotIdx+1).toLowerCase();
        if (extension.equals("jpg") || extension.equals("txt") ||
                extension.equals("png") || extension.equals("gif")){
            
        }
        else {
            // The parent path is everything before the last platform separator.
            String parentDir = cFile.substring(0, cFile.lastIndexOf(System.getProperty("file.separator")));
            HashSet<String> val = directoryMap.get(parentDir);
            if (val == null) {
                val = new HashSet<String>();
                val.add(extension);
                directoryMap.put(parentDir, val);
            } else {        // dup
                val = directoryMap.get(parentDir);        // i really do want to get it again
                val.add(extension);
            }
        }
    }

    @Override
    public void dumpValues(){
        Set vals = directoryMap.entrySet();
        Iterator it1 = vals.iterator();
        while (it1.hasNext()){
            Map.Entry dvo = (Map.Entry) it1.next();
            Object k = dvo.getKey();
            HashSet v = (HashSet) dvo.getValue();
            // A set of size one means a single type, so only mixed directories are printed.
            if (v.size() > 1){
                System.out.println(k + " <> " + v + " has " + v.size());
            }
        }     
    }

    @Override
    public boolean decendDir(File dirToDecend) {
        return true;
    }
    @Override
    public boolean mustDumpResults() {
        return true;
    }
    
}
