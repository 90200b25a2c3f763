// Stands in for Google Play services' GoogleSignIn (com.google.android.gms.auth.api.signin). The signed-in account is
// kept in memory: silent sign-in fails until an interactive sign-in has returned one.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static GoogleSignInAccount account = null;

    /**
     * The options are ignored here; in Play services they set what sign-in asks for.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    // Answers the data of the sign-in activity's result: only an OK result carries the sign-in intent back.
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !ACTION_SIGN_IN.equals(data.getAction())) {
            return Task.forException(new ApiException(12501));
        }
        String name = data.getStringExtra("name");
        account = new GoogleSignInAccount(name != null ? name : "Player");
        return Task.forResult(account);
    }

    // Tests only: forgets the signed-in account.
    public static void reset() {
        account = null;
    }
}
