/*
 * Copies the auto-download checkbox state into the owner's list whenever it changes, so save()
 * writes the latest value.
 */
package br.jm.podcasts.ui;

import android.widget.CompoundButton;

class AutoDownloadCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CreateListDialog owner;

    AutoDownloadCheckListener(CreateListDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.list.setAutoDownload(isChecked);
    }
}
