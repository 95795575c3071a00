/*
 * Runs caller code inside a JDBC transaction, committing when it finishes and rolling back when it
 * fails. The DataSource overloads borrow a connection, switch off auto-commit, run the Connection
 * overloads and restore the earlier auto-commit setting before closing it. The Connection
 * overloads assume the caller has already switched off auto-commit. Consumer variants are adapted
 * to the function variants by returning a throwaway value.
 */
package com.evlavel.helper.helpers.sql;

import com.evlavel.helper.ExceptionalConsumer;
import com.evlavel.helper.ExceptionalFunction;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper methods for SQL connections
 *
 */
public class ConnectionHelper {

    private static final Logger LOG = LoggerFactory.getLogger(ConnectionHelper.class);

    public static void runInTransaction(DataSource dataSource, ExceptionalConsumer<Connection> consumer) throws Exception {
        runInTransaction(dataSource, connection -> {
            consumer.accept(connection);
            return void.class;
        });
    }

    public static <R> R runInTransaction(DataSource dataSource, ExceptionalFunction<Connection, R> function) throws Exception {
        return openTransactionalConnection(dataSource, connection -> runInTransaction(connection, function));
    }

    /**
     * Auto-commit is switched off before the function runs so its statements form one transaction;
     * the earlier setting is put back only after a normal return.
     */
    private static <R> R openTransactionalConnection(DataSource dataSource, ExceptionalFunction<Connection, R> function) throws Exception {
        try (Connection connection = dataSource.getConnection()) {
            boolean autoCommit = connection.getAutoCommit();
            connection.setAutoCommit(false);
            R value = function.apply(connection);
            connection.setAutoCommit(autoCommit);
            return value;
        }
    }

    public static void runInTransaction(Connection connection, ExceptionalConsumer<Connection> consumer) throws Exception {
        runInTransaction(connection, conn -> {
            consumer.accept(conn);
            return void.class;
        });
    }

    public static <R> R runInTransaction(Connection connection, ExceptionalFunction<Connection, R> function) throws Exception {
        boolean success = false;
        try {
            R value = function.apply(connection);
            connection.commit();
            success = true;
            return value;
        } finally {
            // success is still false if either the function or commit threw, so rollback runs; a
            // rollback failure is only logged, letting the original exception leave the try.
            if (!success) {
                try {
                    connection.rollback();
                } catch (SQLException ex) {
                    LOG.error("Can't rollback:", ex);
                }
            }
        }
    }

    private ConnectionHelper() {
    }
}
