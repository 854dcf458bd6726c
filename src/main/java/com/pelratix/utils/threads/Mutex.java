/*
 * Provides a reentrant lock that one thread owns at a time. busycount counts the owner's nested
 * acquisitions, and the lock frees only when the count reaches zero. Blocked acquirers wait on
 * this object's monitor, and each full release wakes one of them.
 */
package com.pelratix.utils.threads;

public class Mutex
{

    protected Thread mutexOwner = null;
    protected int busycount = 0;

    public void lock()
    {
        getMutex();
    }

    //
    // Blocks until tryGetMutex() succeeds.
    //
    public synchronized void getMutex()
    {
        while (!tryGetMutex())
        {
            try
            {
                wait();
            }
            catch (Exception e)
            {
            }
        }
    }

    public synchronized boolean tryGetMutex()
    {
        if (mutexOwner == null)
        {
            mutexOwner = Thread.currentThread();
            busycount = 1;
            return true;
        }
        if (mutexOwner == Thread.currentThread())
        {
            busycount++;
            return true;
        }
        return false;
    }

    public void free()
    {
        freeMutex();
    }

    public synchronized void freeMutex()
    {
        // A release by a thread that does not own the lock is ignored.
        if (getMutexOwner() == Thread.currentThread())
        {
            if (--busycount == 0)
            {
                mutexOwner = null;
                notify();
            }
        }
    }

    public synchronized Thread getMutexOwner()
    {
        return (mutexOwner);
    }
}
