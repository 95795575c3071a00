/*
 * Converts between IdEnum constants and their ids. A null constant maps to a null id, and the
 * reverse scans clazz's enum constants with equals, throwing UnsupportedOperationException when
 * none matches.
 */
package com.evlavel.helper.helpers;

import com.evlavel.helper.IdEnum;

public class IdEnumConverterHelper {

    public static <T extends IdEnum<E>, E> E convertToIdValue(T attribute) {
        return (attribute != null) ? attribute.getId() : null;
    }

    public static <T extends IdEnum<E>, E> T convertFromIdValue(Class<T> clazz, E dbData) {
        T[] enums = clazz.getEnumConstants();

        for (T e : enums) {
            if (e.getId().equals(dbData)) {
                return e;
            }
        }

        throw new UnsupportedOperationException();
    }

    private IdEnumConverterHelper() {
    }
}
