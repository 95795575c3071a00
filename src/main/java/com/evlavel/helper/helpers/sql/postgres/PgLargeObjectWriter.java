package com.evlavel.helper.helpers.sql.postgres;

import com.evlavel.helper.ThrowableConsumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

import org.postgresql.largeobject.BlobOutputStream;
import org.postgresql.largeobject.LargeObject;
import org.postgresql.largeobject.LargeObjectManager;

/**
 * Every write here commits the connection's transaction once it has finished. A write that fails
 * part way leaves the transaction uncommitted.
 */
public class PgLargeObjectWriter extends PgLargeObjectReaderWriterBase {

    private final static int WRITE_BUFFER_SIZE = 2048;
    public static final LargeObjectAccessMode DEFAULT_ACCESS_MODE = LargeObjectAccessMode.READWRITE;

    public PgLargeObjectWriter(Connection conn) throws PgLargeObjectException {
        super(conn);
    }
    
    /**
     * Runs in the connection's current transaction; nothing here commits it.
     */
    public void delete(long oid) throws PgLargeObjectException {
        try {
            largeObjectManager.delete(oid);
        } catch (SQLException ex) {
            throw new PgLargeObjectException("Can't delete object:", ex);
        }
    }
    
    public long create() throws PgLargeObjectException {
        return createLargeObject();
    }

    /**
     * Creates a new Blob and copies the specified file into that blob
     *
     * @param input - The input file
     * @return The OID of the newly-created blob
     * @throws PgLargeObjectException
     */
    public long createAndCopy(File input) throws PgLargeObjectException {
        // The object exists before copying starts. If the copy fails, the caller never receives
        // this OID, so the object is deleted in the connection's current transaction.
        long oid = createLargeObject();
        try {
            copy(oid, input);
        } catch (PgLargeObjectException ex) {
            deleteAfterFailure(oid, ex);
            throw ex;
        }
        return oid;
    }

    private void deleteAfterFailure(long oid, Exception ex) {
        try {
            delete(oid);
        } catch (PgLargeObjectException deleteEx) {
            ex.addSuppressed(deleteEx);
        }
    }

    /**
     * Creates a new Blob and copies the specified stream into that blob
     *
     * @param input - The InputStream to read the data from
     * @return The OID of the newly-created blob
     * @throws PgLargeObjectException
     */
    public long createAndCopy(InputStream input) throws PgLargeObjectException {
        long oid = createLargeObject();
        try {
            copy(oid, input);
        } catch (PgLargeObjectException ex) {
            deleteAfterFailure(oid, ex);
            throw ex;
        }
        return oid;
    }

    /**
     * Copies a file specified by <code>input</code> into the blob with the
     * specified <code>oid</code>
     *
     * @param oid - The blobs OID
     * @param input - The input file
     * @throws PgLargeObjectException
     */
    public void copy(long oid, File input) throws PgLargeObjectException {
        try (InputStream is = new FileInputStream(input)) {
            writeToLargeObject(oid, is);
        } catch (IOException | SQLException ex) {
            throw new PgLargeObjectException(ex);
        }
    }

    /**
     * Creates a new LargeObject and calls the <code>consumer</code> with a
     * stream to write into it
     *
     * @param consumer - The consumer
     * @return The OID of the newly created LargeObject
     * @throws PgLargeObjectException
     */
    public long createAndOpenLargeObject(ThrowableConsumer<BlobOutputStream> consumer) throws PgLargeObjectException {
        return createAndOpenLargeObject(DEFAULT_ACCESS_MODE, consumer);
    }

    /**
     * Creates a new LargeObject and calls the <code>consumer</code> with a
     * stream to write into it
     *
     * @param accessMode - The access mode
     * @param consumer - The consumer
     * @return The OID of the newly created LargeObject
     * @throws PgLargeObjectException
     */
    public long createAndOpenLargeObject(LargeObjectAccessMode accessMode, ThrowableConsumer<BlobOutputStream> consumer) throws PgLargeObjectException {
        // As in createAndCopy, a failing consumer has the created object deleted again.
        long oid = createLargeObject();
        try {
            openLargeObject(oid, accessMode, consumer);
        } catch (PgLargeObjectException | RuntimeException ex) {
            deleteAfterFailure(oid, ex);
            throw ex;
        }
        return oid;
    }

    /**
     * Opens the large object for writing.
     *
     * @param oid - The OID
     * @param consumer - The stream consumer
     * @throws PgLargeObjectException
     */
    public void openLargeObject(long oid, ThrowableConsumer<BlobOutputStream> consumer) throws PgLargeObjectException {
        openLargeObject(oid, DEFAULT_ACCESS_MODE, consumer);
    }

    /**
     * Opens the large object for writing.
     *
     * @param oid - The OID
     * @param accessMode - The access mode
     * @param consumer - The stream consumer
     * @throws PgLargeObjectException
     */
    public void openLargeObject(long oid, LargeObjectAccessMode accessMode, ThrowableConsumer<BlobOutputStream> consumer) throws PgLargeObjectException {
        boolean commitOnClose = false;
        // try-with-resources closes the object even when the consumer threw; the commit comes
        // only after the consumer has finished.
        try (LargeObject largeObject = largeObjectManager.open(oid, accessMode.getMode(), commitOnClose)) {
            try (BlobOutputStream os = new BlobOutputStream(largeObject)) {
                consumer.accept(os);
            } catch (IOException ex) {
                throw new PgLargeObjectException(ex);
            }
            connection.commit();
        } catch (SQLException ex) {
            throw new PgLargeObjectException(ex);
        }
    }

    /**
     * Always created READWRITE, whatever access mode a later open uses.
     */
    private long createLargeObject() throws PgLargeObjectException {
        try {
            return largeObjectManager.createLO(LargeObjectManager.READWRITE);
        } catch (SQLException ex) {
            throw new PgLargeObjectException(ex);
        }
    }

    /**
     * Copies the specified <code>input</code> into the Blob with the specified
     * <code>oid</code>
     *
     * @param oid - The OID of an existing LargeObject
     * @param input - The InputStream to read the data to write from
     * @throws PgLargeObjectException
     */
    public void copy(long oid, InputStream input) throws PgLargeObjectException {
        try {
            // The caller owns the stream; it is not closed here.
            writeToLargeObject(oid, input);
        } catch (IOException | SQLException ex) {
            throw new PgLargeObjectException(ex);
        }
    }

    /**
     * Writes start at offset 0 and overwrite existing bytes; the object is then truncated at the
     * end of the input, so no old tail remains.
     */
    private void writeToLargeObject(long oid, InputStream is) throws SQLException, IOException {
        boolean commitOnClose = false;
        try (LargeObject largeObject = largeObjectManager.open(oid, LargeObjectManager.READWRITE, commitOnClose)) {
            byte[] buffer = new byte[WRITE_BUFFER_SIZE];
            int writtenBytes;
            // InputStream.read returns 0 only when len is 0, so with a 2048-byte len this loop
            // ends at end of stream.
            while ((writtenBytes = is.read(buffer, 0, WRITE_BUFFER_SIZE)) > 0) {
                largeObject.write(buffer, 0, writtenBytes);
            }
            largeObject.truncate64(largeObject.tell64());
        }
        connection.commit();
    }

}
