/*
 * Receives a swipe or reset code and the row's adapter position.
 */
package com.fendavik.hfbussecond.sweep;

public interface SweepCallback {
	void responseSweep(int direction, int pos);
}
