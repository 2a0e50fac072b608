/*
 * Unchecked exception that carries an optional detail message given at construction.
 */
package com.norsanix.exceptions;

public class HandledException extends RuntimeException
{
    public HandledException(String details)
    {
        super(details);
    }

    public HandledException() {}
}
