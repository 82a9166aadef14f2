/*
 * Modes that the player fragment keeps in its fragmentMode field.
 */
package br.jm.podcasts.ui;

public enum DetailTab {
	Artwork, Notes, Queue
}
