package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.zenvivel.messenger.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends each received SMS as "onSms" (from, body, time) on the secondary channel; the parts of a
 * multipart message are joined into one body.
 */
public final class CallActionReceiver extends BroadcastReceiver {
    public final int kind;
    public final MainActivity activity;

    public CallActionReceiver(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        MethodChannel sink = activity.secondarySink;
        if (messages == null || messages.length == 0 || sink == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        Map<String, Object> sms = new LinkedHashMap<>();
        sms.put("from", messages[0].getOriginatingAddress());
        sms.put("body", body.toString());
        sms.put("time", messages[0].getTimestampMillis());
        sink.invokeMethod("onSms", sms, null);
    }
}
