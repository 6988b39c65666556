// Stand-in for Google Sign-In's GoogleSignInAccount: the user the result Intent named.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String id, idToken, displayName, email;

    GoogleSignInAccount(String id, String idToken, String displayName, String email) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.email = email;
    }

    public String getId() { return id; }

    /**
     * Gives the Intent's token even without requestIdToken, unlike the real account.
     */
    public String getIdToken() { return idToken; }

    public String getDisplayName() { return displayName; }

    public String getEmail() { return email; }
}
