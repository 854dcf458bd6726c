/*
 * Holds a password only in hashed form. setPhrase rejects null or inputs shorter than four
 * characters with IllegalArgumentException, stores the input, then replaces it with the first 15
 * characters of the B64-encoded SHA1 digest of seed, phrase and seed. getPhrase and toString
 * return that digest text, so two Password objects built from the same input give equal strings.
 * main hashes its first argument and prints the result.
 */
package com.pelratix.utils.misc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Password{

   private String phrase;

   public Password( String in ){
      setPhrase( in );
   }

   public String getPhrase(){
      return phrase;
   }

   public String toString(){
      return getPhrase();
   }

   public String setPhrase( String in ){
      if ( !validatePolicy(in) )
         throw new IllegalArgumentException( "a phrase needs at least 4 characters" );
      // The raw input goes into phrase first because the digest step reads it from the field and
      // then overwrites it.
      phrase = in;
      obfuscate();
      return phrase;
   }

   // require at least 4 chars
   private boolean validatePolicy( String arg ){
      if ( arg == null || arg.length() < 4 )
         return false;
      return true;
   }

   private static String seed = "zUM+UVSlIYCBIMS3C3OfOpE/PfP4vd8BFiOBAZoaTvraOBCDTH869zqH3eehxzYR3m818B0EjqesIwF9ky/gUR9slxw6rNV2s3Sr3f+8l8xO6BRkNTV/jjzQsXNhUkWE";
   private void obfuscate(){
     // replace the phrase with the first 15 chars of a seeded SHA1 digest
     try {
        MessageDigest md = MessageDigest.getInstance( "SHA1" );
        md.update( seed.getBytes() );
        md.update( phrase.getBytes() );
        md.update( seed.getBytes() );
        String newmac = B64.encode( md.digest() );
        phrase = newmac.substring( 0, 15 );
     }
     catch( NoSuchAlgorithmException e ){
        Logger.getLogger( "global" ).log( Level.SEVERE, "Password:obfuscate, caught", e );
        // A missing SHA1 provider stops the JVM with status 1, so a Password never returns
        // normally while holding the unhashed input.
        System.exit( 1 );
     }
   }

   public static void main( String[] args ){
      System.out.println( "Customer test starting...");
      System.out.println( "looking for " + args[0] );
      Password test = new Password( args[0] );
      System.out.println( test );
      System.out.println( "Customer test done" );
   }

}
