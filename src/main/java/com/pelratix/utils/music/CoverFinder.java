/*
 * Walks music files and, for the first usable file of each directory, builds search keywords from
 * its album, artist and performer tags and hands them to AmazonCovers along with the directory
 * path. process drives everything. On its first call it loads the options and the shared stoplist.
 * It filters out directories and image or text files, and uses nowServing to handle a directory
 * only when the canonical parent path differs from the previous file's. A directory that already
 * holds asin.txt is skipped, and the keyword set is rebuilt per directory, filtered by the
 * stoplist and joined with %20 by getAmazonKeywords.
 */
package com.pelratix.utils.music;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 Looks up album covers at Amazon, using keywords taken from the tags
 of the first usable file in each directory.

 $RCSfile: CoverFinder.java,v $
 $Revision: 1.8 $
 
 */
public class CoverFinder extends MusicFileProcessor {
    /**
     * Set by getOptions so the options are read only once, on the first call to process.
     */
    private boolean initialized = false;
    public static final String AmazonCoverType = ".jpg";
    /**
     * Each name starts with the platform file separator so it can be appended directly to a
     * directory's canonical path, as process does with AsinFileName.
     */
    public static final String CoverFileName =  System.getProperty("file.separator") + "cover" + AmazonCoverType;
    public static final String MediumFileName = System.getProperty("file.separator") + "albumartsmall" + AmazonCoverType;
    public static final String ThumbFileName=   System.getProperty("file.separator") + "thumb" + AmazonCoverType;
    public static final String AsinFileName = System.getProperty("file.separator") + "asin.txt";
    static final String NamesPattern = "";
    /**
     * Static and shared by every instance; built once by initStoplist, and insertKeywords reads it
     * directly, so it must exist before any keyword is inserted.
     */
    protected static  HashSet<String> stoplist;
    /**
     * Replaced with a fresh set for each new directory in process, so keywords never carry over
     * from one directory to the next.
     */
    protected HashSet<String>  keywords = new HashSet<String>();
    /**
     * Canonical path of the directory last handled; files that arrive one after another from the
     * same directory are ignored after the first.
     */
    private String nowServing = null;
    
    /**
     * Counts directories whose cover lookup finished without an exception.
     */
    protected int amazonImages = 0;
    protected boolean safeActions = true;
    /**
     * Set by the classical option; forces the classical flag on every lookup whatever the genre.
     */
    protected boolean globalClassical = false;
    public static   volatile String  revision = "$Revision: 1.8 $";

    /** Creates a new instance of CoverFinder() */
    public CoverFinder() {
        safeActions = true;
    }
    private static final String[] words = {"the", "disk", "disc", "various", "artists", "", "and", "", "",
         "ii", "iii",  "",
    "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    
    /**
     * Rebuilds the shared set from words; repeated entries in the array collapse into one.
     */
    protected static void initStoplist(){
        stoplist = new HashSet<String>();
        for (int i = 0; i < words.length; i++) {
            stoplist.add(words[i]);
        }
    }
    
    private void getOptions(){
        initialized = true;
        if (stoplist == null){
            initStoplist();
        }
        // Options are matched case-insensitively and unknown words are ignored; safe only
        // reasserts the value the constructor already sets.
        if (userInput.options != null){
            for (int i = 0; i < userInput.options.size(); i++){
                String optword = userInput.options.get(i);
                if (optword.equalsIgnoreCase("safe")){
                    safeActions = true;
                }
                else if (optword.equalsIgnoreCase("classical")){
                    globalClassical = true;
                }
            }
        }
    }
    
    @Override
    public void process(File fileToProcess) {
        if (!initialized){
            getOptions();
        }
        // Rejected files count as skipped before any directory tracking happens.
        if (ignoreFile(fileToProcess) ) {
            super.countSkipped();
            return;
        }
        
        File parent = fileToProcess.getParentFile();
        String parentName = null;
        // If the canonical path cannot be resolved, the file is dropped without being counted.
        try {
            parentName = parent.getCanonicalPath();
        }
        catch (IOException ioe){
            return;
        }
        // nowServing is updated before the asin check and the tag parse, so if the first file here
        // fails to parse, later files from the same directory are not tried.
        if ((parentName != null) && !parentName.equals(nowServing)){
            nowServing = parentName;
            super.countProcessed();
            Logger.getLogger("global").log(Level.FINER, "looking at file " + fileToProcess);
            String asinName = parentName + AsinFileName;
            File tryAsin = new File(asinName);
            // An existing asin.txt marks the directory as done, though it has already been counted
            // as processed.
            if (tryAsin.exists()){
                return;     // an asin file already exists for this directory
            }
            
            keywords = new HashSet<String>();   // clear out
            TagParser aTagP = null;
            try {
                aTagP = new TagParser(fileToProcess);        // there is nothing to store here anyway, we just want the tag
                aTagP.guessFirstParser();               // just pick one
                aTagP.processFile();
            }
            catch (IOException io){
                io.printStackTrace();
                return;
            }
            catch (TagErrorException tee){
                 System.err.println(tee.getFileName() + " ignored due to error detected in tag information");
                 System.err.println(tee.getMessage());
                 Logger.getLogger("global").log(Level.WARNING, "ignored do to exception", tee);
                 return;
            }

            HashMap<String, String> hm = aTagP.getTags(); 
            // Runs only when at least one keyword survived, which also gives getAmazonKeywords a
            // separator to trim.
            if (populateKeywords(hm) > 0){
                String genre = hm.get("genre");
                String keys = getAmazonKeywords();
                try {
                    Logger.getLogger("global").log(Level.FINE, "talking to amazon about " + keys);
                    // Classical mode comes from the global option or from isClassicalGenre on the
                    // tag's genre, which is null when the tag has none.
                    AmazonCovers ac = new AmazonCovers(keys, (globalClassical || isClassicalGenre( genre )), safeActions );
                    ac.createFilesFromURLs(nowServing);
                    super.countSuccess();
                    amazonImages++;
                }                    
                catch (AmazonCovers.AmazonException ae){
                }
                catch ( Exception e){
                    e.printStackTrace();
                }
            }
            else {
                Logger.getLogger("global").log(Level.FINER, "skipping file, no keywords");
            }
        }
    }
    
    protected boolean ignoreFile(File file) {
        if (file.isDirectory()) {
            return true;
        } else {
            String cFile = file.getName();
            // Text after the last dot, or empty when the name has no dot; for example
            // "01.Track.FLAC" gives "FLAC", and the checks below ignore case.
            String extension = (cFile.lastIndexOf(".") < 0) ? "" : cFile.substring(cFile.lastIndexOf(".")+1);
            if (extension ==  null || extension.length() == 0){
                return true;    // no extension files.. don't want these
            }
            else if (extension.equalsIgnoreCase("txt") || 
                    extension.equalsIgnoreCase("jpg")) {
                return true;
            }
            else if (extension.equalsIgnoreCase("gif") || 
                    extension.equalsIgnoreCase("png")) {
                return true;
            }
        }
        // Any other extension, such as mp3 or flac, goes on to tag parsing.
        return false;
    }
    /**
     * Missing tags come back null and are skipped by insertKeywords; the returned size decides
     * whether a lookup happens.
     */
    protected int populateKeywords(HashMap tags){
        insertKeywords((String) tags.get("album"));
        insertKeywords((String) tags.get("artist"));
        insertKeywords((String) tags.get("performer"));
        
        return keywords.size();
    }
    
    protected void insertKeywords(String text){
        // A whole value under three characters is dropped, for example an artist tag of "U2".
        if (text == null || text.length() < 3){
            return;     // too short to be useful
        }
        // Splits on single spaces and lowercases each word before the stoplist check; album "Abbey
        // Road" with artist "The Beatles" yields abbey, road and beatles, since "the" is
        // stoplisted. Punctuation stays attached to words.
        String[] parts = text.split(" ");
        for (int k = 0; k < parts.length; k++ ){
            String key = parts[k].toLowerCase();
            if (!CoverFinder.stoplist.contains(key)){
                keywords.add(key);
            }
        }
    }
    
    /** This is the 'pluggable' area for pick and choose what is ok */
    protected boolean isClassicalGenre(String genre){
        return false;
    }
     
    /**
     * Joins the keywords with %20, an encoded space, in HashSet order, which is unspecified, so
     * {abbey, road} gives abbey%20road or road%20abbey. The trim below assumes at least one word
     * was appended.
     */
    protected String getAmazonKeywords(){
        StringBuffer sb = new StringBuffer();
        Iterator it = keywords.iterator();
        while (it.hasNext()){
            String word = (String) it.next();
            sb.append(word).append("%20");
        }
        sb.setLength(sb.length() - 3);  // lose the last separator
        return sb.toString();
    }
    
    @Override
    public void dumpValues() {
        Logger.getLogger("global").log(Level.FINE, "CoverFinder Total: " + totProcessed);
    }
    
    /**
     * Prints the given map, or a notice when it is null or empty; it does not touch the instance's
     * state.
     */
    public void dumpValues(HashMap fhm) {
        if (fhm == null || fhm.size() == 0){
            System.out.println("I have nothing to dump");
        }
        else
            System.out.println(fhm);
    }
    
    @Override
    public boolean decendDir(File dirToDecend) {
        // Every directory is entered.
        return true;
    }
    @Override
    public boolean mustDumpResults() {
        // Logs the running total and answers false.
        Logger.getLogger("global").log(Level.FINE, "CoverFinder Total: " + totProcessed);
        return false;
    }
    
}
