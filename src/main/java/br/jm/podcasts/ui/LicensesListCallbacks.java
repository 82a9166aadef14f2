/*
 * Contract the host activity implements: it supplies the license names and receives the selected
 * index.
 */
package br.jm.podcasts.ui;

public interface LicensesListCallbacks {
    void onLicenseSelected(int index);

    String[] getLicenseNames();
}
