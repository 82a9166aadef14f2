/*
 * Receives a timer length in milliseconds from the timer dialog when the type is 1.
 */
package br.jm.podcasts.ui;

public interface TimerListener {
	void onTimerSet(int millis);
}
