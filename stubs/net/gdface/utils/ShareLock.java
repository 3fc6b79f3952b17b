// Stand-in for net.gdface.utils.ShareLock (not served): a lock that at most permits holders share.
package net.gdface.utils;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class ShareLock implements Lock {
    private final Semaphore semaphore;

    public ShareLock(int permits) {
        semaphore = new Semaphore(permits);
    }
    @Override
    public void lock() {
        semaphore.acquireUninterruptibly();
    }
    @Override
    public void lockInterruptibly() throws InterruptedException {
        semaphore.acquire();
    }
    @Override
    public boolean tryLock() {
        return semaphore.tryAcquire();
    }
    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
        return semaphore.tryAcquire(time, unit);
    }
    @Override
    public void unlock() {
        semaphore.release();
    }
    @Override
    public Condition newCondition() {
        throw new UnsupportedOperationException();
    }
}
