/*
 * Runs only the search step from the command line: it calls AmazonCovers.obtainUrls for the given
 * keywords and prints each returned record, without downloading images. A leading --c, in any
 * letter case, selects the classical index, and only the first argument is checked for it. The
 * remaining arguments are joined with %20, and safe mode is always on, though that flag matters
 * only when files are written.
 */
package com.pelratix.utils.music;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AmazonTest{

    private static String AmazonAffiliateId = null;
    private static String AmazonDeveloperID = null;
    static boolean wantClassical = false;

    public AmazonTest( String keys ){
    }


    public static void usage(){
       System.out.println( "usage:" );
       System.out.println( "   java com.pelratix.utils.music.AmazonTest [--c]  <keys> " );
       System.out.println( "where: " );
       System.out.println( "        --c is an optional specifier for \"classical\" music searches" );
       System.out.println( "        <keys> is the keywords to search for" );
       System.exit(1);
    }

    public static void main( String args [] ){

       if ( args.length < 1 )
          usage();

       MusicUtil.setPreferences();
       System.out.println( System.getProperty( "user.dir" ) );
       System.out.println( System.getProperty( "java.home" ) );
       System.out.println( System.getProperty( "java.io.tmpdir" ) );

       int shiftarg = 0;
       if ( args[0].equalsIgnoreCase( "--c" ) ){
          wantClassical = true;
          shiftarg = 1;
       }

       String keys = new String();
       for( int i=shiftarg;i<args.length;i++ ){
          keys += args[i];
          if (i<args.length-1 )
             keys += "%20";
       }

       AmazonCovers ac = new AmazonCovers( keys, wantClassical, true );
       Logger.getLogger( "global" ).log( Level.INFO, "AmazonTest started with  " + keys );
       try{
          AmazonCovers.AlbumInfo[] vals = ac.obtainUrls();
          // Each record prints through AlbumInfo.toString, so a record lacking asin, title and
          // artist prints an empty line.
          for( int j=0;j<vals.length;j++ )
             System.out.println( vals[j] );
       }
       catch( AmazonCovers.AmazonException ae ){
          // NoRecordsFound ends main early, skipping the final done message.
          System.err.println( "no matching records found at Amazon.com" );
          return;
       }
       System.out.println( "AmazonTest done" );
    }

    public static volatile String revision = "$Revision: 1.1 $";
}
