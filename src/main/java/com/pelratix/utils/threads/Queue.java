/*
 * Keeps items in arrival order in a list guarded by this object's monitor; put appends, and get
 * blocks until it can remove the head.
 */
package com.pelratix.utils.threads;

import java.util.ArrayList;

/**
 * Queue is a thread-safe first-in first-out (fifo) queue.
 * Retrieving an item blocks until one is available.
 *
 */
public class Queue<T>
{

    private ArrayList<T> theQueue = new ArrayList<>();

    public synchronized void put(T obj)
    {
        theQueue.add(obj);
        // Waiters can only be blocked on an empty queue, so they are woken when it gains its first
        // item.
        if (theQueue.size() == 1)
        {
            notifyAll();
        }
    }

    public synchronized T get()
    {
        while (true)
        {
            try
            {
                return getNextOrInterrput();
            }
            catch (InterruptedException ie)
            {
            }
        }
    }
    
    public synchronized T getNextOrInterrput() throws InterruptedException
    {
        T obj = null;
        while (true)
        {
            if (theQueue.size() > 0)
            {
                obj = theQueue.remove(0);
                break;
            }
            wait();
        }
        return obj;
    }
}
