package com.fr.base;

/**
 * Thrown when a calculation meets itself again: cells, parents or data sets that depend on each
 * other in a cycle.
 */
public class DeathCycleException extends RuntimeException {
    private static final long serialVersionUID = 5319470394617163722L;

    /**
     * It is unchecked, so it passes up through calculation code that declares no exceptions.
     */
    public DeathCycleException() {
        super();
    }

    public DeathCycleException(String message) {
        super(message);
    }
}
