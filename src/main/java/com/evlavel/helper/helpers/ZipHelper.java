/*
 * In-memory compression helpers over byte arrays and streams: GZIP compress and decompress, unpack
 * every entry of a ZIP stream into a name-to-bytes map, read the first ZIP entry as text lines,
 * and build a one-entry ZIP. Each method buffers whole contents in ByteArrayOutputStreams and
 * shares no state with the others.
 */
package com.evlavel.helper.helpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ZipHelper.class);

    public static byte[] writeGZipStream(byte[] data) throws IOException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // The GZIP stream must close before toByteArray so its trailer is written into baos;
            // reading earlier yields incomplete output.
            try (GZIPOutputStream zos = new GZIPOutputStream(baos)) {
                zos.write(data);
            }
            return baos.toByteArray();
        }
    }

    public static byte[] readGZipStream(byte[] data) throws IOException {
        byte[] buffer = new byte[1024];
        InputStream inputStream = new ByteArrayInputStream(data);
        // The constructor reads the GZIP header, so input that is not GZIP fails here with an
        // IOException.
        try (GZIPInputStream zipInputStream = new GZIPInputStream(inputStream)) {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                int len;
                while ((len = zipInputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                return baos.toByteArray();
            }
        }
    }

    /**
     * Returns null both for a null stream and on any IOException, dropping entries already read; a
     * repeated entry name overwrites the earlier bytes, and directory entries map to empty arrays.
     */
    public static Map<String, byte[]> readZipStream(InputStream inputStream) {
        Map<String, byte[]> files = new HashMap<>();
        byte[] buffer = new byte[1024];
        if (inputStream == null) {
            LOGGER.error("Error in zip decompress");
            return null;
        }
        try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                    int len;
                    // read returns -1 at the end of the current entry, not of the archive, so each
                    // inner loop collects exactly one entry.
                    while ((len = zipInputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    files.put(entry.getName(), baos.toByteArray());
                }
            }
        } catch (IOException e) {
            LOGGER.error("Error in gzip decompress", e);
            return null;
        }
        return files;
    }

    public static List<String> readTextZipStream(ZipInputStream zipInputStream) throws IOException {
        List<String> lines = new ArrayList<>();
        // Only the first entry is read; a null stream or an archive with no entries logs an error
        // and returns an empty list.
        if (zipInputStream != null && zipInputStream.getNextEntry() != null) {
            InputStream is = convertZipInputStreamToInputStream(zipInputStream);
            // Scanner(InputStream) decodes with the platform default charset.
            try (Scanner scanner = new Scanner(is)) {
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    lines.add(line);
                }
            }
        } else {
            LOGGER.error("zipInputStream ==null");
        }
        return lines;
    }

    /**
     * Copies only the entry the stream is positioned on, since read reports -1 at that entry's
     * end.
     */
    private static InputStream convertZipInputStreamToInputStream(ZipInputStream in) throws IOException {
        byte[] data = new byte[2048];
        int len;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while ((len = in.read(data, 0, 2048)) != -1) {
            out.write(data, 0, len);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    public static byte[] zipBytes(String filename, byte[] input) throws IOException {

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            try (ZipOutputStream zos = new ZipOutputStream(baos)) {
                ZipEntry entry = new ZipEntry(filename);
                // ZipOutputStream compares this declared size with the bytes written when the
                // entry closes and throws ZipException on a mismatch.
                entry.setSize(input.length);
                zos.putNextEntry(entry);
                zos.write(input);
                zos.closeEntry();
            }
            return baos.toByteArray();
        }
    }
}
