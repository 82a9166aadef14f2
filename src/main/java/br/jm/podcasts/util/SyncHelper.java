/*
 * Sets up and controls Android sync for the subscriptions provider under a single app account.
 * initSyncAccount creates the account, enables automatic and periodic syncing for it the first
 * time it is added, and requests an immediate sync until setup has completed.
 */
package br.jm.podcasts.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import br.jm.podcasts.AppController;
import br.jm.podcasts.data.AuthenticatorService;

public class SyncHelper {

    public static void initSyncAccount() {
        Context context = AppController.getInstance();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean setupComplete = sp.getBoolean("setup_complete", false);
        Account account = AuthenticatorService
                .createAccount("Wondercasts");
        AccountManager accountManager = (AccountManager) context.getSystemService(
                Context.ACCOUNT_SERVICE);
        // Returns true only when the account was newly added, so the sync settings below are
        // applied just once for the account.
        boolean success = accountManager.addAccountExplicitly(account, null, null);
        if (success) {
            ContentResolver.setIsSyncable(account, "br.jm.podcasts.free.subscriptionsprovider", 1);
            ContentResolver.setSyncAutomatically(account, "br.jm.podcasts.free.subscriptionsprovider", true);
            // The interval is in seconds: 43200 is 12 hours.
            ContentResolver.addPeriodicSync(account, "br.jm.podcasts.free.subscriptionsprovider",
                    new Bundle(), 43200L);
        }
        // A sync is also requested when the account already existed but the setup_complete flag
        // was never written.
        if (success || !setupComplete) {
            requestSyncNow();
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putBoolean("setup_complete", true).commit();
        }
    }

    public static boolean isSyncActive() {
        return ContentResolver.isSyncActive(AuthenticatorService.createAccount(
                "Wondercasts"), "br.jm.podcasts.free.subscriptionsprovider");
    }

    public static void requestSyncNow() {
        Bundle settingsBundle = new Bundle();
        // The manual and expedited extras ask the framework to run the sync right away rather than
        // waiting for its schedule.
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(
                AuthenticatorService.createAccount("Wondercasts"),
                "br.jm.podcasts.free.subscriptionsprovider", settingsBundle);
    }

    /**
     * Removes any periodic sync with empty extras before adding one with the new interval in
     * seconds, so only one schedule remains.
     */
    public static void schedulePeriodicSync(@NonNull String accountName, int interval) {
        ContentResolver.removePeriodicSync(AuthenticatorService
                .createAccount(accountName),
                "br.jm.podcasts.free.subscriptionsprovider", new Bundle());
        ContentResolver.addPeriodicSync(AuthenticatorService.createAccount(
                accountName),
                "br.jm.podcasts.free.subscriptionsprovider", new Bundle(), interval);
    }

    public static void cancelPeriodicSync(@NonNull String accountName) {
        ContentResolver.removePeriodicSync(AuthenticatorService
                .createAccount(accountName),
                "br.jm.podcasts.free.subscriptionsprovider", new Bundle());
    }

}
