// Stands in for LeanCloud's AVUtils.
package com.avos.avoscloud;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class AVUtils {
    public static String restfulServerData(Map<String, ?> data) {
        return JSON.toJSONString(data);
    }

    public static Object getParsedObject(Object o) {
        // Only AVObjects become pointers; Dates, lists and maps pass unchanged.
        if (!(o instanceof AVObject)) return o;
        AVObject a = (AVObject) o;
        Map<String, Object> m = new HashMap<>();
        m.put("__type", "Pointer");
        m.put("className", a.className);
        m.put("objectId", a.objectId);
        return m;
    }
}
