// Stands in for LeanCloud's PaasClient: a POST stores its JSON body as an object in the in-process store.
package com.avos.avoscloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class PaasClient {
    public static PaasClient storageInstance() {
        return new PaasClient();
    }

    public void postObject(String path, String body, boolean sync, boolean eventually, GenericObjectCallback callback, String objectId, String installationId) {
        try {
            AVObject o = new AVObject(path);
            JSON.parseObject(body).forEach(o::put);
            o.save();
            JSONObject r = new JSONObject();
            r.put("objectId", o.objectId);
            r.put("createdAt", o.createdAt);
            AVObject.post(() -> callback.onSuccess(r.toJSONString(), null));
        } catch (Exception e) {
            AVObject.post(() -> callback.onFailure(e, body));
        }
    }
}
