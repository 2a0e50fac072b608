/*
 * Unchecked exception whose message is always the fixed text below.
 */
package com.norsanix.exceptions;

public class NotImplementedException extends RuntimeException
{
    public NotImplementedException()
    {
        super("Not implemented exception.");
    }
}
