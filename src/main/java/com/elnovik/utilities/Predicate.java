package com.elnovik.utilities;

/**
 * A condition on one value, e.g. which comments to remove.
 */
public interface Predicate<T> {

    boolean apply(T t);
}
