/*
 * Coordinates readers and writers with monitor waits: each reader registers a fresh token, and a
 * writer raises the writing count, snapshots the registered tokens and waits until every one is
 * released. While writing is above zero, readers get exclusiveLock, which is never registered and
 * so never delays a writer.
 */
package com.fr.fs.control;

import java.util.ArrayList;
import java.util.List;

/**
 * 读写锁
 * 
 */
public class ReadWriteLock {

    private int writing = 0;
    private Object exclusiveLock = new Object();
    private List shareLockList = new ArrayList();

    /**
     * 获取一个读锁
     * 
     * @return 读锁
     */
    public synchronized Object getReadLock() {
        if (writing > 0) {
            return exclusiveLock;
        }
        Object readLock = new Object();
        shareLockList.add(readLock);
        return readLock;
    }

    /**
     * 释放一个读锁
     * 
     * @param readLock 读锁
     */
    public synchronized void releaseReadLock(Object readLock) {
        shareLockList.remove(readLock);
        notifyAll();
    }

    /**
     * 获取一个写锁
     * 
     * @return 写锁
     */
    public Object getWriteLock() throws InterruptedException {
        Object[] sharedLocks;
        synchronized (this) {
            writing++;

            sharedLocks = shareLockList.toArray(new Object[shareLockList
                    .size()]);
        }

        for (int i = 0; i < sharedLocks.length; i++) {
            Object writeLock = sharedLocks[i];
            // A reader holds its lock from getReadLock until releaseReadLock.
            synchronized (this) {
                // waiting all old shared lock releases...
                try {
                    while (shareLockList.contains(writeLock)) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupted writer takes back its count, so readers receive fresh tokens
                    // again.
                    writing--;
                    throw e;
                }
            }
        }
        return exclusiveLock;
    }

    /**
     * 释放一个写锁
     */
    public synchronized void releaseWriteLock() {
        // Must follow a successful getWriteLock; each call lowers the count by one.
        writing--;
    }

}
