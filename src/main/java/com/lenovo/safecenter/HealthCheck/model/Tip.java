/*
 * Wraps one message string, set in the constructor and exposed only through getMessage.
 */
package com.lenovo.safecenter.HealthCheck.model;

public final class Tip {

    private String message;

    public Tip(String message) {
        this.message = message;
    }

    public final String getMessage() {
        return message;
    }
}
