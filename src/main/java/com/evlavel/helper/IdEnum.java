/*
 * Exposes an id of type T, which IdEnumConverterHelper uses for lookups.
 */
package com.evlavel.helper;

public interface IdEnum<T> {

    T getId();

}
