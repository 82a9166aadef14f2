/*
 * An empty package-private class with no members and no behavior.
 */
package br.jm.podcasts.util;

class PlaceholderHolder {}
