/*
 * Reads tags from each file handed to process: it builds a TagParser, has it pick a parser and
 * process the file, then prints the resulting tag map. Read errors and tag errors are reported on
 * the console, and that file is skipped.
 */
package com.pelratix.utils.music;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
  The TagReader walks an mp3 directory structure and gets tag values from
  the mp3 files found.
  */
public class TagReader extends MusicFileProcessor {
  /**
   * Tag map of the last file processed successfully. A failing process call returns before
   * assigning it, so the previous map stays.
   */
  private HashMap hm;


  public static final String revision="$Revision: 1.1 $"; 

  public TagReader()  {
    super();
    

  }

  public void process(File fileToProcess) {
    TagParser aTagP=null;
    try
    {
      aTagP = new TagParser(fileToProcess);
      aTagP.guessFirstParser();
      aTagP.processFile();
    }
    catch(IOException io)
    {
      io.printStackTrace();
      return;
    }
    catch(TagErrorException tee)
    {
      System.err.println(tee.getFileName()+" ignored");
      System.err.println(tee.getMessage());
      return;
    }
    hm=aTagP.getTags();
    dumpValues();
  }

  public void dumpValues()
  {
    // A map with exactly one entry prints nothing. Only maps of two or more entries are printed.
    if ( hm == null || hm.size() == 0) {
      System.out.println("I have nothing to dump");
    }
    else if ( hm.size() > 1) {
    System.out.println(hm );
    }
      
    
  }

  public boolean decendDir(File dirToDecend)
  {
    // Returns true for every directory passed in.
    return true;
  }

  public boolean mustDumpResults()
  {
    return false;
  }
 

}
