/*
 * Checked exception that the large-object reader and writer classes use to wrap SQL and I/O
 * failures.
 */
package com.evlavel.helper.helpers.sql.postgres;

public class PgLargeObjectException extends Exception {

    public PgLargeObjectException(String message) {
        super(message);
    }

    public PgLargeObjectException(String message, Throwable cause) {
        super(message, cause);
    }

    public PgLargeObjectException(Throwable cause) {
        super(cause);
    }
}
