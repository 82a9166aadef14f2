/*
 * Plugs a do-nothing authenticator into the platform account framework, so that an account of this
 * app can exist for syncing. Every request either returns null or throws
 * UnsupportedOperationException. A caller asking for properties, tokens, credential updates or
 * features therefore fails instead of getting data.
 */
package br.jm.podcasts.data;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

/**
 * The authenticator of the app's own account (type br.jm.podcasts.free), which exists only so the
 * sync adapter can run. The account is added with AccountManager.addAccountExplicitly
 * (SyncHelper); there is no login, no password and no auth token.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Only passes the context to the framework base class and keeps no state of its own.
     */
    public AccountAuthenticator(Context context) {
        super(context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Editing account properties is not offered, so the framework caller gets the exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        // Returning null gives the caller no bundle, so this path launches no screen and creates
        // no account.
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) {
        // There are no credentials to confirm, so null is returned without any check.
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        // No token exists to hand out, so every token request throws, as does the label lookup
        // below.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) {
        throw new UnsupportedOperationException();
    }
}
