/*
 * Wraps an input stream so that a background thread, started by the constructor, reads it one byte
 * at a time into a bounded buffer while callers take bytes out. Reads block until data, end of
 * input or a read error is available. One mutex guards the buffer, its length and the end flag;
 * notEmpty wakes waiting readers after a byte is stored, and full wakes the producer after bytes
 * are removed.
 */
package com.pelratix.utils.io;

import com.pelratix.utils.threads.ConditionVariable;
import com.pelratix.utils.threads.Mutex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AsyncInputStream extends FilterInputStream implements Runnable
{
    private Thread runner;
    /**
     * Pending bytes occupy result[0..reslen-1]; each removal shifts the rest down so the oldest
     * byte is always at index 0.
     */
    private byte result[];
    private int reslen;
    private boolean EOF;
    /**
     * The producer's read failure, thrown to readers only once the buffer is empty.
     */
    private IOException IOError;
    Mutex lock;
    ConditionVariable notEmpty;
    ConditionVariable full;

    public AsyncInputStream(InputStream in, int bufsize)
    {
        super(in);
	lock = new Mutex();
	notEmpty = new ConditionVariable(lock);
	full = new ConditionVariable(lock);
        result = new byte[bufsize];
        reslen = 0;
        EOF = false;
        IOError = null;
	runner = new Thread(this);
	runner.setName("readAsync");
        runner.start();
    }

    public AsyncInputStream(InputStream in)
    {
	this(in, 1024);
    }

    public int read() throws IOException        //always blocking mode
    {
        try {
            lock.getMutex();
            // Buffered bytes are still delivered after end of input or an error; -1 or the
            // exception comes only when the buffer is empty.
            while(reslen == 0) {
                try {
                    if (EOF) {
                        return -1;
                    }
                    if (IOError != null) {
                        throw IOError;
                    }
                    notEmpty.waitForCondition();
                } catch (InterruptedException e) {
                    // ignore the interruption and keep waiting
                    ;
                }
            }
            // Masking returns byte 0xFF as 255, keeping -1 for end of stream.
            return getChar() & 0xff;
        } finally {
            lock.freeMutex();
        }
    }

    public int read(byte b[]) throws IOException    //always blocking mode
    {
        return read(b,0,b.length);
    }

    public int read(byte b[], int off, int len) throws IOException
    {
        int sizeread;
        byte c[];

        try {
            lock.getMutex();
            while(reslen == 0) {
                try {
                    if (EOF) {
                        return -1;
                    }
                    if (IOError != null) {
                        throw IOError;
                    }
                    notEmpty.waitForCondition();
                } catch (InterruptedException e) {
                    // ignore the interruption and keep waiting
                    ;
                }
            }
            // Returns only what is buffered, possibly less than len: with 300 bytes waiting and
            // len 1024, 300 are copied.
            sizeread = Math.min(reslen, len);
            c = getChars(sizeread);
            System.arraycopy(c,0,b,off,sizeread);
            return sizeread;
        } finally {
            lock.freeMutex();
        }
    }

    public long skip(long n) throws IOException
    {
        int sizeskip;
        try {
            lock.getMutex();
            // Never waits: with 120 bytes buffered, skip(500) discards and returns 120, and an
            // empty buffer gives 0.
            sizeskip = Math.min(reslen, (int)n);
            if (sizeskip > 0) {
                getChars(sizeskip);
            }
        }
        finally {
            lock.freeMutex();
        }
        return sizeskip;
    }

    public void mark(int readlimit)
    {
	// not supported
    }

    public void reset() throws IOException
    {
	// not supported
    }

    public boolean markSupported()
    {
        return false;
    }

    public int available() throws IOException
    {
        return reslen;
    }

    /**
     * Discards buffered bytes and wakes both sides, so readers get -1 and a producer waiting for
     * space drops its byte; the wrapped stream is closed by the producer after its next read.
     */
    public synchronized void close() throws IOException
    {
        try {
            lock.getMutex();
            reslen = 0;
            EOF = true;
            notEmpty.broadcast();
            full.broadcast();
        } finally {
            lock.freeMutex();
        }
    }

    public void run()
    {
        int c;

        try {
            while (true) {
                // The blocking read happens outside the mutex so it does not hold up readers.
                c = in.read();
                try {
                    lock.getMutex();
                    if (c == -1 || EOF) {
                        EOF = true;
                        in.close();
                        break;
                    }
                    putChar((byte)c);
                    // Checked again because close may run while putChar waits for space.
                    if (EOF) {
                        in.close();
                        break;
                    }
                } finally {
                    lock.freeMutex();
                }
            }
        } catch (java.io.IOException e) {
            IOError = e;
        } finally {
            try {
                lock.getMutex();
                // Wakes readers still waiting so they see the end flag or the stored error.
                notEmpty.broadcast();
            } finally {
                lock.freeMutex();
            }
        }
    }
    
    private void putChar(byte c)
    {
        try {
            // run already holds the mutex when it calls this, as do read and skip when they call
            // getChar and getChars, so these nested acquisitions depend on the Mutex letting its
            // holder acquire it again.
            lock.getMutex();
            while(reslen == result.length && !EOF) {
                try {
                    full.waitForCondition();
                } catch (InterruptedException ie) {
                    // ignore the interruption and keep waiting
                    ;
                }
            }
            if (!EOF) {
                result[reslen++] = c;
                notEmpty.signal();
            }
        } finally {
            lock.freeMutex();
        }
    }

    private byte getChar()
    {
        try {
            lock.getMutex();
            byte c = result[0];
            // The caller must have seen reslen > 0. With reslen 5, the byte at index 0 is returned
            // and bytes 1..4 move to 0..3, leaving reslen 4.
            System.arraycopy(result,1,result,0,--reslen);
            full.signal();
            return c;
        } finally {
            lock.freeMutex();
        }
    }

    private byte[] getChars(int chars)
    {
        try {
            lock.getMutex();
            byte c[] = new byte[chars];
            // Requires chars <= reslen: with reslen 10 and chars 4, four bytes are copied out and
            // the remaining six move to the front.
            System.arraycopy(result,0,c,0,chars);
            reslen -= chars;
            System.arraycopy(result,chars,result,0,reslen);
            full.signal();
            return c;
        } finally {
            lock.freeMutex();
        }
    }
}
