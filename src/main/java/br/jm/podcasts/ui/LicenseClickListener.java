/*
 * Forwards a tap on a license row to the host's onLicenseSelected, passing the row position
 * captured when the row was bound.
 */
package br.jm.podcasts.ui;

import android.view.View;

class LicenseClickListener implements View.OnClickListener {

    final LicensesAdapter adapter;
    final int position;

    LicenseClickListener(LicensesAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.fragment.listCallbacks.onLicenseSelected(position);
    }
}
