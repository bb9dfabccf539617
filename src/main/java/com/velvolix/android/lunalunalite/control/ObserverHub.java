/*
 * Single shared Observable through which posted NotifyEvents reach every registered observer.
 */
package com.velvolix.android.lunalunalite.control;

import java.util.Observable;

/**
 * Process-wide hub that the screens changing data post their events to.
 */
public final class ObserverHub extends Observable {

    private static final ObserverHub INSTANCE = new ObserverHub();

    private ObserverHub() {
    }

    public static ObserverHub getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the event to every registered observer.
     */
    public void post(NotifyEvent event) {
        // Observable skips notifying unless setChanged ran first, and notifyObservers clears the
        // flag again afterwards.
        setChanged();
        notifyObservers(event);
    }
}
