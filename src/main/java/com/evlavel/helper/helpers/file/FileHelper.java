/*
 * Static file-system helpers: copying a stream or classpath resource into a file, creating,
 * emptying, removing, renaming and moving directories, and creating empty files. The removal,
 * emptying, renaming and moving methods report failure through a boolean rather than an exception,
 * so callers must check it, while the two stream copies wrap an IOException in a RuntimeException.
 * emptyDirectoryWithSubFolders deletes plain files itself and hands each subfolder to the
 * recursive removeDirectory. The methods keep no state apart from the shared logger.
 */
package com.evlavel.helper.helpers.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileHelper {

    private final static Logger LOGGER = LoggerFactory.getLogger(FileHelper.class);

    /**
     * Copies the stream into the file in 1024-byte chunks, replacing any existing content. An
     * IOException is logged and surfaces as a RuntimeException. The input
     * stream is left open for the caller to close.
     */
    public static void writeToFile(InputStream uploadedInputStream, String uploadedFileLocation) {
        try (OutputStream out = new FileOutputStream(new File(uploadedFileLocation))) {
            int read = 0;
            byte[] bytes = new byte[1024];

            while ((read = uploadedInputStream.read(bytes)) != -1) {
                out.write(bytes, 0, read);
            }
            out.flush();
        } catch (IOException ex) {
            LOGGER.error(null, ex);
            throw new RuntimeException(String.format("Error writing \"%s\".", uploadedFileLocation), ex);
        }
    }

    /**
     * The resource is looked up through the class loader, so its name is resolved from the
     * classpath root and takes no leading slash; both streams are closed by the try-with-resources
     * whatever happens.
     */
    public static void copyResourceToFile(String resourceFileName, Class classForClassLoader, File target) {
        LOGGER.debug(resourceFileName);
        try (final InputStream inputStream = classForClassLoader.getClassLoader().getResourceAsStream(resourceFileName);
                final FileOutputStream fos = new FileOutputStream(target)) {
            // getResourceAsStream returns null for a missing resource; the RuntimeException thrown
            // here is not an IOException, so it passes the catch below unchanged.
            if (inputStream == null) {
                throw new RuntimeException(String.format("could not load resource \"%s\". does it exist?", resourceFileName));
            }
            LOGGER.debug("{} -> {}", resourceFileName, target.getAbsolutePath());
            final byte[] buf = new byte[4096];
            int bytesRead;
            // Copies in 4096-byte chunks until read returns -1; a 10000-byte resource is written
            // as 4096, 4096 and 1808 bytes.
            while ((bytesRead = inputStream.read(buf, 0, buf.length)) != -1) {
                fos.write(buf, 0, bytesRead);
            }
        } catch (IOException ex) {
            throw new RuntimeException(String.format("Error loading \"%s\".", resourceFileName), ex);
        }
    }

    public static File createTempFile(String resourceName) {
        return new File("tempFileName");
    }

    /**
     * Each entry is created together with any missing parents; entries that already exist are
     * skipped, and the result of mkdirs is not checked.
     */
    public static void makeDirectories(final String[] directories) {
        for (final String dir : directories) {
            final File directory = new File(dir);
            if (!directory.exists()) {
                directory.mkdirs();
            }
        }
    }

    /**
     * Depth-first: children are deleted before their directory because File.delete fails on a
     * non-empty directory. The first failure stops the walk and returns false, leaving what was
     * already deleted gone. A plain file goes straight to delete.
     */
    public static boolean removeDirectory(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (File child : children) {
                boolean success = removeDirectory(child);
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    /**
     * Returns false without trying when oldDir is not a directory, which includes when it does not
     * exist.
     */
    public static boolean renameDirectory(File oldDir, File newDir) {
        if (oldDir.isDirectory()) {
            return oldDir.renameTo(newDir);
        }
        return false;
    }

    /**
     * Deletes only the direct entries; a non-empty subfolder cannot be deleted this way, so the
     * method returns false there after earlier entries are already gone. An already empty
     * directory gives true.
     */
    public static boolean emptyDirectory(File dir) {
        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                boolean success = file.delete();
                if (!success) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The initial false is overwritten for every entry, so an empty directory skips the loop and
     * returns true.
     */
    public static boolean emptyDirectoryWithSubFolders(File dir) {
        boolean success = false;

        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    success = removeDirectory(file);
                } else {
                    success = file.delete();
                }

                if (!success) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static void createFolderIfNotExist(String folder) {
        final File theDir = new File(folder);
        createFolderIfNotExist(theDir);
    }

    /**
     * mkdir creates only the last path level, unlike mkdirs in createFoldersIfNotExist, which also
     * creates missing parents; neither result is checked.
     */
    public static void createFolderIfNotExist(File theDir) {
        if (theDir.exists()) {
            return;
        }

        theDir.mkdir();
    }

    public static void createFoldersIfNotExist(String folders) {
        final File theDir = new File(folders);
        createFoldersIfNotExist(theDir);
    }

    public static void createFoldersIfNotExist(File theDir) {
        if (theDir.exists()) {
            return;
        }

        theDir.mkdirs();
    }

    public static boolean moveFile(File from, File to) {
        return from.renameTo(to);
    }

    /**
     * Null arguments give false; the single copy option, such as REPLACE_EXISTING, is passed
     * straight to Files.move, and an IOException is logged and turned into false.
     */
    public static boolean moveDirectory(File from, File to, StandardCopyOption mode) {
        if (from == null || to == null) {
            return false;
        }
        boolean success = true;
        try {
            Files.move(from.toPath(), to.toPath(), mode);
        } catch (IOException ex) {
            LOGGER.error("Can not move directory: ", ex);
            success = false;
        }
        return success;
    }
    
    
    /**
     * An existing file is left with its content untouched; an IOException from createNewFile, for
     * instance when the parent directory is missing, propagates to the caller.
     */
    public static void createFileIfNotExists(File file) throws IOException {
        if (file.exists()) {
            return;
        }
        file.createNewFile();
    }

}
