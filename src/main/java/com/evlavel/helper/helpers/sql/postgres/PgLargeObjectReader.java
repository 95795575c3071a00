/*
 * Reads PostgreSQL large objects through the LargeObjectManager inherited from the base class,
 * either copying one into a file or stream or lending a BlobInputStream to a caller-supplied
 * consumer or function. The copy methods open the object read-only with the two-argument open and
 * move 2048-byte chunks. The openLargeObject overloads take an access mode, defaulting to READ,
 * and ask the driver to commit on close. SQL and I/O failures leave as PgLargeObjectException with
 * the original as cause.
 */
package com.evlavel.helper.helpers.sql.postgres;

import com.evlavel.helper.ExceptionalConsumer;
import com.evlavel.helper.ThrowableConsumer;
import com.evlavel.helper.ThrowableFunction;
import com.evlavel.helper.helpers.file.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;

import org.postgresql.largeobject.BlobInputStream;
import org.postgresql.largeobject.LargeObject;
import org.postgresql.largeobject.LargeObjectManager;

public class PgLargeObjectReader extends PgLargeObjectReaderWriterBase {

    private final static int READ_BUFFER_SIZE = 2048;
    public static final LargeObjectAccessMode DEFAULT_ACCESS_MODE = LargeObjectAccessMode.READ;

    public PgLargeObjectReader(Connection conn) throws PgLargeObjectException {
        super(conn);
    }

    /**
     * Copies the blob with the specified <code>oid</code> into the specified
     * file
     *
     * @param oid - The blobs OID
     * @param output - The output file (will be overwritten, if it exists)
     * @throws PgLargeObjectException
     */
    public void copy(long oid, File output) throws PgLargeObjectException {
        // FileOutputStream inside the callback replaces any existing content, so an existing
        // output file is overwritten rather than appended to.
        createFileIfNotExists(output);
        openLargeObjectInReadMode(oid, largeObject -> {
            try (OutputStream outputStream = new FileOutputStream(output)) {
                writeLargeObjectToOutputStream(largeObject, outputStream);
            }
        });
    }

    /**
     * Copies the blob with the specified <code>oid</code> into the specified
     * outputstream
     *
     * @param oid - The blobs OID
     * @param output - The outputStream
     * @throws PgLargeObjectException
     */
    public void copy(long oid, OutputStream output) throws PgLargeObjectException {
        // The caller's stream is neither flushed nor closed here; it stays the caller's to manage.
        openLargeObjectInReadMode(oid, largeObject -> {
            writeLargeObjectToOutputStream(largeObject, output);
        });
    }

    private void createFileIfNotExists(File file) throws PgLargeObjectException {
        try {
            FileHelper.createFileIfNotExists(file);
        } catch (IOException ex) {
            throw new PgLargeObjectException(ex);
        }
    }

    /**
     * Catching Exception wraps every failure, including unchecked ones from the consumer and
     * errors raised while the object is closed.
     */
    private void openLargeObjectInReadMode(long oid, ExceptionalConsumer<LargeObject> consumer) throws PgLargeObjectException {
        try {
            try (LargeObject largeObject = largeObjectManager.open(oid, LargeObjectManager.READ)) {
                consumer.accept(largeObject);
            }
        } catch (Exception ex) {
            throw new PgLargeObjectException(ex);
        }
    }

    /**
     * Reads until read returns 0 or less; a 5000-byte object is copied as 2048, 2048 and 904 bytes
     * before the final read returns 0.
     */
    private void writeLargeObjectToOutputStream(LargeObject largeObject, OutputStream outputStream) throws SQLException, IOException {
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        int readBytes;
        while ((readBytes = largeObject.read(buffer, 0, READ_BUFFER_SIZE)) > 0) {
            outputStream.write(buffer, 0, readBytes);
        }
    }

    public void openLargeObject(long oid, ThrowableConsumer<BlobInputStream> consumer) throws PgLargeObjectException {
        openLargeObject(oid, DEFAULT_ACCESS_MODE, consumer);
    }

    /**
     * commitOnClose true asks the driver to commit the connection's transaction when the object
     * closes; the inner try closes the stream before the object. IOException and SQLException
     * become PgLargeObjectException, while unchecked exceptions pass unchanged.
     */
    public void openLargeObject(long oid, LargeObjectAccessMode accessMode, ThrowableConsumer<BlobInputStream> consumer) throws PgLargeObjectException {
        boolean commitOnClose = true;
        try (LargeObject largeObject = largeObjectManager.open(oid, accessMode.getMode(), commitOnClose)) {
            try (BlobInputStream is = new BlobInputStream(largeObject)) {
                consumer.accept(is);
            } catch (IOException ex) {
                throw new PgLargeObjectException(ex);
            }
        } catch (SQLException ex) {
            throw new PgLargeObjectException(ex);
        }
    }

    public <R> R openLargeObject(long oid, ThrowableFunction<BlobInputStream, R> function) throws PgLargeObjectException {
        return openLargeObject(oid, DEFAULT_ACCESS_MODE, function);
    }

    /**
     * The function's result is returned only after both resources have closed, so the commit on
     * close follows the function's completion.
     */
    public <R> R openLargeObject(long oid, LargeObjectAccessMode accessMode, ThrowableFunction<BlobInputStream, R> function) throws PgLargeObjectException {
        boolean commitOnClose = true;
        try (LargeObject largeObject = largeObjectManager.open(oid, accessMode.getMode(), commitOnClose)) {
            try (BlobInputStream is = new BlobInputStream(largeObject)) {
                return function.apply(is);
            } catch (IOException ex) {
                throw new PgLargeObjectException(ex);
            }
        } catch (SQLException ex) {
            throw new PgLargeObjectException(ex);
        }
    }

}
