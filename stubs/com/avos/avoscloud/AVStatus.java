// Stands in for LeanCloud's AVStatus.
package com.avos.avoscloud;

public class AVStatus extends AVObject {
    public AVStatus() {
        super("_Status");
    }

    public String getInboxType() {
        return "default";
    }
}
