/*
 * Holds a command word, its options in insertion order and a start path, and renders them as text.
 * toString prints the Options line only when options exist; e.g. command scan, options a and b,
 * path /m give "Command: scan", "Options:a, b" and "Start Path: /m", each ended by the platform
 * line separator.
 */
package com.pelratix.utils.music;

import java.util.ArrayList;

// container for the command, options and path

public class CommandAndOptions{

   private final String lineSep = System.getProperty( "line.separator" );

   String command;
   ArrayList<String> options = new ArrayList<String>();
   String startPath;

   public void addOption( String arg ){
      options.add( arg );
   }

   public String toString(){
      StringBuffer sb = new StringBuffer();
      sb.append( "Command: " ).append( command ).append( lineSep );
      if ( ! options.isEmpty() ){
         sb.append( "Options:" );
         for ( int i=0;i<options.size();i++ ){
            sb.append( options.get(i) );
            if ( i< options.size()-1)
              sb.append( ", " );
         }
         sb.append( lineSep );
      }
      sb.append( "Start Path: " ).append( startPath ).append( lineSep );
      return sb.toString();
   }

}
