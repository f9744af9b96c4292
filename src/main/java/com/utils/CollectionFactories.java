/*
 * Hands out factories that each build a fresh empty ArrayList, LinkedList, HashSet or TreeSet on
 * every getCollection call, for code such as MapCollection that needs one new collection per key.
 * Each static getter returns a new factory object of a private nested class. The List-typed
 * getters return the same factory classes as their concrete counterparts, widened so a caller can
 * hold them as producing some List. All four factory classes are Serializable, so they can be kept
 * in fields of serializable objects.
 */
package com.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

@Deprecated
public class CollectionFactories {

    /**
     * Only the static getters are used; no instances of this holder are made.
     */
    private CollectionFactories() {
    }

    /**
     * Same factory as getArrayListCollectionFactory, typed as producing some List so it fits where
     * any List factory is expected.
     */
    public static <E> CollectionFactory<E, ? extends List<E>> getArrayListAsListCollectionFactory() {
        return new ArrayListCollectionFactory<>();
    }

    public static <E> CollectionFactory<E, ArrayList<E>> getArrayListCollectionFactory() {
        return new ArrayListCollectionFactory<>();
    }

    private static class ArrayListCollectionFactory<E> implements CollectionFactory<E, ArrayList<E>>, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public ArrayList<E> getCollection() {
            return new ArrayList<>();
        }
    }

    public static <E> CollectionFactory<E, ? extends List<E>> getLinkedListAsListCollectionFactory() {
        return new LinkedListCollectionFactory<>();
    }

    public static <E> CollectionFactory<E, LinkedList<E>> getLinkedListCollectionFactory() {
        return new LinkedListCollectionFactory<>();
    }

    private static class LinkedListCollectionFactory<E> implements CollectionFactory<E, LinkedList<E>>, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public LinkedList<E> getCollection() {
            return new LinkedList<E>();
        }
    }
    
    public static <E> CollectionFactory<E, HashSet<E>> getHashSetCollectionFactory() {
        return new HashSetCollectionFactory<E>();
    }

    private static class HashSetCollectionFactory<E> implements CollectionFactory<E, HashSet<E>>, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public HashSet<E> getCollection() {
            return new HashSet<>();
        }
    }
    
    public static <E> CollectionFactory<E, TreeSet<E>> getTreeSetCollectionFactory() {
        return new TreeSetCollectionFactory<E>();
    }

    private static class TreeSetCollectionFactory<E> implements CollectionFactory<E, TreeSet<E>>, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public TreeSet<E> getCollection() {
            // Natural ordering is used, so elements added to the returned set must be mutually
            // Comparable or TreeSet throws ClassCastException.
            return new TreeSet<>();
        }
    }
}
