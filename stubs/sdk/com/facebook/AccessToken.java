// Stand-in for the Facebook SDK's AccessToken: what the login screen's reply carried.
package com.facebook;

public final class AccessToken {
    private final String token, userId;
    final String name; // the reply's name, answered by GraphRequest's me-request

    AccessToken(String token, String userId, String name) {
        this.token = token;
        this.userId = userId;
        this.name = name;
    }

    public String getToken() { return token; }

    public String getUserId() { return userId; }
}
