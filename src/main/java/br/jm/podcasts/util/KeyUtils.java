/*
 * Stateless static helpers; transform returns its argument unchanged, null included.
 */
package br.jm.podcasts.util;

/**
 * Parts of the billing key's assembly in MainActivity. Nothing here decodes the key: transform
 * hands back what it is given and the key part is empty.
 */
public class KeyUtils {

    public static String transform(String key) {
        return key;
    }

    public static String getKeyPart() {
        return "";
    }
}
