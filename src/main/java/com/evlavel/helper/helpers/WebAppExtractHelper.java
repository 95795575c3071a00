/*
 * Copies a tree of classpath resources into a directory on disk and replaces whatever the
 * directory held. extract checks the target path, creates the folder if needed and empties it.
 * extractAll then resolves the resource to a URI. For a jar it opens a zip file system, so the
 * same walking code treats jar entries as Paths. extractFromPath recreates each entry under the
 * target by its path relative to the resource root.
 */
package com.evlavel.helper.helpers;

import com.evlavel.helper.ThrowableConsumer;
import com.evlavel.helper.helpers.file.FileHelper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebAppExtractHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(WebAppExtractHelper.class);

    public static void extract(Class clazz, String webAppResourcePath, String webAppDirectoryPath) throws IOException {
        if (webAppDirectoryPath == null || webAppDirectoryPath.isEmpty()) {
            LOGGER.warn("Skip extracting webapp! No path! '{}'", webAppDirectoryPath);
            return;
        }
        File webAppDirectory = new File(webAppDirectoryPath);
        if (!webAppDirectory.exists()) {
            LOGGER.warn(String.format("Folder missing %s, creating!", webAppDirectory.getAbsolutePath()));
            FileHelper.createFoldersIfNotExist(webAppDirectory);
        }

        LOGGER.info("Empty webapp folder: {}", webAppDirectory.getAbsolutePath());
        // Files.copy without REPLACE_EXISTING fails when a target file already exists, so
        // leftovers from an earlier run would abort the copy unless the folder is emptied first.
        if (!FileHelper.emptyDirectoryWithSubFolders(webAppDirectory)) {
            String msg = String.format("Can't empty webapp directory %s!", webAppDirectory.getAbsolutePath());
            throw new RuntimeException(msg);
        }

        try {
            extractAll(clazz, webAppResourcePath, webAppDirectory);
        } catch (IOException | URISyntaxException ex) {
            String msg = String.format("Problem extracting to this folder missing %s!",
                    webAppDirectory.getAbsolutePath());
            throw new IOException(msg, ex);
        }
    }

    private static void extractAll(Class clazz, String webAppResourcePath, File webAppDirectory)
            throws IOException, URISyntaxException {
        ClassLoader classLoader = clazz.getClassLoader();
        // If no resource has this name, getResource returns null and this line throws
        // NullPointerException, which extract does not wrap in IOException.
        URI resourceUri = classLoader.getResource(webAppResourcePath).toURI();
        if (resourceUri.getScheme().equals("jar")) {
            try (FileSystem fileSystem = FileSystems.newFileSystem(resourceUri, Collections.emptyMap())) {
                // Paths inside the zip file system are rooted at "/", hence the prefix on the
                // resource name.
                Path myPath = fileSystem.getPath("/" + webAppResourcePath);
                extractFromPath(myPath, webAppDirectory);
            }
        } else {
            Path myPath = Paths.get(resourceUri);
            extractFromPath(myPath, webAppDirectory);
        }
    }

    private static void extractFromPath(Path webAppResourcePath, File webAppDirectory) throws IOException {
        // The root's string length is cut from the front of each walked path: with root "/webapp",
        // the entry "/webapp/css/a.css" becomes "/css/a.css", which new File(dir, child) places
        // under the target; the root itself becomes empty and is filtered out.
        int resourcePathLength = webAppResourcePath.toString().length();
        try (Stream<Path> paths = Files.walk(webAppResourcePath)) {
            paths
                .filter(path -> !path.toString().substring(resourcePathLength).isEmpty())
                .forEach((ThrowableConsumer<Path>) resourceFilePath -> {
                    String filePathFromRoot = resourceFilePath.toString().substring(resourcePathLength);
                    File outFile = new File(webAppDirectory, filePathFromRoot);
                    // This tests the target on disk, not the resource. After emptying, a directory
                    // entry usually takes the copy branch, where Files.copy of a directory creates
                    // an empty one. Files.walk visits a directory before its contents, so its
                    // children find it present.
                    if (outFile.isDirectory()) {
                        outFile.mkdirs();
                    } else {
                        Path outFilePath = outFile.toPath();
                        LOGGER.debug("{} -> {}", resourceFilePath.toString(), outFilePath.toString());
                        Files.copy(resourceFilePath, outFilePath);
                    }
                });
        }
    }

}
