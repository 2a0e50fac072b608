/*
 * Unchecked exception that carries no message or cause of its own.
 */
package com.norsanix.exceptions;

public class ActionFailureException extends RuntimeException{
}
