/*
 * Implements a condition variable tied to a recursive Mutex. A waiter must own the mutex, gives up
 * every hold on it, blocks on this object's monitor, then takes the same number of holds back.
 * Signalers must also own the mutex, and wake one waiter or all waiters. Methods without a Mutex
 * argument use the one given at construction.
 */
package com.pelratix.utils.threads;

public class ConditionVariable
{

    private Mutex lockMutex;

    public ConditionVariable()
    {
        this(new Mutex());
    }

    public ConditionVariable(Mutex mv)
    {
        lockMutex = mv;
    }

    public void waitForever() throws InterruptedException
    {
        timedWait(lockMutex, 0);
    }

    public void waitForCondition() throws InterruptedException
    {
        timedWait(lockMutex, 0);
    }

    public void wait(Mutex mv) throws InterruptedException
    {
        timedWait(mv, 0);
    }

    public void timedWait(int millis) throws InterruptedException
    {
        timedWait(lockMutex, millis);
    }

    public void timedWait(Mutex mv, int millis)
            throws InterruptedException
    {
        int i = 0;
        InterruptedException errex = null;
        // The mutex is released while this monitor is held, so a signaler, who needs this monitor,
        // cannot notify before wait() starts and no wakeup is lost.
        synchronized (this)
        {
            if (mv.getMutexOwner() != Thread.currentThread())
            {
                throw new IllegalMonitorStateException("timedWait: current thread not owner");
            }

            // Release every recursive hold on the mutex before waiting;
            // the same number of holds is re-acquired afterwards.
            while (mv.getMutexOwner() == Thread.currentThread())
            {
                i++;
                mv.freeMutex();
            }

            try
            {
                if (millis == 0)
                {
                    wait();
                }
                else
                {
                    wait(millis);
                }
            }
            catch (InterruptedException iex)
            {
                errex = iex;
            }
        }

        // Holds are taken back outside the monitor, so blocking on the mutex does not stop others
        // from signaling; for example, two holds give i = 2 and two getMutex calls.
        for (; i > 0; i--)
        {
            mv.getMutex();
        }
        // An interrupt is rethrown only after all holds are back.
        if (errex != null)
        {
            throw errex;
        }
    }

    public void signal()
    {
        signal(lockMutex);
    }

    public synchronized void signal(Mutex sv)
    {
        if (sv.getMutexOwner() != Thread.currentThread())
        {
            throw new IllegalMonitorStateException("signal: current thread not owner");
        }
        notify();
    }

    public void broadcast()
    {
        broadcast(lockMutex);
    }

    public synchronized void broadcast(Mutex mv)
    {
        if (mv.getMutexOwner() != Thread.currentThread())
        {
            throw new IllegalMonitorStateException("broadcast:current thread not owner");
        }
        notifyAll();
    }
}
