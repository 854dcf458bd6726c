package com.pelratix.utils.music;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * reads a process's stream to its end on its own thread, so the process never blocks on it
 */
class StreamGobbler extends Thread {
    private InputStream is;
    private StringBuffer text = new StringBuffer();

    StreamGobbler(InputStream is) {
        this.is = is;
    }

    @Override
    public void run() {
        try {
            InputStreamReader reader = new InputStreamReader(is);
            char[] buf = new char[1024];
            int got;
            while ((got = reader.read(buf)) != -1) {
                text.append(buf, 0, got);
            }
            reader.close();
        } catch (IOException ioe) {
            text.append(ioe);
        }
    }

    /** waits for the end of the stream
     * @return all that was read
     */
    public String getString() throws InterruptedException {
        join();
        return text.toString();
    }
}
