package mitaza.helpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map from each key to a set of values. A key without values reads as an empty set, never null.
 */
public class SetMap<K, V> {

    private final Map<K, Set<V>> map = new HashMap<K, Set<V>>();

    /**
     * The values of the key. Do not change the returned set; use put and removeValue.
     */
    public Set<V> get(K key) {
        Set<V> values = map.get(key);
        return values != null ? values : Collections.<V>emptySet();
    }

    public void put(K key, V value) {
        Set<V> values = map.get(key);
        if (values == null) {
            values = new HashSet<V>();
            map.put(key, values);
        }
        values.add(value);
    }

    /**
     * The key is dropped with its last value.
     */
    public void removeValue(K key, V value) {
        Set<V> values = map.get(key);
        if (values != null && values.remove(value) && values.isEmpty()) {
            map.remove(key);
        }
    }
}
