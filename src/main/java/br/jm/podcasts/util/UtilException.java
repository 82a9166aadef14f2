/*
 * Checked exception with an optional detail message.
 */
package br.jm.podcasts.util;

public class UtilException extends Exception {

	public UtilException() {
		super();
	}
	
	public UtilException(String detailMessage) {
		super(detailMessage);
	}
	
}
