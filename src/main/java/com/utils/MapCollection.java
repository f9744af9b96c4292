/*
 * Multimap that keeps, for each key, a collection of values made on demand by a CollectionFactory,
 * inside a caller-supplied or newly built HashMap or TreeMap. put allocates a key's collection on
 * first use. remove(key, value) drops a key once its collection empties. getNotNull hands back one
 * shared empty collection for absent keys. The wrapped map and its collections are exposed
 * directly through get, entrySet and getMap, so changes made through them act on this object's
 * state.
 */
package com.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@Deprecated
public class MapCollection<K,V, L extends Collection<V>> {
    /**
     * Made once from the factory and returned by getNotNull for every absent key; it is never put
     * into the map, so values added to it are not stored under any key.
     */
    private final L emptyL;
    private final Map<K,L> map;
    private final CollectionFactory<V, ? extends L> cf;
    
    public MapCollection(Map<K,L> map, CollectionFactory<V, ? extends L> collectionFactory) {
        this.map = map;
        this.cf = collectionFactory;
        emptyL = collectionFactory.getCollection();
    }
    
    public static <K2, V2, L2 extends Collection<V2>> MapCollection<K2, V2, L2> newMapCollection(
        Map<K2, L2> map, CollectionFactory<V2, ? extends L2> cf) {
        return new MapCollection<K2, V2, L2>(map, cf);
    }
    
    public static <K2, V2, L2 extends Collection<V2>> MapCollection<K2, V2, L2> newHashMapCollection(
        CollectionFactory<V2, ? extends L2> cf) {
        return new MapCollection<K2, V2, L2>(new HashMap<K2, L2>(), cf);
    }
    
    public static <K2, V2, L2 extends Collection<V2>> MapCollection<K2, V2, L2> newTreeMapCollection(
        Comparator<? super K2> comparator, CollectionFactory<V2, ? extends L2> cf) {
        return new MapCollection<K2, V2, L2>(new TreeMap<K2, L2>(comparator), cf);
    }
    
    public static <K2, V2, L2 extends Collection<V2>> MapCollection<K2, V2, L2> newTreeMapCollection(
        CollectionFactory<V2, ? extends L2> cf) {
        return new MapCollection<K2, V2, L2>(new TreeMap<K2, L2>(), cf);
    }
    
    /**
     * Creates an empty collection for key if absent; it stays until removed, though a later
     * remove(key, value) on it drops the key because the collection is empty.
     */
    public void forceAllocate(K key) {
        L coll = map.get(key);
        if (coll == null) {
            coll = cf.getCollection();
            map.put(key, coll);
        }
    }
    
    public void put(K key, V value) {
        L coll = map.get(key);
        if (coll != null) {
            coll.add(value);
        } else {
            coll = cf.getCollection();
            coll.add(value);
            map.put(key, coll);
        }
    }
    
    public boolean remove(K key, V value) {
        Collection<V> coll = map.get(key);
        
        boolean ret = false;
        
        if (coll != null) {
            ret = coll.remove(value);
            // Removing the last value drops the key, so get then returns null rather than an empty
            // collection.
            if (coll.isEmpty()) {
                map.remove(key);
            }
        }
        
        return ret;
    }
    
    public L remove(K key) {
        return map.remove(key);
    }
    
    public L get(K key) {
        return map.get(key);
    }
    
    /**
     * Removes one occurrence from the first collection, in map iteration order, that holds the
     * value, then stops; a collection emptied this way stays in the map.
     */
    public boolean removeValue(V value) {
        
        for(L l : map.values()) {
            if (l.remove(value)) {
                return true;
            }
        }
        
        return false;
    }
    
    public L getNotNull(K key) {
        L coll = map.get(key);
        if (coll == null) {
            return emptyL;
        }
        return coll;
    }
    
    public boolean contains(K key, V value) {
        Collection<V> coll = map.get(key);
        
        if (coll != null) {
            return coll.contains(value);
        }
        
        return false;
    }
    
    public void clear() {
        map.clear();
    }
    
    public Set<Map.Entry<K,L>> entrySet() {
        return map.entrySet();
    }
    
    public Map<K, L> getMap() {
        return map;
    }
    
    public int uniqueKeysCount() {
        return map.size();
    }
    
    /**
     * Copies every key's values into a new list, keeping duplicates across keys; changes to the
     * list do not touch the map.
     */
    public Collection<V> values() {
        ArrayList<V> list = new ArrayList<V>();
        for (Map.Entry<K, L> e: map.entrySet()) {
            list.addAll(e.getValue());
        }
        return list;
    }
    
    @Override
    public String toString() {
        return map.toString();
    }
}
