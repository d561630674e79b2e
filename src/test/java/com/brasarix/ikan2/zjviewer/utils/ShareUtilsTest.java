/*
 * Builds small gzip-compressed tar archives byte by byte and feeds them to
 * ShareUtils.compressTarGzToZip. That call is expected to write log.zip beside the archive and
 * start a share chooser for it. One archive holds a directory, a plain file and a GNU long-name
 * record, so the zip entries can be compared name by name and byte by byte. The other archive is
 * cut off partway through its data and must yield null, no zip file and no chooser. tarEntry and
 * put lay out each 512-byte header.
 */
package com.brasarix.ikan2.zjviewer.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The device log arrives as log.tar.gz and is shared as log.zip holding the same entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tarGzBecomesSharedZipWithTheSameEntries() throws IOException {
        // 1300 bytes fill two whole 512-byte blocks and part of a third, so padding and reads
        // across several blocks are exercised.
        byte[] big = new byte[1300];
        Arrays.fill(big, (byte) 'x');
        // The name is 4 + 120 + 4 = 128 characters, longer than the 100-byte name field, so it has
        // to come from the @LongLink record that precedes the file.
        String longName = "log/" + "n".repeat(120) + ".txt";
        File tarGz = tmp.newFile("log.tar.gz");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(tarGz))) {
            tarEntry(out, "log/", '5', new byte[0]);
            tarEntry(out, "log/sys.log", '0', "boot ok\n".getBytes(StandardCharsets.UTF_8));
            tarEntry(out, "././@LongLink", 'L', (longName + "\0").getBytes(StandardCharsets.UTF_8));
            // The file's own header holds only the first 99 characters, yet the zip entry is
            // expected under the full name.
            tarEntry(out, longName.substring(0, 99), '0', big);
            // Two zero blocks mark the end of a tar archive.
            out.write(new byte[1024]);
        }

        Application app = RuntimeEnvironment.getApplication();
        File zip = ShareUtils.compressTarGzToZip(app, tarGz.getPath());

        assertEquals(new File(tmp.getRoot(), "log.zip"), zip);
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                entries.put(e.getName(), in.readAllBytes());
            }
        }
        // The LinkedHashMap keeps read order, so the zip must list entries in archive order, with
        // the long-name record folded into its file rather than appearing as an entry.
        assertEquals(Arrays.asList("log/", "log/sys.log", longName), Arrays.asList(entries.keySet().toArray()));
        assertArrayEquals("boot ok\n".getBytes(StandardCharsets.UTF_8), entries.get("log/sys.log"));
        assertArrayEquals(big, entries.get(longName));

        // The chooser wraps a send intent whose stream is the zip's file URI.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(zip), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void truncatedArchiveGivesNullAndLeavesNoZip() throws IOException {
        File tarGz = tmp.newFile("log.tar.gz");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(tarGz))) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            tarEntry(whole, "a.log", '0', new byte[2000]);
            // Only 1200 of the 512 + 2000 bytes are written, so the archive ends 688 bytes into
            // the file's data.
            out.write(whole.toByteArray(), 0, 1200);
        }
        Application app = RuntimeEnvironment.getApplication();
        assertNull(ShareUtils.compressTarGzToZip(app, tarGz.getPath()));
        assertFalse(new File(tmp.getRoot(), "log.zip").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Writes one ustar record: header with name, octal size, type and checksum, then padded data. */
    private static void tarEntry(OutputStream out, String name, char type, byte[] data) throws IOException {
        byte[] h = new byte[512];
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(n, 0, h, 0, n.length);
        put(h, 100, "0000644");
        // The size field takes eleven octal digits, so 1300 bytes, which is 2424 in octal, is
        // written as 00000002424.
        put(h, 124, String.format("%011o", data.length));
        put(h, 136, "00000000000");
        h[156] = (byte) type;
        put(h, 257, "ustar");
        // The checksum field counts as eight spaces while summing. The sum of all 512 unsigned
        // bytes is then written as six octal digits, and the two bytes after them stay spaces.
        Arrays.fill(h, 148, 156, (byte) ' ');
        int sum = 0;
        for (byte b : h) {
            sum += b & 0xff;
        }
        put(h, 148, String.format("%06o", sum));
        out.write(h);
        out.write(data);
        // Pads the data to a whole block, and the outer modulo makes the padding zero for empty
        // data or exact multiples of 512. For example, 1300 bytes leaves 276 in the last block and
        // gets 236 zero bytes.
        out.write(new byte[(512 - data.length % 512) % 512]);
    }

    private static void put(byte[] h, int offset, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, h, offset, b.length);
    }
}
