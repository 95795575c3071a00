/*
 * Small stream and list utilities: concatenation, mapping arrays or collections into new lists,
 * first-match lookups and a runtime check. Each mapping overload collects its results into a new
 * list.
 */
package com.evlavel.helper.helpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class LambdaHelpers {

    public static <T> List<T> concatLists(final List<T>... lists) {
        final List<T> result = new ArrayList<>();
        for (List<T> list : lists) {
            // Lists are appended in argument order with duplicates kept; a null list makes addAll
            // throw NullPointerException.
            result.addAll(list);
        }
        return result;
    }

    public static <T, R> List<R> mapToList(Function<? super T, ? extends R> mapper, T... input) {
        return Arrays.stream(input).map(mapper).collect(Collectors.toList());
    }

    public static <R> List<R> mapToList(int[] input, IntFunction<? extends R> mapper) {
        return Arrays.stream(input).mapToObj(mapper).collect(Collectors.toList());
    }

    public static <T, R> List<R> mapToList(Collection<T> input, Function<? super T, ? extends R> mapper) {
        return input.stream().map(mapper).collect(Collectors.toList());
    }

    public static <T, R> List<R> mapToList(T[] input, Function<? super T, ? extends R> mapper) {
        return Arrays.stream(input).map(mapper).collect(Collectors.toList());
    }

    public static <T> T firstOrDefault(Collection<T> input, Predicate<? super T> predicate) {
        // Yields null when no element matches.
        return input.stream().filter(predicate).findFirst().orElse(null);
    }

    public static <T> T firstMatching(Predicate<T> predicate, T... items) {
        // Unlike firstOrDefault, a missing match makes get() throw NoSuchElementException; findAny
        // may return any matching item.
        return Arrays.stream(items).filter(predicate).findAny().get();
    }

    public static <T> Predicate<T> notNull() {
        return x -> x != null;
    }

    public static void throwUnless(boolean condition, String message) {
        if (!condition) {
            // Unchecked, so callers need no throws clause, and message becomes the exception's
            // message.
            throw new RuntimeException(message);
        }
    }
}
