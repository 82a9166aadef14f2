/*
 * Shared key strings for the stored artwork sizes and the subscription resume intent action.
 */
package br.jm.podcasts;

public final class AppConstants {

    public static final String ART_SMALL = "art_small";
    public static final String ART_NORMAL = "art_normal";
    public static final String SUBSCRIPTIONS_RESUME = "br.jm.podcasts.subscriptions.RESUME";
}
