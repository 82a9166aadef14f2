/*
 * Work run after a toolbar navigation click ends selection mode.
 */
package br.jm.podcasts.ui;

public interface ActionCallback {

    void onAction();
}
