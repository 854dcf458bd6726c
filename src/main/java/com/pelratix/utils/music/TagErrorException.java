/*
 * Exception for tag reading failures that carries the message and the file path separately.
 */
package com.pelratix.utils.music;

import java.io.File;
import java.io.IOException;

public class TagErrorException extends Exception {

	String msg;
	String path;

	public TagErrorException(String message, String pathName) {
		// The superclass message joins message and path with no separator, but getMessage below
		// returns only msg.
		super(message + pathName);
		msg = message;
		path = pathName;
	}
	
	public TagErrorException(String message, File file) {
		super(message + file);
		msg = message;
		try {
			path = file.getCanonicalPath();
		} catch (IOException ioe) {
			// When the canonical path cannot be resolved, the IO error text is stored in place of
			// the path.
			path = "unknown, got " + ioe + " trying to get path";
		}
	}
	
	public String getFileName() {
		return path;
	}
	
	public String getMessage() {
		return msg;
	}
	
	public String toString() {
	    return getMessage() + " " + getFileName();
	}
}
