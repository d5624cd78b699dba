// Stands in for LeanCloud's AVErrorUtils.
package com.avos.avoscloud;

public class AVErrorUtils {
    public static AVException createException(Throwable t, String content) {
        if (t instanceof AVException) return (AVException) t;
        return new AVException(AVException.OTHER_CAUSE, content != null ? content : String.valueOf(t));
    }
}
