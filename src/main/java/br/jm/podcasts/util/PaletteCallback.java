/*
 * Callback contract that receives an accent color and a dark color as int values.
 */
package br.jm.podcasts.util;

/**
 * A callback interface that receives the colors generated from artwork
 */
public interface PaletteCallback {
    void onColors(int accent, int dark);
}
