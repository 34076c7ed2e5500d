package com.renrafen.launcher.lib.protocol.base.protocol;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry between a skin and the launcher hosting it. Skins observe a protocol class
 * (registerSubject) and send requests for it (requestProtocolData): type 1 asks for data, type 2
 * reports a tap the launcher acts on. The launcher answers through the provider it registers for
 * the class and pushes updates with notifyUpdate.
 */
public class ProtocolManager {
    /**
     * Passed to result.onError when no provider is registered for the requested class.
     */
    public static final int ERROR_NO_PROVIDER = -1;

    private static ProtocolManager sInstance;

    /**
     * Keyed by exact class: an instance of a subclass reaches only the observers of that subclass.
     */
    private final Map<Class<? extends IProtocol>, List<IProtocolObserver>> mObservers = new HashMap<>();
    /**
     * One provider per class; registering again replaces the previous one.
     */
    private final Map<Class<? extends IProtocol>, IProtocolProvider> mProviders = new HashMap<>();

    public interface IProtocolObserver {
        void onUpdate(IProtocolObserver observer, IProtocol protocol);
    }

    public interface IProtocolDataResult {
        void onSuccess(IProtocol data);

        /**
         * Called before onComplete on failure.
         */
        void onError(int errorCode, String message);

        void onComplete();
    }

    /** Launcher side: answers the requests for one protocol class; result may be null. */
    public interface IProtocolProvider {
        void onRequest(int requestType, Bundle params, IProtocolDataResult result);
    }

    public static synchronized ProtocolManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProtocolManager();
        }
        return sInstance;
    }

    public synchronized void registerSubject(Class<? extends IProtocol> clazz, IProtocolObserver observer) {
        List<IProtocolObserver> observers = mObservers.get(clazz);
        if (observers == null) {
            observers = new ArrayList<>();
            mObservers.put(clazz, observers);
        }
        // Registering the same observer twice has no effect, so it is notified once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterSubject(Class<? extends IProtocol> clazz, IProtocolObserver observer) {
        List<IProtocolObserver> observers = mObservers.get(clazz);
        if (observers != null) {
            // Its list stays in the map even when empty; unknown classes are ignored.
            observers.remove(observer);
        }
    }

    public void requestProtocolData(Class<? extends IProtocol> clazz, int requestType, Bundle params,
                                    IProtocolDataResult result) {
        IProtocolProvider provider;
        // Only the lookup is locked. The provider runs outside the lock, so it may register or
        // unregister without blocking.
        synchronized (this) {
            provider = mProviders.get(clazz);
        }
        if (provider != null) {
            provider.onRequest(requestType, params, result);
        } else if (result != null) {
            result.onError(ERROR_NO_PROVIDER, "no provider for " + clazz.getName());
            // onComplete follows onError, as it should after a provider's answer.
            result.onComplete();
        }
    }

    public synchronized void registerProvider(Class<? extends IProtocol> clazz, IProtocolProvider provider) {
        mProviders.put(clazz, provider);
    }

    public synchronized void unregisterProvider(Class<? extends IProtocol> clazz) {
        mProviders.remove(clazz);
    }

    /** Launcher side: hands the protocol to every observer of its class. */
    public void notifyUpdate(IProtocol protocol) {
        List<IProtocolObserver> observers;
        synchronized (this) {
            // protocol must not be null; its runtime class is the key.
            List<IProtocolObserver> registered = mObservers.get(protocol.getClass());
            // A copy, so observers can unregister while being notified.
            observers = registered == null ? new ArrayList<IProtocolObserver>() : new ArrayList<>(registered);
        }
        for (IProtocolObserver observer : observers) {
            // Called on the caller's thread, outside the lock.
            observer.onUpdate(observer, protocol);
        }
    }
}
