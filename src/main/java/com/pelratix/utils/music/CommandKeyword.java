/*
 * Pairs a command keyword with the FileProcessor that carries it out.
 */
package com.pelratix.utils.music;

import com.pelratix.utils.io.FileProcessor;

class CommandKeyword{
   String command;
   FileProcessor theProc;

   CommandKeyword( String key, FileProcessor proc ){
      command = key;
      theProc = proc;
   }

}
