/*
 * Shares local files with other apps through the system chooser. shareVideo and shareImage send a
 * file as it is, while compressTarGzToZip first rewrites a gzip-compressed tar as a zip beside it
 * and then shares that zip. The tar reading is a small streaming parser. copyTarToZip walks the
 * 512-byte records and uses field and headerName to decode header text. readFully, readData, copy
 * and skip consume data and padding, and each of them turns an early end of stream into an
 * IOException.
 */
package com.brasarix.ikan2.zjviewer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import timber.log.Timber;

/**
 * Hands local files (recordings, captures, device logs) to other apps through the system share
 * sheet.
 */
public final class ShareUtils {

    private static final String TAG = "ShareUtils";

    private ShareUtils() {
    }

    public static void shareVideo(Context context, String path) {
        share(context, new File(path), "video/*", null);
    }

    public static void shareImage(Context context, String path, String fileName) {
        share(context, new File(path), "image/*", fileName);
    }

    /**
     * Rewrites the tar.gz at {@code tarGzPath} as a zip beside it (log.tar.gz → log.zip), with the
     * same files and folders, then shares the zip.
     *
     * @return the zip, or null when the archive cannot be read or written
     */
    public static File compressTarGzToZip(Context context, String tarGzPath) {
        File tarGz = new File(tarGzPath);
        // Only a trailing .tar.gz or .tgz is cut off, so "log.tar.gz" gives "log.zip", but
        // "log.gz" keeps its name and gives "log.gz.zip".
        String name = tarGz.getName().replaceFirst("(\\.tar\\.gz|\\.tgz)$", "");
        File zip = new File(tarGz.getParentFile(), name + ".zip");
        try (InputStream in = new GZIPInputStream(new BufferedInputStream(new FileInputStream(tarGz)));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            copyTarToZip(in, out);
        } catch (IOException | NumberFormatException e) {
            Timber.tag(TAG).e(e, "compressTarGzToZip %s", tarGzPath);
            zip.delete();
            return null;
        }
        // Sharing waits until the try block has closed both streams, so the zip is complete before
        // another app reads it.
        share(context, zip, "application/zip", zip.getName());
        return zip;
    }

    /**
     * Reads tar records (512-byte header, then the data padded to 512) and writes each regular file
     * and folder as a zip entry. GNU long names ('L') are followed; other records are skipped.
     */
    private static void copyTarToZip(InputStream in, ZipOutputStream out) throws IOException {
        byte[] header = new byte[512];
        String longName = null;
        while (readFully(in, header, 512)) {
            if (header[0] == 0) {
                // Reading stops at the first zeroed block; the blocks after it are not read.
                break; // end-of-archive block
            }
            // A name taken from a preceding 'L' record applies to this one record only, and is
            // then cleared.
            String name = longName != null ? longName : headerName(header);
            longName = null;
            String sizeField = field(header, 124, 12).trim();
            // The size is octal text, e.g. "00000001750" gives 1000 bytes; an empty field counts
            // as 0.
            long size = sizeField.isEmpty() ? 0 : Long.parseLong(sizeField, 8);
            byte type = header[156];
            if (type == 'L') {
                byte[] data = readData(in, size);
                longName = new String(data, StandardCharsets.UTF_8).replace("\0", "");
                continue;
            }
            if (type == '5') {
                out.putNextEntry(new ZipEntry(name.endsWith("/") ? name : name + "/"));
                out.closeEntry();
            } else if (type == '0' || type == 0) {
                out.putNextEntry(new ZipEntry(name));
                copy(in, out, size);
                out.closeEntry();
                // The data ends size % 512 bytes into its last block, e.g. 1000 leaves 488, so 24
                // padding bytes are skipped; a multiple of 512 skips none.
                skip(in, (512 - size % 512) % 512);
                continue;
            }
            // Directories and every other record type reach this line; their data, rounded up to
            // whole blocks, is skipped, e.g. size 1000 skips 1024.
            skip(in, (size + 511) / 512 * 512);
        }
    }

    private static String headerName(byte[] header) {
        String name = field(header, 0, 100);
        String prefix = field(header, 345, 155);
        boolean ustar = field(header, 257, 6).startsWith("ustar");
        // In ustar headers a non-empty prefix holds the leading path, which is joined to the name
        // with a slash.
        return ustar && !prefix.isEmpty() ? prefix + "/" + name : name;
    }

    private static String field(byte[] header, int offset, int length) {
        // The text ends at the first NUL byte or at the end of the field, whichever comes first.
        int end = offset;
        while (end < offset + length && header[end] != 0) {
            end++;
        }
        return new String(header, offset, end - offset, StandardCharsets.UTF_8);
    }

    private static byte[] readData(InputStream in, long size) throws IOException {
        byte[] data = new byte[(int) size];
        if (!readFully(in, data, data.length)) {
            throw new IOException("truncated tar");
        }
        skip(in, (512 - size % 512) % 512);
        return data;
    }

    private static void copy(InputStream in, ZipOutputStream out, long size) throws IOException {
        byte[] buffer = new byte[8192];
        while (size > 0) {
            // No more than the bytes still owed are read, so the next header is never consumed as
            // data.
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, size));
            if (n < 0) {
                throw new IOException("truncated tar");
            }
            out.write(buffer, 0, n);
            size -= n;
        }
    }

    private static void skip(InputStream in, long count) throws IOException {
        while (count > 0) {
            long n = in.skip(count);
            // skip may return 0 before the end of the stream; a single read tells a stalled skip
            // from a true end and moves on by one byte.
            if (n <= 0) {
                if (in.read() < 0) {
                    throw new IOException("truncated tar");
                }
                n = 1;
            }
            count -= n;
        }
    }

    /** True when {@code length} bytes were read; false on a clean end before the first byte. */
    private static boolean readFully(InputStream in, byte[] buffer, int length) throws IOException {
        int read = 0;
        while (read < length) {
            int n = in.read(buffer, read, length - read);
            if (n < 0) {
                // An end of stream right at a record boundary counts as the end of the archive,
                // even without zero blocks.
                if (read == 0) {
                    return false;
                }
                throw new IOException("truncated tar");
            }
            read += n;
        }
        return true;
    }

    private static void share(Context context, File file, String type, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享");
        // Without an Activity, the chooser needs a new task to start.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
