// Stand-in for the Facebook SDK: login completes at once for the device's local user; logout forgets that user.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;
    LoginResult current;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Unlike the SDK, no login screen opens and every requested permission is granted; the user id
     * is a name-based UUID of the package name.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String userId = UUID.nameUUIDFromBytes(activity.getPackageName().getBytes(StandardCharsets.UTF_8)).toString();
        final LoginResult result = new LoginResult(userId, new LinkedHashSet<String>(permissions));
        new Handler(Looper.getMainLooper()).post(() -> {
            current = result;
            if (callback != null) {
                callback.onSuccess(result);
            }
        });
    }

    public void logOut() {
        current = null;
    }
}
