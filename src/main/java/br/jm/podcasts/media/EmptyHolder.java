/*
 * Declares an empty package-private class with no fields or methods.
 */
package br.jm.podcasts.media;

class EmptyHolder {}
