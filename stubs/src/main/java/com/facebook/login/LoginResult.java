// Stand-in for the Facebook SDK: a completed login: the user and the permissions granted.
package com.facebook.login;

import java.util.Set;

public class LoginResult {
    final String userId;
    final Set<String> grantedPermissions;

    LoginResult(String userId, Set<String> grantedPermissions) {
        this.userId = userId;
        this.grantedPermissions = grantedPermissions;
    }
}
