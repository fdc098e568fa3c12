package com.lanrinex.sg2d.android.os;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.lanrinex.sg2d.android.SG2DNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ExtUtilTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SG2DNative.context = context;
    }

    private static int memInfo(String field) throws Exception {
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith(field + ":")) return Integer.parseInt(line.split("\\s+")[1]);
        }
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
        assertArrayEquals(new long[] {100, 600}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void uniquenessIdIsKeptInItsFile() throws Exception {
        String id = ExtUtil.getUniquenessId();
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, ExtUtil.getUniquenessId());
        assertEquals(id, new String(Files.readAllBytes(new File(context.getFilesDir(), "INSTALLATION").toPath())));
    }
}
