// Stand-in for the Facebook SDK's CallbackManager: turns the login screen's result Intent into
// a LoginResult for the callback LoginManager tied to it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() { return new Impl(); }
    }

    /** What Factory makes; LoginManager.registerCallback sets its callback. */
    final class Impl implements CallbackManager {
        public FacebookCallback<LoginResult> loginCallback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            FacebookCallback<LoginResult> cb = loginCallback;
            if (requestCode != LoginManager.REQUEST_CODE || cb == null) return false;
            // The stub reads the sign-in straight from the result Intent's extras, not from the
            // real SDK's own login activity result.
            String userId = data == null ? null : data.getStringExtra(LoginManager.EXTRA_USER_ID);
            String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_TOKEN);
            if (resultCode == Activity.RESULT_CANCELED) {
                cb.onCancel();
            } else if (userId == null || token == null) {
                cb.onError(new FacebookException("login result has no user_id or token"));
            } else {
                String name = data.getStringExtra(LoginManager.EXTRA_NAME);
                cb.onSuccess(new LoginResult(new AccessToken(token, userId, name)));
            }
            return true;
        }
    }
}
