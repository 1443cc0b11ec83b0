package com.android.internal.util;

/**
 * Stand-in for a hidden framework interface that Fresco 0.8.1 calls and android-all 35 no longer has.
 */
public interface Predicate<T> {
	boolean apply(T t);
}
