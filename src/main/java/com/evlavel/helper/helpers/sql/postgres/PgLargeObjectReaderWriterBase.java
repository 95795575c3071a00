/*
 * Shared setup for the large-object reader and writer: checks the JDBC connection, unwraps it to
 * the PostgreSQL driver connection and obtains that driver's LargeObjectManager once, keeping all
 * three in final fields for subclasses.
 */
package com.evlavel.helper.helpers.sql.postgres;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Objects;

import org.postgresql.PGConnection;
import org.postgresql.largeobject.LargeObjectManager;

public abstract class PgLargeObjectReaderWriterBase {

    protected final Connection connection;
    protected final PGConnection pgConnection;
    protected final LargeObjectManager largeObjectManager;

    public PgLargeObjectReaderWriterBase(Connection connection) throws PgLargeObjectException {
        this.connection = Objects.requireNonNull(connection);
        // Order matters: getLargeObjectManager reads pgConnection, so that field must be set
        // first; a null connection already failed above with NullPointerException.
        this.pgConnection = getPgConnection(this.connection);
        this.largeObjectManager = getLargeObjectManager();
    }

    private LargeObjectManager getLargeObjectManager() throws PgLargeObjectException {
        try {
            return pgConnection.getLargeObjectAPI();
        } catch (SQLException ex) {
            throw new PgLargeObjectException(ex);
        }
    }

    private PGConnection getPgConnection(Connection connection) throws PgLargeObjectException {
        try {
            // Testing isWrapperFor before unwrap turns a non-PostgreSQL connection into a
            // PgLargeObjectException with its own message.
            if (!connection.isWrapperFor(PGConnection.class)) {
                throw new PgLargeObjectException("Connection is not an PGConnection");
            }
            return connection.unwrap(PGConnection.class);
        } catch (SQLException ex) {
            throw new PgLargeObjectException("Can't get PGConnection: ", ex);
        }
    }
}
