/*
 * Checked exception that can be built empty, with a message, or wrapping another throwable as its
 * cause.
 */
package com.norsanix.managers;

public class PersistenceException extends Exception
{

    public PersistenceException() {
    }

    public PersistenceException(String detailMessage) {
        super(detailMessage);
    }

    public PersistenceException(Throwable throwable) {
        super(throwable);
    }
}
