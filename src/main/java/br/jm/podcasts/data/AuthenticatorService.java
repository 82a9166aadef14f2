/*
 * Bound service that hands the system the binder of an AccountAuthenticator created in onCreate,
 * and builds Account objects of one fixed account type for a given user name.
 */
package br.jm.podcasts.data;

import android.accounts.Account;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    public static Account createAccount(String username) {
        return new Account(username, "br.jm.podcasts.free");
    }
}
