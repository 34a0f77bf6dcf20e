// Stand-in for the FastBle library (com.clj.fastble), which no registry here serves: see README.md.
package com.clj.fastble.exception;

/**
 * Stand-in for FastBle's error type: a description of what went wrong.
 */
public class BleException {

    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
