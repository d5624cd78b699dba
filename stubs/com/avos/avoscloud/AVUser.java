// Stands in for LeanCloud's AVUser: sign-in is not rebuilt, so no one is ever signed in.
package com.avos.avoscloud;

public class AVUser extends AVObject {
    public AVUser() {
        super("_User");
    }

    public static AVUser getCurrentUser() {
        return null;
    }

    public boolean isDataAvailable() {
        return objectId != null;
    }
}
