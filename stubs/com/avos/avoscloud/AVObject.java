// Stands in for LeanCloud's AVObject: objects kept in this app process's own store instead of the cloud.
package com.avos.avoscloud;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public class AVObject implements Parcelable {
    private static final Map<Object, Map<String, Map<String, AVObject>>> STORES = new WeakHashMap<>();

    String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    Map<String, Object> data = new HashMap<>();
    private Set<String> dirty = new HashSet<>();
    private Map<String, Object> incs = new HashMap<>();

    public AVObject(String className) {
        this.className = className;
    }

    static synchronized List<AVObject> stored(String cls) {
        Map<String, AVObject> m = store(cls);
        List<AVObject> l = new ArrayList<>();
        for (AVObject o : m.values()) l.add(o.copy());
        return l;
    }

    private static Map<String, AVObject> store(String cls) {
        Map<String, Map<String, AVObject>> s = STORES.computeIfAbsent(ActivityThread.currentApplication(), k -> new HashMap<>());
        return s.computeIfAbsent(cls, k -> new LinkedHashMap<>());
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    AVObject copy() {
        AVObject o = new AVObject(className);
        o.take(this);
        return o;
    }

    private void take(AVObject s) {
        objectId = s.objectId;
        createdAt = s.createdAt;
        updatedAt = s.updatedAt;
        data = new HashMap<>(s.data);
        dirty.clear();
        incs.clear();
    }

    static Number add(Object a, Number b) {
        if (!(a instanceof Number)) return b;
        Number n = (Number) a;
        if (integral(n) && integral(b)) {
            long s = n.longValue() + b.longValue();
            return s == (int) s ? (Number) (int) s : (Number) s;
        }
        return n.doubleValue() + b.doubleValue();
    }

    static boolean integral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    public void put(String key, Object value) {
        data.put(key, value);
        dirty.add(key);
        incs.remove(key);
    }

    public void increment(String key) {
        increment(key, 1);
    }

    public void increment(String key, Number amount) {
        data.put(key, add(data.get(key), amount));
        if (!dirty.contains(key)) incs.put(key, add(incs.get(key), amount));
    }

    public String getString(String key) {
        Object v = data.get(key);
        return v == null ? null : v.toString();
    }

    public Number getNumber(String key) {
        Object v = data.get(key);
        return v instanceof Number ? (Number) v : null;
    }

    public int getInt(String key) {
        Number n = getNumber(key);
        return n == null ? 0 : n.intValue();
    }

    public AVObject getAVObject(String key) {
        return (AVObject) data.get(key);
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void save() throws AVException {
        synchronized (AVObject.class) {
            Map<String, AVObject> m = store(className);
            Date now = new Date();
            AVObject s = objectId == null ? null : m.get(objectId);
            if (s == null) {
                s = new AVObject(className);
                s.objectId = objectId != null ? objectId : UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                // Imported data may carry its creation date; otherwise the service sets it.
                Object created = data.remove("createdAt");
                s.createdAt = created instanceof Date ? (Date) created : now;
                s.data.putAll(data);
                m.put(s.objectId, s);
            } else {
                for (String k : dirty) s.data.put(k, data.get(k));
                for (Map.Entry<String, Object> e : incs.entrySet()) s.data.put(e.getKey(), add(s.data.get(e.getKey()), (Number) e.getValue()));
            }
            s.updatedAt = now;
            take(s);
        }
    }

    /**
     * Saves at once on the calling thread and drops any error, unlike LeanCloud, which saves off
     * the main thread and reports failures.
     */
    public void saveInBackground() {
        try {
            save();
        } catch (AVException ignored) {
        }
    }

    public static void saveAllInBackground(Collection<? extends AVObject> objects) {
        for (AVObject o : objects) o.saveInBackground();
    }

    public void fetch() throws AVException {
        synchronized (AVObject.class) {
            AVObject s = objectId == null ? null : store(className).get(objectId);
            if (s == null) throw new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.");
            take(s);
        }
    }

    /**
     * Fetches at once on the calling thread and posts only the callback to the main thread, unlike
     * LeanCloud, which fetches in the background.
     */
    public void fetchInBackground(final GetCallback<AVObject> callback) {
        AVException err = null;
        try {
            fetch();
        } catch (AVException e) {
            err = e;
        }
        final AVException e = err;
        post(() -> callback.done(e == null ? this : null, e));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(className);
        p.writeString(objectId);
        p.writeLong(createdAt == null ? -1 : createdAt.getTime());
        p.writeLong(updatedAt == null ? -1 : updatedAt.getTime());
        p.writeMap(data);
        p.writeMap(incs);
        p.writeStringList(new ArrayList<>(dirty));
    }

    public static final Creator<AVObject> CREATOR = new Creator<AVObject>() {
        @Override
        public AVObject createFromParcel(Parcel p) {
            AVObject o = new AVObject(p.readString());
            o.objectId = p.readString();
            long c = p.readLong(), u = p.readLong();
            o.createdAt = c < 0 ? null : new Date(c);
            o.updatedAt = u < 0 ? null : new Date(u);
            ClassLoader l = AVObject.class.getClassLoader();
            p.readMap(o.data, l);
            p.readMap(o.incs, l);
            List<String> d = new ArrayList<>();
            p.readStringList(d);
            o.dirty.addAll(d);
            return o;
        }

        @Override
        public AVObject[] newArray(int size) {
            return new AVObject[size];
        }
    };
}
