/*
 * An empty interface with no methods, so it serves only as a type.
 */
package com.selbero.azimov.interfaces;

public interface BasicMap {
}
