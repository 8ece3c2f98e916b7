package com.zenrovik.ads.internal.core;

/**
 * Something that takes part in a bid.
 */
public interface Biddable<T> {

    /**
     * True when this is worth at least the given price.
     */
    boolean bidding(double ecpm);

    /**
     * True when this is worth at least the other one, or the other one is null.
     */
    boolean bidding(T entity);
}
