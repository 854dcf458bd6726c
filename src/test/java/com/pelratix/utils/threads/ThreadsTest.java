/*
 * Checks the project's Queue, Mutex and ConditionVariable from several threads; later starts a
 * thread that acts after 100 ms, by which time the test thread is normally already blocked in the
 * call under test.
 */
package com.pelratix.utils.threads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.jupiter.api.Test;

class ThreadsTest {

    static Thread later(Runnable r) {
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            r.run();
        });
        t.start();
        return t;
    }

    @Test
    void queueBlocksUntilPutAndKeepsOrder() throws Exception {
        Queue<String> q = new Queue<String>();
        later(() -> {
            q.put("first");
            q.put("second");
        });
        assertEquals("first", q.get());
        assertEquals("second", q.get());

        Thread a = new Thread(q::get), b = new Thread(q::get);     // two consumers wait, then two items come at once
        a.start();
        b.start();
        // WAITING means both threads are blocked inside get, so the two puts below reach consumers
        // that are already waiting, and each must be woken with its own item within 2 seconds.
        while (a.getState() != Thread.State.WAITING || b.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        synchronized (q) {
            q.put("third");
            q.put("fourth");
        }
        a.join(2000);
        b.join(2000);
        assertFalse(a.isAlive() || b.isAlive());
    }

    @Test
    void mutexIsReentrantForItsOwnerOnly() throws Exception {
        Mutex m = new Mutex();
        m.lock();
        // The owner may take the mutex again; after two takes and one free it is still held, so
        // the other thread's try fails until the second free.
        assertTrue(m.tryGetMutex());
        m.free();
        AtomicBoolean other = new AtomicBoolean(true);
        Thread t = later(() -> other.set(m.tryGetMutex()));
        t.join();
        assertFalse(other.get());
        m.free();
        t = later(() -> other.set(m.tryGetMutex()));
        t.join();
        assertTrue(other.get());
    }

    @Test
    void conditionWaiterWakesOnSignal() throws Exception {
        Mutex m = new Mutex();
        ConditionVariable cv = new ConditionVariable(m);
        AtomicBoolean ready = new AtomicBoolean(false);
        later(() -> {
            m.getMutex();
            ready.set(true);
            cv.signal();
            m.freeMutex();
        });
        m.getMutex();
        while (!ready.get()) {
            // waitForCondition must let go of m while waiting, or the helper's getMutex would
            // block for good; on return m belongs to the test thread again.
            cv.waitForCondition();
        }
        assertTrue(m.getMutexOwner() == Thread.currentThread());
        m.freeMutex();
    }
}
