/*
 * Runs a one-shot timeout. A worker thread waits on mLock for up to mTimeOutMillis, and
 * serialNotify cancels it by setting hasNotified under the same lock. Only a wait that ended
 * unanswered after the full interval sets isTimeOut and posts onTimeOut to the main thread.
 * serialCheckTimeOut may be called once per instance.
 */
package com.dorroto.sdk.amberadsdk.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.locks.ReentrantLock;

public class SerialTimeOut {

    /**
     * Bounds the worker's wait and is also the elapsed threshold checked afterwards; 0 makes
     * wait() block until a notify or interrupt.
     */
    private long mTimeOutMillis;

    /**
     * Volatile because the worker thread writes it while callers read it through isTimeOut() on
     * other threads.
     */
    private volatile boolean isTimeOut;

    private final ReentrantLock mReentrantLock = new ReentrantLock();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Object mLock = new Object();

    private boolean hasTimeOutChecked = false;
    private boolean hasNotified = false;

    public SerialTimeOut(long timeOutMillis) {
        mTimeOutMillis = timeOutMillis;
    }

    public void serialCheckTimeOut(final OnTimeOutListener listener) {
        mReentrantLock.lock();

        // The check runs while mReentrantLock is held, so if two first calls race, only one starts
        // a worker and the other throws.
        if (hasTimeOutChecked) {
            throw new IllegalStateException("Only call be called one time.");
        }

        hasTimeOutChecked = true;

        // With a null listener the one-time guard is still used up, but no worker starts, so
        // isTimeOut stays false.
        if (listener != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mLock) {

                        long startTime = SystemClock.elapsedRealtime();

                        try {
                            // Waits at most mTimeOutMillis, unless a notify came first; an
                            // interrupt or a notify ends the wait early.
                            if (!hasNotified) {
                                mLock.wait(mTimeOutMillis);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // The elapsed check tells a real timeout from an early interrupt: with
                        // 5000 ms and an interrupt at 1200 ms, 1200 < 5000, so the worker ends
                        // without reporting.
                        if (!hasNotified && (SystemClock.elapsedRealtime() - startTime) >= mTimeOutMillis) {
                            isTimeOut = true;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onTimeOut();
                                }
                            });
                        }
                    }
                }
            });
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }

        mReentrantLock.unlock();
    }

    /**
     * Wakes a waiting thread; a notify sent before the thread reaches wait() counts as well, so
     * the timeout never fires once the link has answered.
     */
    public void serialNotify() {
        synchronized (mLock) {
            hasNotified = true;
            mLock.notify();
        }
    }

    public boolean isTimeOut() {
        return isTimeOut;
    }

    public interface OnTimeOutListener {
        void onTimeOut();
    }
}
