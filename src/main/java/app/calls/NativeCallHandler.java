/*
 * Answers method-channel calls for the call screen and, on a second channel, for Bluetooth LE
 * presence and SMS, acting on shared state held by MainActivity. The caseIndex given at
 * construction picks which of the two method sets onMethodCall serves. Both sets reply on the
 * result exactly once per call, with success or notImplemented. Calls that start something
 * (ringback tone, presence, SMS listener) store their handle on the activity so that the matching
 * stop call, or stopPresence, can find and release it later.
 */
package app.calls;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.ParcelUuid;
import android.telephony.SmsManager;

import androidx.core.content.ContextCompat;

import app.ble.BleScanCallback;
import app.call.CallTimeoutTask;
import app.receiver.CallActionReceiver;

import com.zenvivel.messenger.MainActivity;
import com.zenvivel.messenger.OngoingCallForegroundService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * One instance serves one channel. The same class is used for both channels, and each instance's
 * caseIndex decides its method set.
 */
public final class NativeCallHandler implements MethodChannel.MethodCallHandler {
    /**
     * 0 selects the call-control methods. Any other value selects the presence and SMS methods,
     * because the outer switch sends everything but 0 to its default branch.
     */
    public final int caseIndex;
    /**
     * Owns the mutable state that these handlers read and replace: pendingEvents, toneGenerator,
     * advertiser, scanner, the callbacks, timeoutTask and callReceiver.
     */
    public final MainActivity activity;

    public NativeCallHandler(MainActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    /**
     * Dispatches on the method name in call.method and reads arguments through call.argument(key) or call.arguments.
     * Every path ends in exactly one success or notImplemented reply on result.
     */
    @Override
    public final void onMethodCall(final MethodCall call, final MethodChannel.Result result) {
        switch (caseIndex) {
            case 0:
                final String method = call.method;
                // A call with no method name is answered as not implemented rather than matched
                // against any case.
                if (method == null) {
                    result.notImplemented();
                    return;
                }
                switch (method) {
                    case "setCallBusy":
                        // Arguments that are not a Map, a missing key, or a non-Boolean value all
                        // give busy = false. For example, {"busy": "yes"} stores false.
                        Map map = (call.arguments instanceof Map) ? ((Map<?, ?>) call.arguments) : null;
                        Object busyValue = (map != null) ? map.get("busy") : null;
                        boolean busy = (busyValue instanceof Boolean) ? ((Boolean) busyValue).booleanValue() : false;
                        try {
                            // A failure to write the preference is swallowed, so the caller still
                            // gets true even when nothing was stored.
                            activity.getSharedPreferences("alsero.call_state", Context.MODE_PRIVATE).edit().putBoolean("busy", busy).apply();
                        } catch (final Exception ignored) {}
                        result.success(true);
                        break;
                    case "dismissCall":
                        // callId is passed through unchecked, so a call without it hands null to
                        // dismissCall.
                        activity.cancelCallNotification((String) call.argument("callId"));
                        result.success(true);
                        break;
                    case "getInitialCallEvents":
                        // The events are read before pendingEvents is cleared, and
                        // persistEvents runs only after the clear. Reversing the first two
                        // steps would return an empty result.
                        final List events = CollectionsKt.toList(activity.pendingEvents);
                        activity.pendingEvents.clear();
                        activity.persistEvents();
                        result.success(events);
                        break;
                    case "startRingback":
                        // Any tone left from an earlier start is stopped and released first, so at
                        // most one ToneGenerator is held. The field is nulled before release so it
                        // never points at a released generator.
                        if (activity.toneGenerator != null) {
                            final ToneGenerator tone = activity.toneGenerator;
                            activity.toneGenerator = null;
                            try {
                                tone.stopTone();
                            } catch (final Exception ignored) {}
                            try {
                                tone.release();
                            } catch (final Exception ignored) {}
                        }
                        // The reply reports whether startTone reported success. If construction or
                        // startTone throws, the field is reset to null and the reply is false.
                        boolean started = false;
                        try {
                            activity.toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 85);
                            started = activity.toneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE);
                        } catch (final Exception e) {
                            activity.toneGenerator = null;
                        }
                        result.success(started);
                        break;
                    case "stopRingback":
                        // This teardown matches the one in startRingback. It is safe to call with
                        // no tone playing, and it always replies true.
                        if (activity.toneGenerator != null) {
                            final ToneGenerator ringback = activity.toneGenerator;
                            activity.toneGenerator = null;
                            try {
                                ringback.stopTone();
                            } catch (final Exception ignored) {}
                            try {
                                ringback.release();
                            } catch (final Exception ignored) {}
                        }
                        result.success(true);
                        break;
                    case "startOngoingCall":
                        // Missing text arguments fall back to fixed defaults so the service always
                        // receives both title and subtitle extras.
                        String title = (String) call.argument("title");
                        if (title == null) {
                            title = "Phone";
                        }
                        String subtitle = (String) call.argument("subtitle");
                        if (subtitle == null) {
                            subtitle = "Ongoing call";
                        }
                        // A missing or null isVideo is read as false instead of being unboxed,
                        // which would throw.
                        final Boolean videoFlag = (Boolean) call.argument("isVideo");
                        final boolean isVideo = videoFlag != null && videoFlag;
                        final Intent service = new Intent(activity, OngoingCallForegroundService.class);
                        service.putExtra("title", title);
                        service.putExtra("subtitle", subtitle);
                        service.putExtra("isVideo", isVideo);
                        // The service is started in the foreground with all three extras, and the
                        // reply is true once the start call returns.
                        activity.startForegroundService(service);
                        result.success(true);
                        break;
                    case "stopOngoingCall":
                        // Stopping sends a start intent with action "stop" to the same service
                        // rather than calling stopService, so the service itself handles the
                        // request.
                        final Intent stopService = new Intent(activity, OngoingCallForegroundService.class);
                        stopService.putExtra("action", "stop");
                        activity.startService(stopService);
                        result.success(true);
                        break;
                    case "enableProximity":
                        activity.setProximityLock(true);
                        result.success(true);
                        break;
                    case "disableProximity":
                        activity.setProximityLock(false);
                        result.success(true);
                        break;
                    default:
                        result.notImplemented();
                        break;
                }
                break;
            default:
                // This branch serves every caseIndex other than 0.
                final String methodName = call.method;
                if (methodName == null) {
                    result.notImplemented();
                    return;
                }
                switch (methodName) {
                    case "presenceSupported":
                        // Any failure while looking up the Bluetooth service leaves adapter null.
                        // The reply is then false, because it is true only for a found, enabled
                        // adapter on a device reporting the BLE feature.
                        BluetoothAdapter adapter = null;
                        try {
                            final Object bluetoothService = activity.getSystemService("bluetooth");
                            BluetoothManager bluetoothManager;
                            if (bluetoothService instanceof BluetoothManager) {
                                bluetoothManager = (BluetoothManager) bluetoothService;
                            }
                            else {
                                bluetoothManager = null;
                            }
                            if (bluetoothManager != null) {
                                adapter = bluetoothManager.getAdapter();
                            }
                        }
                        catch (final Exception ignored) {}
                        result.success(adapter != null && adapter.isEnabled() && activity.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le"));
                        break;
                    case "startPresence":
                        // An absent name falls back to a default before the length cap below is
                        // applied.
                        String name = (String) call.argument("name");
                        if (name == null) {
                            name = "Alsero";
                        }
                        final ParcelUuid uuid = activity.serviceUuid;
                        BluetoothAdapter stateAdapter;
                        try {
                            final Object systemService = activity.getSystemService("bluetooth");
                            BluetoothManager lookedUpManager;
                            if (systemService instanceof BluetoothManager) {
                                lookedUpManager = (BluetoothManager) systemService;
                            }
                            else {
                                lookedUpManager = null;
                            }
                            BluetoothAdapter lookedUpAdapter;
                            if (lookedUpManager != null) {
                                lookedUpAdapter = lookedUpManager.getAdapter();
                            }
                            else {
                                lookedUpAdapter = null;
                            }
                            stateAdapter = lookedUpAdapter;
                        }
                        catch (final Exception ignored) {
                            stateAdapter = null;
                        }
                        // The same support test as presenceSupported. When it fails, the reply is
                        // false and no existing presence state is touched.
                        if (stateAdapter == null || !stateAdapter.isEnabled() || !activity.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
                            result.success(false);
                            break;
                        }
                        // From API 31 both scan and advertise must pass the permission check.
                        // Older releases require only the fine-location check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            final boolean canScan = ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
                            final boolean canAdvertise = ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED;
                            if (!canScan || !canAdvertise) {
                                result.success(false);
                                break;
                            }
                        }
                        else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            result.success(false);
                            break;
                        }
                        // The adapter is looked up again after the permission checks. A null
                        // result ends the call with false before any earlier presence is stopped.
                        BluetoothAdapter presenceAdapter;
                        try {
                            final Object advertisingService = activity.getSystemService("bluetooth");
                            BluetoothManager advertisingManager;
                            if (advertisingService instanceof BluetoothManager) {
                                advertisingManager = (BluetoothManager) advertisingService;
                            }
                            else {
                                advertisingManager = null;
                            }
                            BluetoothAdapter foundAdapter;
                            if (advertisingManager != null) {
                                foundAdapter = advertisingManager.getAdapter();
                            }
                            else {
                                foundAdapter = null;
                            }
                            presenceAdapter = foundAdapter;
                        }
                        catch (final Exception ignored) {
                            presenceAdapter = null;
                        }
                        if (presenceAdapter == null) {
                            result.success(false);
                            break;
                        }
                        // Any previous advertiser, scanner and task are torn down before new ones
                        // replace the activity's fields.
                        activity.stopBluetooth();
                        // Only the first 18 characters of the name are advertised.
                        final int length = name.length();
                        // For example, a 25-character name gives limit 18 and keeps characters 0
                        // to 17. A 5-character name gives limit 5 and keeps the whole name. An
                        // empty name yields empty service data.
                        int limit = 18;
                        if (length <= 18) {
                            limit = length;
                        }
                        final String shortName = name.substring(0, limit);
                        // The reply becomes true only when both an advertiser and a scanner were
                        // obtained and the follow-up task was posted.
                        boolean presenceStarted = false;
                        try {
                            final BluetoothLeAdvertiser bluetoothLeAdvertiser = presenceAdapter.getBluetoothLeAdvertiser();
                            // Without an advertiser nothing is started, scanning is skipped, and
                            // the reply stays false.
                            if (bluetoothLeAdvertiser != null) {
                                activity.advertiser = bluetoothLeAdvertiser;
                                final AdvertiseSettings settings = new AdvertiseSettings.Builder().setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY).setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM).setConnectable(false).build();
                                final AdvertiseData advertiseData = new AdvertiseData.Builder().addServiceUuid(uuid).build();
                                // The main advertisement carries only the service UUID. The
                                // shortened name goes in the scan response as service data under
                                // the same UUID, encoded with Charsets.UTF_8.
                                final AdvertiseData scanResponse = new AdvertiseData.Builder().addServiceData(uuid, shortName.getBytes(Charsets.UTF_8)).build();
                                final PresenceAdvertiseCallback callback = new PresenceAdvertiseCallback();
                                activity.advertiseCallback = callback;
                                // The advertiser is read back from the activity field just set, so
                                // the start is made on the exact object that stopPresence will
                                // later see.
                                final BluetoothLeAdvertiser currentAdvertiser = activity.advertiser;
                                if (currentAdvertiser != null) {
                                    currentAdvertiser.startAdvertising(settings, advertiseData, scanResponse, callback);
                                }
                                // Scanning is filtered to the same UUID being advertised, so scan
                                // results come only from devices advertising this service.
                                final BluetoothLeScanner bluetoothLeScanner = presenceAdapter.getBluetoothLeScanner();
                                if (bluetoothLeScanner != null) {
                                    activity.scanner = bluetoothLeScanner;
                                    final List filters = CollectionsKt.listOf(new ScanFilter.Builder().setServiceUuid(uuid).build());
                                    final ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                                    final BleScanCallback scanCallback = new BleScanCallback(1, activity);
                                    activity.scanCallback = scanCallback;
                                    final BluetoothLeScanner currentScanner = activity.scanner;
                                    if (currentScanner != null) {
                                        currentScanner.startScan(filters, scanSettings, scanCallback);
                                    }
                                    // The follow-up task is stored on the activity before it is
                                    // posted, and it runs 1500 ms after scanning starts.
                                    final CallTimeoutTask task = new CallTimeoutTask(16, activity);
                                    activity.timeoutTask = task;
                                    activity.mainHandler.postDelayed(task, 1500L);
                                    presenceStarted = true;
                                }
                            }
                        }
                        catch (final Exception ignored) {
                            // An exception at any step tears down whatever part was already
                            // started. The reply is then false.
                            activity.stopBluetooth();
                        }
                        result.success(presenceStarted);
                        break;
                    case "stopPresence":
                        // Replies true whether or not presence was running.
                        activity.stopBluetooth();
                        result.success(true);
                        break;
                    case "hasSmsPermission":
                        result.success(ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED);
                        break;
                    case "sendSms":
                        // Missing phone or text become empty strings, and the check below then
                        // refuses to send an empty text.
                        String phone = (String) call.argument("phone");
                        if (phone == null) {
                            phone = "";
                        }
                        String text = (String) call.argument("text");
                        if (text == null) {
                            text = "";
                        }
                        boolean success = false;
                        // Sending proceeds only when StringsKt.isBlank(phone) is false, the text is
                        // non-empty and SEND_SMS is granted. Otherwise the reply is false
                        // with no attempt made.
                        if (!StringsKt.isBlank(phone) && text.length() != 0 && ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                            try {
                                SmsManager defaultSmsManager;
                                // From API 31 the manager comes from the system service. Older
                                // releases use the static default.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    defaultSmsManager = activity.getSystemService(SmsManager.class);
                                }
                                else {
                                    defaultSmsManager = SmsManager.getDefault();
                                }
                                // Text that divideMessage splits into more than one part goes out
                                // as a multipart message. A single part goes out as a plain text
                                // message.
                                final ArrayList<String> parts = defaultSmsManager.divideMessage(text);
                                if (parts.size() > 1) {
                                    defaultSmsManager.sendMultipartTextMessage(phone, null, parts, null, null);
                                }
                                else {
                                    defaultSmsManager.sendTextMessage(phone, null, text, null, null);
                                }
                                // true means the send call returned without throwing. No sent or
                                // delivery intents are passed, so delivery is not tracked.
                                success = true;
                            }
                            catch (final Exception ignored) {}
                        }
                        result.success(success);
                        break;
                    case "startSmsListener":
                        // Registration happens only when no receiver is held and the RECEIVE_SMS
                        // check passes, so repeated calls never register twice. The reply is true
                        // even when nothing was registered.
                        if (activity.callReceiver == null && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
                            final CallActionReceiver smsReceiver = new CallActionReceiver(1, activity);
                            activity.callReceiver = smsReceiver;
                            final IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                            // From API 33 the overload taking a flags argument is used. Earlier
                            // releases use the two-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                activity.registerReceiver(smsReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                            }
                            else {
                                activity.registerReceiver(smsReceiver, intentFilter);
                            }
                        }
                        result.success(true);
                        break;
                    case "stopSmsListener":
                        // Does nothing when no receiver is held, and it always replies true.
                        if (activity.callReceiver != null) {
                            final CallActionReceiver receiver = activity.callReceiver;
                            // The field is cleared before unregistering, so a failing unregister
                            // still leaves the handler free to register afresh.
                            activity.callReceiver = null;
                            try {
                                activity.unregisterReceiver(receiver);
                            }
                            catch (final Exception ignored) {}
                        }
                        result.success(true);
                        break;
                    default:
                        result.notImplemented();
                        break;
                }
        }
    }
}
