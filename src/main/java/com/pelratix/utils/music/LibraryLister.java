/*
 * Collects one "artist => title" line per directory holding processed files, taken from the last
 * two parts of the parent path, and prints them sorted when results are dumped.
 */
package com.pelratix.utils.music;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class LibraryLister extends MusicFileProcessor {

    private String nowServing=null;
    protected HashSet<String> dirs;
    protected boolean safeActions = false;
    protected boolean globalClassical=false;

    /** LibraryLister constructor
     */
    public LibraryLister(){
	super();
	dirs = new HashSet<String>();
    }

    @Override
    public void process(File fileToProcess){
	File parent = fileToProcess.getParentFile();
	String parentName=null;
	try {
	    parentName = parent.getCanonicalPath();
	}
	catch(IOException ioe){
	    return;
	}
	// Only a parent different from the previous file's is split again; the HashSet removes
	// duplicates when a directory comes back later.
	if(parentName != null && !parentName.equals(nowServing)){
	    nowServing = parentName;
	    int tIdx=parentName.lastIndexOf(fileSep);
	    String title = parentName.substring(tIdx+1);
	    // Searches for the separator before the title; for example "/music/Artist/Album" gives
	    // title "Album" and artist "Artist".
	    int aIdx=parentName.lastIndexOf(fileSep,tIdx-1)+1;
	    String artist = parentName.substring(aIdx,tIdx);
	    dirs.add(artist + " => " + title);
	}
    }

    @Override
    public void dumpValues(){
	ArrayList<String> al = new ArrayList<String>(dirs);
	// Sorts by the whole line, so by artist first and then by title.
	Collections.sort(al);
	Iterator it = al.iterator();
	while(it.hasNext()){
	    String s = (String)it.next();
	    System.out.println(s);
	}
    }
    
    public void dumpValues(HashMap fhm){
	if(fhm == null || fhm.size() == 0){
	    System.out.println("I have nothing to dump");
	}
	else
	    System.out.println(fhm);
    }

    @Override
    public boolean decendDir(File dirToDecend){return true;}

    @Override
    public boolean mustDumpResults(){
	return true;
    }

    public static volatile String revision = "$Revision: 1.3 $";
}
