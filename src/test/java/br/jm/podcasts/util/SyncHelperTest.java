package br.jm.podcasts.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.PeriodicSync;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncHelperTest {

    private static final String AUTHORITY = "br.jm.podcasts.free.subscriptionsprovider";

    @Test
    public void setupAddsTheSyncableAccountAndAsksForTheFirstSyncOnce() {
        SyncHelper.initSyncAccount();
        SyncHelper.initSyncAccount();

        Account[] accounts = AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("br.jm.podcasts.free");
        assertEquals(1, accounts.length);
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], AUTHORITY));
        assertEquals(43200L, ContentResolver.getPeriodicSyncs(accounts[0], AUTHORITY).get(0).period);
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(accounts[0], AUTHORITY);
        assertEquals(1, status.syncRequests);
        assertTrue(status.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
        assertTrue(SyncHelper.isSyncActive());
    }

    @Test
    public void periodicSyncIsRescheduledAndCancelled() {
        SyncHelper.initSyncAccount();
        Account account = AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("br.jm.podcasts.free")[0];

        SyncHelper.schedulePeriodicSync(account.name, 3600);
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(account, AUTHORITY);
        assertEquals("1 3600", syncs.size() + " " + syncs.get(0).period);
        SyncHelper.cancelPeriodicSync(account.name);
        assertEquals(0, ContentResolver.getPeriodicSyncs(account, AUTHORITY).size());
    }
}
