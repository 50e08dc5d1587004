package net.obrilin.inspect.Others;

/**
 * Used to notify a change in network connectivity.
 */

public class NetworkChangeEvent {
    /**
     * True if a connection is there at the time of the event.
     */
    public boolean connected;
}
