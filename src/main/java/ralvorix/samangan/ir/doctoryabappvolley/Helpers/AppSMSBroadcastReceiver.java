package ralvorix.samangan.ir.doctoryabappvolley.Helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the SMS Retriever's broadcast and hands the text of a retrieved SMS to the listener.
 * A timeout or any other status is dropped.
 */
public class AppSMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * Null until set. An SMS that arrives before a listener is set is dropped.
     */
    private OnSmsReceiveListener onSmsReceiveListener;

    public void setOnSmsReceiveListener(OnSmsReceiveListener onSmsReceiveListener) {
        this.onSmsReceiveListener = onSmsReceiveListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // The status travels as a Parcelable Status object. A missing status ends the handling.
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }
        // only a retrieved message goes on; the whole SMS text is passed as it came
        if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
            if (message != null && onSmsReceiveListener != null) {
                onSmsReceiveListener.onReceive(message);
            }
        }
    }

    public interface OnSmsReceiveListener {
        void onReceive(String message);
    }
}
