package jaltenix.ff.common.core.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple synchronized cache whose entries expire a fixed time after they were put.
 * Expired entries are removed when they are looked up.
 */
public class TimedCache<K, V> {
    // cache of any type you wish (using a Map here, as an example)
    private final Map<K, ExpirableEntry<V>> mCache = new HashMap<>();
    /**
     * Used when the constructor receives zero or a negative value.
     */
    private long mExpiryMillis = 10 * 60 * 1000L; // how long you want the object to live in the cache (eg: 10 minutes)

    /**
     * Constructor which takes expiry in ms, so 10000 would be a 10  second expiry
     * @param expiryMillis
     */
    public TimedCache(final long expiryMillis) {
        if (expiryMillis > 0) {
            mExpiryMillis = expiryMillis;
        }
    }

    /**
     * Returns null for a missing key, an expired entry or a stored null. Expired entries are
     * removed only when they are looked up here.
     */
    public synchronized V get(final K key) {
        final ExpirableEntry<V> entry = mCache.get(key);
        if (entry != null) {
            if (!entry.isExpired()) {
                return entry.getActualObject();
            } else {
                mCache.remove(key);
            }
        }
        return null;
    }

    public synchronized void remove(final K key) {
        mCache.remove(key);
    }

    public synchronized void put(final K key,
                                 final V value) {
        // Expiry is fixed at put time, so putting the same key again restarts the clock.
        final ExpirableEntry<V> entry = new ExpirableEntry<V>(value,
                                                              mExpiryMillis);
        mCache.put(key, entry);
    }

    public synchronized void clear() {
        mCache.clear();
    }

    static class ExpirableEntry<V> {
        private final V mActualObject;
        long mCreatedOn = -1;
        long mExpiresOn = -1;

        ExpirableEntry(final V entry,
                       final long expiryMillis) {
            mActualObject = entry;
            mCreatedOn = System.currentTimeMillis();
            // For example, a put at 1000 ms with a 10000 ms expiry is returned through 11000 and
            // is treated as expired from 11001.
            mExpiresOn = mCreatedOn + expiryMillis;
        }

        public V getActualObject() {
            return mActualObject;
        }

        boolean isExpired() {
            // Uses wall-clock time, so a change of the system clock shifts when entries expire.
            return System.currentTimeMillis() > mExpiresOn;
        }
    }
}
