// Stands in for LeanCloud's AVQuery: evaluates its conditions, order and limit over the in-process store.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class AVQuery<T extends AVObject> {
    public enum CachePolicy { IGNORE_CACHE, NETWORK_ELSE_CACHE }

    private final String className;
    private final List<Predicate<AVObject>> conditions = new ArrayList<>();
    private String order;
    private int limit = 100;
    private CachePolicy cachePolicy = CachePolicy.IGNORE_CACHE;

    public AVQuery(String className) {
        this.className = className;
    }

    public static <T extends AVObject> AVQuery<T> getQuery(String className) {
        return new AVQuery<>(className);
    }

    /**
     * The policy is kept but never read; every query here reads the in-process store, with no
     * cache.
     */
    public void setCachePolicy(CachePolicy policy) {
        cachePolicy = policy;
    }

    static Object value(AVObject o, String key) {
        switch (key) {
            case "objectId": return o.objectId;
            case "createdAt": return o.createdAt;
            case "updatedAt": return o.updatedAt;
            default: return o.data.get(key);
        }
    }

    static Integer compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a, y = (Number) b;
            return AVObject.integral(x) && AVObject.integral(y) ? Long.compare(x.longValue(), y.longValue()) : Double.compare(x.doubleValue(), y.doubleValue());
        }
        if (a instanceof Date && b instanceof Date) return ((Date) a).compareTo((Date) b);
        if (a instanceof String && b instanceof String) return ((String) a).compareTo((String) b);
        return null;
    }

    static boolean equal(Object a, Object b) {
        Integer c = compare(a, b);
        return c != null ? c == 0 : Objects.equals(a, b);
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        conditions.add(o -> equal(value(o, key), value));
        return this;
    }

    public AVQuery<T> whereGreaterThan(String key, Object value) {
        conditions.add(o -> { Integer c = compare(value(o, key), value); return c != null && c > 0; });
        return this;
    }

    public AVQuery<T> whereLessThan(String key, Object value) {
        conditions.add(o -> { Integer c = compare(value(o, key), value); return c != null && c < 0; });
        return this;
    }

    public AVQuery<T> whereContains(String key, String substring) {
        conditions.add(o -> value(o, key) instanceof String && ((String) value(o, key)).contains(substring));
        return this;
    }

    public AVQuery<T> whereContainedIn(String key, Collection<?> values) {
        conditions.add(o -> values.stream().anyMatch(v -> equal(value(o, key), v)));
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        order = key;
        return this;
    }

    public AVQuery<T> limit(int n) {
        limit = n;
        return this;
    }

    @SuppressWarnings("unchecked")
    private List<T> matches() {
        List<T> l = new ArrayList<>();
        for (AVObject o : AVObject.stored(className)) {
            if (conditions.stream().allMatch(c -> c.test(o))) l.add((T) o);
        }
        if (order != null) {
            l.sort((a, b) -> {
                Object x = value(a, order), y = value(b, order);
                if (x == null || y == null) return x == null ? (y == null ? 0 : 1) : -1;
                Integer c = compare(y, x);
                return c == null ? 0 : c;
            });
        }
        return l;
    }

    /**
     * Matching runs at once on the calling thread and only the callback is posted to the main
     * thread, unlike LeanCloud, which queries in the background.
     */
    public void findInBackground(FindCallback<T> callback) {
        List<T> l = matches();
        List<T> r = new ArrayList<>(l.subList(0, Math.min(limit, l.size())));
        AVObject.post(() -> callback.done(r, null));
    }

    public void countInBackground(CountCallback callback) {
        int n = matches().size();
        AVObject.post(() -> callback.done(n, null));
    }

    public void getFirstInBackground(GetCallback<T> callback) {
        List<T> l = matches();
        T first = l.isEmpty() ? null : l.get(0);
        AVObject.post(() -> callback.done(first, null));
    }
}
