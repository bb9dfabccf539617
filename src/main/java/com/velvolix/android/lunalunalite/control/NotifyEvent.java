/*
 * Immutable event with an int type that ObserverHub.post hands to every registered observer.
 */
package com.velvolix.android.lunalunalite.control;

/**
 * Event posted through ObserverHub.
 */
public class NotifyEvent {

    /**
     * 1 means the cycle data changed.
     */
    public final int type;

    public NotifyEvent(int type) {
        this.type = type;
    }
}
