package com.evlavel.helper;

/**
 * A function whose body may throw any checked exception to its caller.
 */
@FunctionalInterface
public interface ExceptionalFunction<T, R> {
    R apply(T elem) throws Exception;
}
