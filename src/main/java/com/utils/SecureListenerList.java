/*
 * Keeps listeners in a synchronized set built by Collections3.newWeakHashSet and guards it with
 * one read-write lock: the mutating operations take the write lock and the queries take the read
 * lock. Iteration and the forEach and forEachCatching helpers walk the collection built by
 * getListeners instead of the set, and hold no lock of their own while actions run. When a static
 * ConstructorCallback is set, it is told about each new instance.
 */
package com.utils;

import hu.lorrevan.common.base.Collections3;
import hu.lorrevan.common.base.Preconditions2;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.function.TriConsumer;
import org.slf4j.Logger;

/**
 * Weakly referenced, lock guarded listener collection. Iteration runs over a copy of the listeners.
 */
public class SecureListenerList<E> implements Collection<E> {

	private static final String DEFAULT_ERROR_MESSAGE = "Listener threw exception";

	// A weak set drops collected listeners on reads too, so readers that share the read lock
	// still take turns on the set.
	private final Set<E> listeners = Collections.synchronizedSet(Collections3.newWeakHashSet());

	/**
	 * Shared by all instances and read on every construction, so a change made through
	 * setConstructorCallback affects only lists built afterwards.
	 */
	private static ConstructorCallback constCB;

	public SecureListenerList() {
		// Instance field initializers, including the set and the locks declared below, run before
		// this body, so the callback receives a fully initialized list; a null callback skips the
		// notification.
		if (constCB != null)
			constCB.constructed(this);
	}

	@Nonnull
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	@Nonnull
	private final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
	@Nonnull
	private final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

	@Override
	public boolean add(@Nonnull E listener) {
		// The argument is checked before the write lock is taken.
		Preconditions2.checkNotNullWithDefaultMessage(listener, "listener");
		writeLock.lock();
		try {
			return listeners.add(listener);
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public boolean addAll(Collection<? extends E> listeners) {
		writeLock.lock();
		try {
			// The parameter shadows the field, so the this. prefix is required; without it the
			// call would target the argument itself.
			return this.listeners.addAll(listeners);
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public boolean remove(Object listener) {
		writeLock.lock();
		try {
			return listeners.remove(listener);
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		writeLock.lock();
		try {
			return listeners.removeAll(c);
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public boolean contains(Object o) {
		readLock.lock();
		try {
			return listeners.contains(o);
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		readLock.lock();
		try {
			return listeners.containsAll(c);
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		writeLock.lock();
		try {
			return listeners.retainAll(c);
		} finally {
			writeLock.unlock();
		}
	}

	public interface ConstructorCallback {
		void constructed(SecureListenerList<?> listeners);
	}

	public static void setConstructorCallback(ConstructorCallback constCB) {
		// Replaces the callback for every later construction; passing null stops the
		// notifications.
		SecureListenerList.constCB = constCB;
	}

	@Override
	public Iterator<E> iterator() {
		// Iterates the collection from getListeners rather than the set, so no lock is held while
		// the caller iterates.
		return getListeners().iterator();
	}

	@Override
	public Object[] toArray() {
		readLock.lock();
		try {
			return listeners.toArray();
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public <T> T[] toArray(T[] a) {
		readLock.lock();
		try {
			// Follows the Collection contract: the given array is filled and returned if it is
			// large enough, otherwise a new array of its runtime type is returned.
			return listeners.toArray(a);
		} finally {
			readLock.unlock();
		}
	}

	// copy of the current listeners, so iteration is not affected by concurrent changes
	private Collection<E> getListeners() {
		return Collections3.toFixedSizeMutableList(this);
	}

	@Override
	public boolean isEmpty() {
		// Goes through size, so it also takes the read lock.
		return size() == 0;
	}

	@Override
	public int size() {
		readLock.lock();
		try {
			return listeners.size();
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public void clear() {
		writeLock.lock();
		try {
			listeners.clear();
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * Passes the same extra argument to each listener; an exception from the action ends the loop
	 * and reaches the caller, unlike forEachCatching.
	 */
	public <T> void forEach(BiConsumer<E, T> action, T t) {
		for (E listener : getListeners()) {
			action.accept(listener, t);
		}
	}

	public <T, U> void forEach(TriConsumer<E, T, U> action, T t, U u) {
		for (E listener : getListeners()) {
			action.accept(listener, t, u);
		}
	}

	public void forEachCatching(Consumer<E> consumer, Logger logger) {
		forEachCatching(consumer, logger, DEFAULT_ERROR_MESSAGE);
	}

	/**
	 * Each listener runs in its own try block, so a RuntimeException is logged at error level with
	 * the message and the loop goes on with the next listener; Errors are not caught and end the
	 * loop.
	 */
	public void forEachCatching(Consumer<E> consumer, Logger logger, String message) {
		for (E listener : getListeners()) {
			try {
				consumer.accept(listener);
			} catch (RuntimeException e) {
				logger.error(message, e);
			}
		}
	}

	public <T> void forEachCatching(BiConsumer<E, T> consumer, T t, Logger logger) {
		forEachCatching(consumer, t, logger, DEFAULT_ERROR_MESSAGE);
	}

	public <T> void forEachCatching(BiConsumer<E, T> consumer, T t, Logger logger, String message) {
		for (E listener : getListeners()) {
			try {
				consumer.accept(listener, t);
			} catch (RuntimeException e) {
				logger.error(message, e);
			}
		}
	}

	public <T, U> void forEachCatching(TriConsumer<E, T, U> consumer, T t, U u, Logger logger) {
		forEachCatching(consumer, t, u, logger, DEFAULT_ERROR_MESSAGE);
	}

	/**
	 * Same per-listener isolation as the single-argument form, with both extra arguments passed
	 * unchanged to each call.
	 */
	public <T, U> void forEachCatching(TriConsumer<E, T, U> consumer, T t, U u, Logger logger, String message) {
		for (E listener : getListeners()) {
			try {
				consumer.accept(listener, t, u);
			} catch (RuntimeException e) {
				logger.error(message, e);
			}
		}
	}

}
