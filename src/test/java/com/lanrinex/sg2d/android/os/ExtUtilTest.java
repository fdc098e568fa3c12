/*
 * Runs ExtUtil's device helpers under Robolectric, using the application context that setUp also
 * stores in SG2DNative.context before each test. Memory values are compared with numbers parsed
 * from /proc/meminfo. The IMEI, vibration and installation-id checks go through Robolectric
 * shadows and the files directory. Media scans are observed through a registered provider that
 * records each path it is asked for.
 */
package com.lanrinex.sg2d.android.os;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.lanrinex.sg2d.android.SG2DNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExtUtilTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // ExtUtil reads this static field, so it must be set before any ExtUtil call; setting it
        // here gives every test a fresh application context.
        SG2DNative.context = context;
    }

    private static int memInfo(String field) throws Exception {
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            // The colon keeps a field from matching a longer name that merely starts with it. The
            // value is the second whitespace-separated token, so "MemTotal:  16314728 kB" gives
            // 16314728.
            if (line.startsWith(field + ":")) return Integer.parseInt(line.split("\\s+")[1]);
        }
        // A missing field fails the test with the field's name instead of returning a default.
        throw new AssertionError(field);
    }

    @Test
    public void memoryComesFromProcMeminfo() throws Exception {
        assertEquals(memInfo("MemTotal"), ExtUtil.getDeviceMemorySize());
        assertEquals(memInfo("CommitLimit"), ExtUtil.getMemInfoIype(context, "CommitLimit"));
    }

    @Test
    public void imeiNeedsReadPhoneState() {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // The device id is already set, but without READ_PHONE_STATE the expected answer is still
        // "nil".
        assertEquals("nil", ExtUtil.getImei());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("356938035643809", ExtUtil.getImei());
    }

    @Test
    public void macWithoutWlan0() {
        assertEquals("02:00:00:00:00:00", ExtUtil.getMac());
    }

    @Test
    public void shakeVibratesOnceWithPattern() {
        ExtUtil.shakeDevice();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // In a vibration pattern the first value is a delay and the second a buzz, so this means
        // wait 100 ms, then vibrate 600 ms.
        assertArrayEquals(new long[] {100, 600}, shadowOf(vibrator).getPattern());
        // A repeat index of -1 means the pattern plays once.
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void uniquenessIdIsKeptInItsFile() throws Exception {
        String id = ExtUtil.getUniquenessId();
        // Round-tripping through UUID.fromString checks that the id is in canonical UUID form.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, ExtUtil.getUniquenessId());
        // The file's content must be exactly the id, with no added newline.
        assertEquals(id, new String(Files.readAllBytes(new File(context.getFilesDir(), "INSTALLATION").toPath())));
    }

    /** Stands in for Android's media provider: records each path that it is asked to scan. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the test can read what the provider saw, and copy-on-write because the
         * recording may happen off the test thread.
         */
        static final List<String> scanned = new CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned.add(arg);
            Bundle result = new Bundle();
            // The returned URI is numbered by the scan count, so the third scan yields .../file/3.
            result.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + scanned.size()));
            return result;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    private static void awaitScans(int count) throws InterruptedException {
        // Polls for at most 100 × 50 ms = 5 s. It never fails itself; the following assertEquals
        // reports any shortfall.
        for (int i = 0; i < 100 && MediaProvider.scanned.size() < count; i++) Thread.sleep(50);
    }

    @Test
    public void scansEachFileOnceInOrder() throws Exception {
        // Registers the provider under the "media" authority, so media-scan requests reach
        // MediaProvider.call.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ExtUtil.scanMediaFile("/sdcard/DCIM/a.png");
        awaitScans(1);
        assertEquals(Arrays.asList("/sdcard/DCIM/a.png"), MediaProvider.scanned);
        ExtUtil.scanMediaFile("/sdcard/DCIM/b.png");
        ExtUtil.scanMediaFile("/sdcard/DCIM/c.png");
        awaitScans(3);
        assertEquals(Arrays.asList("/sdcard/DCIM/a.png", "/sdcard/DCIM/b.png", "/sdcard/DCIM/c.png"), MediaProvider.scanned);
    }
}
