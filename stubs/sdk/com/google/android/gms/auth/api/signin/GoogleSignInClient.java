// Stand-in for Google Sign-In's GoogleSignInClient: the Intent that opens the sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInClient {
    private final String serverClientId;

    GoogleSignInClient(String serverClientId) { this.serverClientId = serverClientId; }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, serverClientId);
    }
}
