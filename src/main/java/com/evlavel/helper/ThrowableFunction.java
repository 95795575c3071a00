/*
 * Lets a lambda that throws checked exceptions act as a Function: apply returns its result,
 * rethrows runtime exceptions unchanged and wraps checked ones in RuntimeException.
 */
package com.evlavel.helper;

import java.util.function.Function;

@FunctionalInterface
public interface ThrowableFunction<T, U> extends Function<T, U> {
    @Override
    default U apply(final T elem) {
        try {
            return applyThrowsException(elem);
        } catch (final RuntimeException e) {
            throw e;
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    U applyThrowsException(T elem) throws Exception;
}
