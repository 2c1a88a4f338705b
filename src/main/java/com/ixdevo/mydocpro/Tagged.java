package com.ixdevo.mydocpro;

/**
 * Marks a screen; it declares no methods.
 */
public interface Tagged {
}
