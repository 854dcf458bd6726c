/*
 * Records each directory of processed files that contains none of three cover-image file names,
 * and prints the list sorted by the part of each path after the starting path.
 */
package com.pelratix.utils.music;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class MissingLister extends MusicFileProcessor {

    private String lastDirectory=null;
    private int lastDepth = -1;
    protected HashSet<String> dirs;
    
    public MissingLister(){
	super();
        dirs = new HashSet<String>();
    }

    private static final String[] lookFor =
    {"albumartsmall.jpg","cover.jpg","thumb.jpg"};
    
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
        // The file checks run once per change of directory; the set keeps a directory from being
        // listed twice when it is revisited.
        if(parentName != null && !parentName.equals(lastDirectory)){
            lastDirectory = parentName;
	    boolean found = false;
	    for(String s : lookFor){
		String lookName = lastDirectory + fileSep + s;
		File lf = new File(lookName);
		// One existing name is enough; the order of lookFor does not matter.
		if(lf.exists()) found=true;
	    }
	    if(!found)
		dirs.add(lastDirectory);
        }
    }

    @Override
    public void dumpValues(){
        if(dirs == null || dirs.size() == 0){
            System.out.println("I have nothing to dump");
        }
	else{
	    List<String> dirList = 
		Arrays.asList(dirs.toArray(new String[0]));
	    Collections.sort(dirList,new Comparator<String>(){
		    @Override
		    public int compare(String s1, String s2){
			// Compares only what follows userInput.startPath; with start "/music", "/music/B/x"
			// and "/music/A/y" compare as "/B/x" and "/A/y". If either path lacks the start, the
			// full paths are compared.
			int sidx1 = s1.indexOf(userInput.startPath);
			int sidx2 = s2.indexOf(userInput.startPath);
			if(sidx1 < 0 || sidx2 < 0)return s1.compareTo(s2);
			return s1.substring(sidx1 + userInput.startPath.length()).compareTo(s2.substring(sidx2 + userInput.startPath.length()));
		    }
		    @Override
		    public boolean equals(Object obj){
			return false;
		    }
		});
	    for(String s : dirList)
		System.out.println(s);
	}
    }
    
    @Override
    public boolean decendDir(File dirToDecend){return true;}

    @Override
    public boolean mustDumpResults(){
        return true;
    }
    
    public static volatile String revision = "$Revision: 1.3 $";
}
