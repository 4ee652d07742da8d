/*
 * Subtype of ErrorWrapper that adds no fields or behavior of its own.
 */
package com.cyretra.essenzaapp.support.errors;

public class DetailedError extends ErrorWrapper {
    public DetailedError(String message, Throwable cause) {
        super(message, cause);
    }
}
