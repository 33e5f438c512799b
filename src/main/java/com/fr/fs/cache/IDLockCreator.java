package com.fr.fs.cache;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Hands out one lock object per id, shared by the threads working on that id at the same time.
 * A thread releases the lock it took last with releaseIDLock; the object is dropped when no
 * thread holds it.
 */
public class IDLockCreator {

    /**
     * Guarded by its own monitor; holds only ids some thread has taken and not yet released.
     */
    private final Map locks = new HashMap();

    /**
     * Per-thread stack of the ids taken, so releaseIDLock knows which one to drop without being
     * told.
     */
    private final ThreadLocal taken = new ThreadLocal() {
        protected Object initialValue() {
            return new LinkedList();
        }
    };

    /**
     * The lock object of the id, to synchronize on; each call must be followed by releaseIDLock.
     */
    public Object getIDLock(long id) {
        Long key = new Long(id);
        synchronized (locks) {
            IDLock lock = (IDLock) locks.get(key);
            if (lock == null) {
                lock = new IDLock();
                locks.put(key, lock);
            }
            // Counts takers; the entry stays until the count is back to zero, so all threads on
            // one id get the same object.
            lock.users++;
            ((LinkedList) taken.get()).addLast(key);
            return lock;
        }
    }

    /**
     * Releases the lock this thread took last.
     */
    public void releaseIDLock() {
        LinkedList list = (LinkedList) taken.get();
        // A release with no matching get does nothing.
        if (list.isEmpty()) {
            return;
        }
        // Last in, first out: nested locks must be released in reverse order of taking.
        Long key = (Long) list.removeLast();
        synchronized (locks) {
            IDLock lock = (IDLock) locks.get(key);
            if (lock != null && --lock.users <= 0) {
                locks.remove(key);
            }
        }
    }

    private static class IDLock {
        int users;
    }
}
