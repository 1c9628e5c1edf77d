package com.hp.ifc.net;

/** The server at an address could not be reached or the connection broke. */
public class AppConnectException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked. The message names the address and the cause is kept; AppMessageQueueReader stops
     * reading on it.
     */
    public AppConnectException(String address, Throwable cause) {
        super("Cannot connect to " + address, cause);
    }
}
