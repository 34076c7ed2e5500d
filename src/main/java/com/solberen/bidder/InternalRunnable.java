package com.solberen.bidder;

/**
 * A Runnable whose failures are handed to catchException instead of escaping to the thread.
 */
abstract class InternalRunnable implements Runnable {
    @Override
    public void run() {
        // Only Exception is caught; an Error still propagates to the thread.
        try {
            runInternal();
        } catch (Exception e) {
            catchException(e);
        }
    }

    abstract void runInternal();

    abstract void catchException(Exception e);
}
