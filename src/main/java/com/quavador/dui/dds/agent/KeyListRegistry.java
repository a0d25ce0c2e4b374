/*
 * Keeps a two-way many-to-many link between string keys and values: valuesByKey maps each key to
 * its values, and keysByValue maps each value back to the keys it sits under. addValue writes both
 * maps and tells the listener when a key gets its first value. removeValue takes a value out of
 * every key's list and tells the listener about each key left empty. The listener must be set
 * before any call that adds a key's first value or empties a key, because it is called without a
 * null check.
 */
package com.quavador.dui.dds.agent;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 维护key和一组value值
 */

public class KeyListRegistry<E> {

    private ConcurrentHashMap<String, ArrayList<E>> valuesByKey;
    /**
     * WeakHashMap holds values as weak keys, so a value with no other strong reference can drop
     * out of this reverse map after garbage collection.
     */
    private WeakHashMap<E, ArrayList<String>> keysByValue;
    KeyChangeListener listener;

    public KeyListRegistry() {
        valuesByKey = new ConcurrentHashMap<>();
        keysByValue = new WeakHashMap<>();
    }

    /**
     * 删除值
     */
    public void removeValue(E value) {
        List<String> keysToRemove = new ArrayList<>();
        // A value that was never added has no entry, so nothing is removed and the listener is not
        // called.
        ArrayList<String> keys = keysByValue.get(value);
        if (keys != null) {
            for (String key : keys) {
                ArrayList<E> values = valuesByKey.get(key);
                if (values != null) {
                    values.remove(value);
                    if (values.isEmpty()) {
                        // The emptied list stays in valuesByKey; addValue later treats an empty
                        // list like a missing one and reports the key as added again.
                        keysToRemove.add(key);
                    }
                }
            }
        }
        keysByValue.remove(value);
        // keys left without values are reported to the listener
        for (String key : keysToRemove) {
            listener.onKeyRemoved(key);
        }
    }

    /**
     * 添加值
     */
    public void addValue(String key, E value) {
        String keyToAdd = null;
        ArrayList<E> values = valuesByKey.get(key);
        // Example: key "a" is absent, so a new list is made and keyToAdd is "a"; adding v1 then
        // fires onKeyAdded("a"), while adding v2 finds a list of size 1 and fires nothing.
        if (values == null || values.size() == 0) {
            if (values == null) {
                values = new ArrayList<>();
            }
            keyToAdd = key;
        }
        // A duplicate value under the same key returns before any map changes or callback.
        if (values.contains(value)) {
            return;
        }
        values.add(value);
        // Needed when the list was just created; for an existing list it puts the same list back.
        valuesByKey.put(key, values);
        ArrayList<String> keys = keysByValue.get(value);
        if (keys == null) {
            keys = new ArrayList<>();
            keys.add(key);
            keysByValue.put(value, keys);
        } else {
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }
        // only a key that had no values before is reported as added
        if (keyToAdd != null) {
            listener.onKeyAdded(keyToAdd);
        }
    }

    /**
     * 获取key对应的值
     */
    public ArrayList<E> getValues(String key) {
        // Returns the map's own list, null for a key never added, or an empty list after all its
        // values were removed.
        return valuesByKey.get(key);
    }

    public interface KeyChangeListener{
        void onKeyAdded(String key);
        void onKeyRemoved(String key);
    }
}
