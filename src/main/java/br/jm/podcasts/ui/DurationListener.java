/*
 * Receives a chosen duration in milliseconds from the timer dialog or the preset list.
 */
package br.jm.podcasts.ui;

public interface DurationListener {
	void onDurationSet(int millis);
}
