/*
 * Gives native code device facts and services through static calls on the shared
 * SG2DNative.context: total memory read from /proc/meminfo, the IMEI, the wlan0 MAC address, an
 * installation ID, media scanning and a single vibration. Device-ID lookups return a fixed
 * fallback string instead of throwing. Media scanning shares a lazily created scanner connection,
 * a pending-path queue and a ready flag, so requested files are scanned one at a time in request
 * order.
 */
package com.lanrinex.sg2d.android.os;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.lanrinex.sg2d.android.SG2DNative;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

@SuppressWarnings("unused")
public class ExtUtil {
    /**
     * 获取内存总量，以KB为单位
     *
     * @return 内存总量
     */
    public static int getDeviceMemorySize() {
        // The MemTotal line of /proc/meminfo is read through getMemInfoIype, so the result is in
        // KB, or 0 when the file can't be read or has no such line.
        return getMemInfoIype(SG2DNative.context, "MemTotal");
    }

    /**
     * 获取设备的IMEI
     * @return IMEI
     */
    @SuppressLint("NewApi")
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) SG2DNative.context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE granted the device ID is never queried; "nil" is also the
            // result when the service lookup or call throws.
            if (ActivityCompat.checkSelfPermission(SG2DNative.context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "nil";
            }
            return tm.getDeviceId();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "nil";
    }

    /**
     * 获取设备的MAC地址
     * @return Mac地址
     */
    public static String getMac() {
        try {
            List<NetworkInterface> interfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaceList) {
                // Only an interface named wlan0, in any letter case, is considered, and the first
                // one found decides the result.
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = intf.getHardwareAddress();
                // A wlan0 interface with no readable hardware address yields an empty string,
                // distinct from the fallback returned at the end.
                if (mac==null){
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Each byte becomes two uppercase hex digits plus a colon, e.g. bytes 0x0A and
                    // 0xFF give "0A:FF:", and the trailing colon is then dropped to give "0A:FF".
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returned when there is no wlan0 interface or interface enumeration throws.
        return "02:00:00:00:00:00";
    }

    public static int getMemInfoIype(Context context, String type) {
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 4096);
            String line;
            do {
                line = br.readLine();
            } while ((line != null) && (!line.contains(type)));
            br.close();
            // A matching line looks like "MemTotal:  3882436 kB"; splitting on whitespace makes
            // index 1 the number, giving 3882436 KB. With no matching line the result is 0.
            return line == null ? 0 : Integer.valueOf(line.split("\\s+")[1]);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取唯一标示
     *
     * @return ID
     */
    @SuppressLint("NewApi")
    public static String getUniquenessId() {
        return Installations.id(SG2DNative.context);
    }

    /**
     * Created on the first scanMediaFile call and kept afterwards; null means the scanner has not
     * been set up yet.
     */
    private static MediaScannerConnection mediaScanConnection;

    /**
     * Pending file paths in request order; the head is removed only after it has been handed to
     * scanFile.
     */
    private static Vector<String> waitScanQueue;

    /**
     * True only while the connected scanner has no scan in progress.
     */
    private static boolean canDoScan;

    public static synchronized void scanMediaFile(String file) {
        // The first call queues the file and connects; its scan starts from
        // onMediaScannerConnected, since the scanner can't take files before the connection is up.
        if (mediaScanConnection == null) {
            MediaScannerConnection.MediaScannerConnectionClient mediaScannerConnectionClient = new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                    canDoScan=true;
                    // Each callback marks the scanner idle and starts the next queued file, so the
                    // queue drains one file per completed scan.
                    scanNextMediaFile();
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    canDoScan=true;
                    scanNextMediaFile();
                }
            };

            mediaScanConnection = new MediaScannerConnection(SG2DNative.context, mediaScannerConnectionClient);
            waitScanQueue = new Vector<>();
            waitScanQueue.add(file);
            mediaScanConnection.connect();
        } else {
            waitScanQueue.add(file);
            // While a scan is in progress this call only enqueues, and the file is picked up later
            // from onScanCompleted.
            scanNextMediaFile();
        }
    }

    private static synchronized void scanNextMediaFile() {
        // Only one scan runs at a time: canDoScan starts false and is set true only by the connect
        // and scan-completed callbacks, so queued files wait until the scanner is ready. The lock
        // keeps callers and the callback thread from checking and taking the queue at once.
        if (!canDoScan || waitScanQueue.size() <= 0) {
            return;
        }
        canDoScan = false;
        // A null MIME type lets the scanner infer the type from the file extension.
        mediaScanConnection.scanFile(waitScanQueue.get(0), null);
        waitScanQueue.remove(0);
    }

    public static void shakeDevice() {
        Vibrator v = (Vibrator) SG2DNative.context.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {100, 600};  // 自定义我们震动的频率 OFF/ON，也就是先间隔100ms，然后震动600ms
        v.vibrate(pattern, -1);  //这里-1,表示不重复，如果为0表示从数组第一位开始一直震动
    }

}
