/*
 * Writes strings through a buffer to a newly created or truncated file, encoded with the platform
 * default charset; newline writes the platform line separator, and null or empty strings are
 * skipped.
 */
package com.pelratix.utils.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StringFileWriter {
	BufferedOutputStream bufOutS;
	FileOutputStream outfileStream = null;
	File outfile = null;
	public static final String crlf = System.getProperty("line.separator");

	public StringFileWriter(String name) throws IOException {
		outfile = new File(name);
		outfileStream = new FileOutputStream(outfile);
		bufOutS = new BufferedOutputStream(outfileStream);
	}

	public void flush() throws IOException {
		bufOutS.flush();
	}

	public void close() throws IOException {
		bufOutS.close();
	}

	public boolean renameTo(File dest) throws IOException {
		// Deletes an existing destination first, then flushes and closes this writer before
		// renaming; returns whether the rename succeeded.
		boolean candelete = false;
		if (dest.exists()) {
			candelete = dest.delete();
		}
		flush();
		close();
		return outfile.renameTo(dest);
	}

	public void write(String arg) throws IOException {
		if (arg == null || arg.length() == 0) return;

		bufOutS.write(arg.getBytes());
	}

	public void newline() throws IOException {
		bufOutS.write(crlf.getBytes());
	}
}
