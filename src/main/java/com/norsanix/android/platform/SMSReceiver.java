/*
 * Broadcast receiver that decodes each PDU of an incoming SMS, runs the body through SMSParser,
 * and publishes any code found on a shared replay subject. Callers subscribe through
 * getOTPObservable to receive codes as they arrive.
 */
package com.norsanix.android.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.norsanix.Utilities.LogUtils;
import com.norsanix.Utilities.logging.Log;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

public class SMSReceiver extends BroadcastReceiver {

    private final static String logTag = SMSReceiver.class.getSimpleName();

    /**
     * Replays only the latest code to a late subscriber, and only if that code arrived within the
     * last five seconds.
     */
    static ReplaySubject<String> otpSubject = ReplaySubject.createWithTimeAndSize(5, TimeUnit.SECONDS, 1, Schedulers.computation());

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.vf(logTag, "::onReceive:: %s", LogUtils.log(intent));

        Bundle extras = intent.getExtras();

        if (extras != null) {
            // An exception in any PDU is logged and skips the PDUs after it. This includes a null
            // pdus array when assertions are disabled.
            try {
                Object[] pdus = (Object[]) extras.get("pdus");
                assert pdus != null;
                for (Object pdu : pdus) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
                    String sender = smsMessage.getDisplayOriginatingAddress();
                    String message = smsMessage.getDisplayMessageBody();
                    Log.d(logTag, "Received SMS, Sender: " + sender);
                    String otp = new SMSParser(message).extractOTP();
                    Log.d(logTag,"OTP received: "+(otp != null));
                    if (otp != null) {
                        otpSubject.onNext(otp);
                    }
                }
            } catch (Exception e) {
                Log.ef(logTag, "Error in reading sms: %s", e.getMessage(), e);
            }
        }
    }

    public static Observable<String> getOTPObservable(){
        return otpSubject.asObservable();
    }
}
