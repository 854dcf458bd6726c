package com.pelratix.utils.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** stream helpers for reading HTTP replies at the socket level
 */
public abstract class FileUtils {

    /** reads one line, dropping carriage returns and the newline
     * @return the line, null at the end of the stream when nothing was read
     */
    public static String readResponseLine(InputStream in) throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                return sb.toString();
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return (sb.length() == 0) ? null : sb.toString();
    }

    /** copies size bytes, bufSize at a time, stopping early at the end of the stream
     */
    public static void streamingReadAndWrite(InputStream in, OutputStream out, int size, int bufSize) throws IOException {
        byte[] buf = new byte[bufSize];
        int left = size;
        while (left > 0) {
            int got = in.read(buf, 0, Math.min(left, bufSize));
            if (got == -1) {
                break;
            }
            out.write(buf, 0, got);
            left -= got;
        }
    }

    /** copies to the end of the stream
     */
    public static void streamingReadAndWrite(InputStream in, OutputStream out) throws IOException {
        streamingReadAndWrite(in, out, Integer.MAX_VALUE, 1024);
    }

    /** copies an HTTP chunked body whose first chunk size line has been read already
     */
    public static void chunkedReadAndWrite(InputStream in, OutputStream out, int firstChunkSize) throws IOException {
        int chunkSize = firstChunkSize;
        while (chunkSize > 0) {
            streamingReadAndWrite(in, out, chunkSize, 1024);
            readResponseLine(in);   // the end of the chunk
            String sizeLine = readResponseLine(in);
            if (sizeLine == null) {
                break;
            }
            chunkSize = Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
        }
    }

    /** the file name as one argument of a command: a path in this platform's form
     */
    public static String cleanFileName(String name) {
        return new File(name).getPath();
    }
}
