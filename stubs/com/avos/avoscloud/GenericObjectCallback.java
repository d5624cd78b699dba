// Stands in for LeanCloud's GenericObjectCallback.
package com.avos.avoscloud;

public abstract class GenericObjectCallback {
    public abstract void onSuccess(String content, AVException e);

    public abstract void onFailure(Throwable error, String content);
}
