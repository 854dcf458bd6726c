/*
 * Provides one process-wide SecRandom, created on the first getInstance call. Double-checked
 * locking on the volatile field means only early callers synchronize on lock, and exactly one
 * instance is built even when several threads make the first call at once.
 */
package com.pelratix.utils.misc;

import java.security.SecureRandom;

public class SecRandom extends SecureRandom{

   private static volatile SecRandom theRandomGenerator = null;
   private static Integer lock = new Integer( 0 );

   public static SecRandom getInstance(){
      if ( theRandomGenerator == null ){
         synchronized( lock ){
            if ( theRandomGenerator == null ){
               System.out.println( "Creating new random generator" );
               theRandomGenerator = new SecRandom();
               System.out.println( "Done creating generator" );
            }
         }
      }
      return theRandomGenerator;
   }
}
