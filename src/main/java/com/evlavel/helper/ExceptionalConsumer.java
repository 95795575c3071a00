package com.evlavel.helper;

/**
 * A consumer whose body may throw any checked exception to its caller.
 */
@FunctionalInterface
public interface ExceptionalConsumer<T> {
    void accept(T elem) throws Exception;
}
