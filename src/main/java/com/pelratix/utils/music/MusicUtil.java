/*
 * Runs one music command over a directory tree: main loads preferences, parses the arguments,
 * picks the processor whose keyword matches the command and walks the start directory with it,
 * then dumps results if the processor asks. Bad arguments print usage and exit with status 1.
 */
package com.pelratix.utils.music;

import com.pelratix.utils.io.DirWalker;
import com.pelratix.utils.io.LogSetup;
import com.pelratix.utils.net.SocketTools;

import java.io.File;
import java.io.IOException;

/**
 * the start of the music tools: runs one command over every file under a start path
 * <br>
 * java com.pelratix.utils.music.MusicUtil &lt;command&gt; [--option ...] &lt;start path&gt;
 */
public class MusicUtil{

   /**
    * read the preferences (~/musicutil.conf), start logging and
    * point SocketTools at the proxy they name
    */
   public static void setPreferences(){
      PropertyLoader prefs = PropertyLoader.getInstance();
      LogSetup.init();
      // The proxy port is passed on only together with a configured host.
      if ( prefs.getProxyHost() != null ){
         SocketTools.setProxyHost( prefs.getProxyHost() );
         SocketTools.setProxyPort( prefs.getProxyPort() );
      }
   }

   public static String getFlacTestCommand(){
      String cmd = PropertyLoader.getInstance().getFlacCommand();
      // Falls back to the bare command name "flac" when the preferences set none.
      return ( cmd == null ? "flac" : cmd );
   }

   public static void usage(){
      System.out.println( "usage:" );
      System.out.println( "   java com.pelratix.utils.music.MusicUtil <command> [--option ...] <start path>" );
      System.out.println( "where: " );
      System.out.println( "        <command> is one of: tags, strange, covers, missing, list, dups, small, onepixel, flac" );
      System.out.println( "        --safe and --classical are the options of covers" );
      System.out.println( "        <start path> is the directory to walk" );
      System.exit(1);
   }

   public static void main( String args [] ) throws IOException{

      setPreferences();

      CommandAndOptions cao = new CommandAndOptions();
      // Arguments starting with "--" become options without the dashes; the first other argument
      // is the command and each later one replaces the start path, so "tags a b" walks b.
      for( int i=0;i<args.length;i++ ){
         if ( args[i].startsWith( "--" ) )
            cao.addOption( args[i].substring( 2 ) );
         else if ( cao.command == null )
            cao.command = args[i];
         else
            cao.startPath = args[i];
      }

      CommandKeyword [] commands = {
         new CommandKeyword( "tags", new TagReader() ),
         new CommandKeyword( "strange", new StrangeFinder() ),
         new CommandKeyword( "covers", new CoverFinder() ),
         new CommandKeyword( "missing", new MissingLister() ),
         new CommandKeyword( "list", new LibraryLister() ),
         new CommandKeyword( "dups", new DuplicateTypes() ),
         new CommandKeyword( "small", new SmallMusicFinder() ),
         new CommandKeyword( "onepixel", new RemoveOnePixelFiles() ),
         new CommandKeyword( "flac", new FlacTester() )
         };
      MusicFileProcessor proc = null;
      for( int i=0;i<commands.length;i++ ){
         // Case is ignored, so "TAGS" picks TagReader; a missing command never matches, leaving
         // proc null.
         if ( commands[i].command.equalsIgnoreCase( cao.command ) )
            proc = (MusicFileProcessor)commands[i].theProc;
      }
      // usage exits the program, so the code below always has a processor and a path.
      if ( proc == null || cao.startPath == null )
         usage();

      File start = new File( cao.startPath );
      if ( ! start.isDirectory() ){
         System.err.println( cao.startPath + " is not a directory" );
         System.exit(1);
      }
      // The processor sees the canonical path while the walk starts from the path as given.
      cao.startPath = start.getCanonicalPath();
      proc.userInput = cao;

      // A null filter lets every entry through.
      new DirWalker( start, null, proc ).walk();
      if ( proc.mustDumpResults() )
         proc.dumpValues();
   }
}
