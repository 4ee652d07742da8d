/*
 * Holds an error message with its cause; it doesn't extend Throwable, so it is passed around as a
 * value rather than thrown.
 */
package com.cyretra.essenzaapp.support.errors;

public class ErrorWrapper {
    private String message;
    private Throwable cause;

    public ErrorWrapper(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }
}
