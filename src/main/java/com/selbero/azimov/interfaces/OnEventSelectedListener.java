package com.selbero.azimov.interfaces;

/**
 * On event selected
 */

public interface OnEventSelectedListener {
}
