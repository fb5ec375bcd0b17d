/*
 * Robolectric tests of the presence channel's BLE presence and SMS methods. The class config
 * installs DividingSmsManager so multipart sends have parts to count. The presence test checks
 * that support needs an enabled adapter and the LE feature, and that starting needs scan and
 * advertise permissions. It feeds a scan result to scanCallback, reads the peer list sent on each
 * onPresence tick, ages the peer until it drops out, and checks that stopPresence ends the ticks.
 * The SMS test covers the permission check, single and multipart sends, rejected input, and a
 * received-SMS broadcast turned into onSms.
 */
package com.zenvivel.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.SmsManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PresenceAndSmsTest.DividingSmsManager.class)
public class PresenceAndSmsTest {
    /** The host has no SMS service to divide messages: split as GSM 7-bit text is split. */
    @Implements(SmsManager.class)
    public static class DividingSmsManager extends ShadowSmsManager {
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            ArrayList<String> parts = new ArrayList<>();
            int size = text.length() <= 160 ? 160 : 153;
            for (int i = 0; i < text.length(); i += size) {
                parts.add(text.substring(i, Math.min(text.length(), i + size)));
            }
            return parts;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes alternating key and value arguments. An odd count throws
     * ArrayIndexOutOfBoundsException and a key that is not a String throws ClassCastException.
     */
    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** A scan record carrying name as service data under the presence UUID. */
    private static ScanRecord recordNaming(String name) {
        byte[] uuid = {0x01, 0x00, 0x5e, (byte) 0xa1, 0x00, 0x00, 0x01, (byte) 0xb0, 0x15, 0x4a, 0x00, 0x00, 0x00, 0x50, (byte) 0xce, (byte) 0xa1};
        // Builds one advertising element: a length byte, a type byte, the 16 UUID bytes and then
        // the name. The length byte counts everything after itself, so for "Bob" it is 1 + 16 + 3
        // = 20 in a 21-byte array.
        byte[] bytes = new byte[2 + 16 + name.length()];
        bytes[0] = (byte) (1 + 16 + name.length());
        // 0x21 is the Bluetooth advertising type for 128-bit UUID service data.
        bytes[1] = 0x21;
        System.arraycopy(uuid, 0, bytes, 2, 16);
        // Copies name.length() bytes, so the name must be single-byte characters, as "Bob" is.
        System.arraycopy(name.getBytes(), 0, bytes, 18, name.length());
        return ScanRecord.parseFromBytes(bytes);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void presenceAdvertisesScansAndReportsPeersUntilTheyGoStale() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        DartSide dart = new DartSide(activity);
        String presence = "alsero/presence";
        // With no enabled adapter and no LE feature, presence is reported as unsupported.
        assertEquals(false, dart.call(presence, "presenceSupported", null).value);

        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        assertEquals(true, dart.call(presence, "presenceSupported", null).value);
        // Support alone is not enough: without the scan and advertise permissions, startPresence
        // answers false.
        assertEquals(false, dart.call(presence, "startPresence", args("name", "Ann")).value);

        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE");
        assertEquals(true, dart.call(presence, "startPresence", args("name", "Ann")).value);
        assertNotNull(activity.advertiseCallback);
        // The result is fed straight into the activity's scan callback with callback type 1, RSSI
        // -50 and timestamp 0.
        activity.scanCallback.onScanResult(1, new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), recordNaming("Bob"), -50, 0));

        // 1.5 s of looper time is enough for a tick, whose onPresence list holds the scanned
        // peer's address and name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        List<Map<String, Object>> peers = (List<Map<String, Object>>) dart.sent("onPresence").get(0);
        assertEquals("00:11:22:33:44:55", peers.get(0).get("address"));
        assertEquals("Bob", peers.get(0).get("name"));

        // Seen more than timeoutMillis (9 s) ago: the next tick drops it.
        activity.discoveredDevices.put("00:11:22:33:44:55", new kotlin.Pair<>("Bob", System.currentTimeMillis() - 9001));
        // A later tick sends an empty list once the aged entry is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        List<Object> ticks = dart.sent("onPresence");
        assertTrue(((List<?>) ticks.get(ticks.size() - 1)).isEmpty());

        assertEquals(true, dart.call(presence, "stopPresence", null).value);
        int sent = dart.sent("onPresence").size();
        // Five more seconds pass with no new onPresence, showing that stopPresence halted the
        // ticks and cleared scanCallback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(sent, dart.sent("onPresence").size());
        assertEquals(null, activity.scanCallback);
    }

    @Test
    public void smsIsSentInOneOrManyPartsAndReceivedSmsGoesOut() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        DartSide dart = new DartSide(activity);
        String presence = "alsero/presence";
        // Answers false until the three permissions below are granted.
        assertEquals(false, dart.call(presence, "hasSmsPermission", null).value);
        shadowOf(app).grantPermissions("android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.BROADCAST_SMS");
        assertEquals(true, dart.call(presence, "hasSmsPermission", null).value);

        SmsManager sms = activity.getSystemService(SmsManager.class);
        // Short text goes out as a single message, checked through the shadow's last single-part
        // send.
        assertEquals(true, dart.call(presence, "sendSms", args("phone", "+15551234567", "text", "hi")).value);
        assertEquals("hi", ((ShadowSmsManager) Shadow.extract(sms)).getLastSentTextMessageParams().getText());
        // 200 characters go out as a multipart send; the divider above gives two parts.
        assertEquals(true, dart.call(presence, "sendSms", args("phone", "+15551234567", "text", "x".repeat(200))).value);
        assertEquals(2, ((ShadowSmsManager) Shadow.extract(sms)).getLastSentMultipartTextMessageParams().getParts().size());
        // A blank phone number is rejected with false.
        assertEquals(false, dart.call(presence, "sendSms", args("phone", " ", "text", "hi")).value);
        // Empty text is rejected with false.
        assertEquals(false, dart.call(presence, "sendSms", args("phone", "+1555", "text", "")).value);

        dart.call(presence, "startSmsListener", null);
        // An SMS-DELIVER PDU from +15551234567 saying "hi".
        String hex = "00040B915155214365F700006221710102030002E834";
        // Each pair of hex digits becomes one byte.
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // Delivered as an SMS_RECEIVED broadcast with a "pdus" array and a "3gpp" format extra,
        // the form the listener parses.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
            .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        // Idling runs the receiver, which sends onSms with "from" and "body".
        shadowOf(Looper.getMainLooper()).idle();
        Map<?, ?> received = (Map<?, ?>) dart.sent("onSms").get(0);
        assertEquals("+15551234567", received.get("from"));
        assertEquals("hi", received.get("body"));

        dart.call(presence, "stopSmsListener", null);
        // stopSmsListener leaves callReceiver null.
        assertFalse(activity.callReceiver != null);
    }
}
