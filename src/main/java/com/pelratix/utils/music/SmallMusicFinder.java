/*
 * Collects music files whose size falls below a per-format threshold and prints them as "size
 * path" lines when results are dumped. process filters by extension through ignoreFile, then
 * records hits from isTooSmall in smallOnes, keyed by canonical path.
 */
package com.pelratix.utils.music;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SmallMusicFinder extends MusicFileProcessor {
	public static volatile String revision = "$Revision: 1.2 $";
	/**
	 * The key is the canonical path, so the same file reached by two routes is stored once, with
	 * the last length seen.
	 */
	protected HashMap<String,Long> smallOnes = new HashMap<String,Long>();

	public SmallMusicFinder() {
	}

	/* (non-Javadoc)
	 * @see com.pelratix.utils.music.MusicFileProcessor#decendDir(java.io.File)
	 */
	@Override
	public boolean decendDir(File dirToDecend) {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.pelratix.utils.music.MusicFileProcessor#dumpValues()
	 */
	@Override
	public void dumpValues() {
		// HashMap iteration order is unspecified, so the printed lines come out in no particular
		// order.
		Set ks = smallOnes.keySet();
		Iterator it = ks.iterator();
		while(it.hasNext()) {
			String key = (String)it.next();
			long siz = smallOnes.get(key).longValue();
			System.out.println(siz + " " + key);
		}
	}

	/* (non-Javadoc)
	 * @see com.pelratix.utils.music.MusicFileProcessor#process(java.io.File)
	 */
	@Override
	public void process(File fileToProcess) {
		if(ignoreFile(fileToProcess)) {
			return;
		}
		String fileName = null;
		try {
			// A file whose canonical path cannot be resolved is skipped silently.
			fileName = fileToProcess.getCanonicalPath();
		} catch(IOException ioe) {
			return ;
		}
		long fLen = fileToProcess.length();
		if(isTooSmall(fLen, fileToProcess)) {
			smallOnes.put(fileName, new Long(fLen));
		}
	}

	/**
	 * Thresholds are 50000 bytes for mp3, 100000 for wma, 300000 for ogg and 400000 for flac; a
	 * 40000-byte "a.mp3" is too small. Any other extension returns true, but ignoreFile removes
	 * those first.
	 */
	protected boolean isTooSmall(long len, File f) {
		String cFile = f.getPath();
		// With no dot, lastIndexOf gives -1 and the whole path becomes the extension. A name
		// ending in "." gives an empty extension.
		String extension = cFile.substring(cFile.lastIndexOf(".") + 1);
		if(extension == null || extension.length() == 0) {
			return false;
		}
		if(extension.equalsIgnoreCase("mp3")) {
			if(len < 50000) {
				return true;
			} else {
				return false;
			}
		} else if(extension.equalsIgnoreCase("wma")) {
			if(len < 100000) {
				return true;
			} else {
				return false;
			}
		}  else if(extension.equalsIgnoreCase("flac")) {
			if(len < 400000) {
				return true;
			} else {
				return false;
			}
		}  else if(extension.equalsIgnoreCase("ogg")) {
			if(len < 300000) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Keeps only non-directory files whose extension, in any case, is mp3, wma, flac or ogg.
	 */
	protected boolean ignoreFile(File file)	 {
		if(file.isDirectory()) {
			return true;
		}
		String cFile = file.getPath();
		String extension = cFile.substring(cFile.lastIndexOf(".") + 1);
		if(extension == null || extension.length() == 0) {
			return true;
		}
		if(extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("wma") ||
		   extension.equalsIgnoreCase("flac") || extension.equalsIgnoreCase("ogg") ) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.pelratix.utils.music.MusicFileProcessor#mustDumpResults()
	 */
	@Override
	public boolean mustDumpResults() 	{
		return true;
	}
}
