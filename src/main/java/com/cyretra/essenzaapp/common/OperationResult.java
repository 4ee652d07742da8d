/*
 * Describes the outcome of an operation as a success flag plus an optional message and cause,
 * usually built through the static factories. Nothing can be changed after construction because
 * there are no setters.
 */
package com.cyretra.essenzaapp.common;

public class OperationResult {
    private boolean success;
    private String message;
    private Throwable error;

    public OperationResult(boolean success, String message, Throwable error) {
        this.success = success;
        this.message = message;
        this.error = error;
    }

    /**
     * Leaves message and error null, so results from success() carry neither.
     */
    public OperationResult(boolean success) {
        this.success = success;
    }

    public static OperationResult success() {
        return new OperationResult(true);
    }

    /**
     * Gives a failure whose error is null, for callers that have only a message.
     */
    public static OperationResult failure(String message) {
        return new OperationResult(false, message, null);
    }

    public static OperationResult failure(String message, Throwable error) {
        return new OperationResult(false, message, error);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getError() {
        return error;
    }
}
