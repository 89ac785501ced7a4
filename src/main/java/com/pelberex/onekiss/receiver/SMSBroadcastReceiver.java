/*
 * Receives SMS broadcasts, joins the bodies of every message part in the intent into one string,
 * and hands it to the listener set by setOnReceivedMessageListener. With no listener set, the
 * broadcast is ignored.
 */
package com.pelberex.onekiss.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

/**
 * 短信广播接收：把收到的短信内容交给监听者
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	public interface MessageListener {
		void onReceived(String message);
	}

	private MessageListener messageListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A long SMS arrives as several SmsMessage parts in one intent, joined below in their
		// given order.
		SmsMessage[] messages = android.provider.Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null || messageListener == null) {
			return;
		}
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			// Null parts are skipped, so the remaining parts are still joined and delivered.
			if (message != null) {
				body.append(message.getMessageBody());
			}
		}
		messageListener.onReceived(body.toString());
	}

	public void setOnReceivedMessageListener(MessageListener listener) {
		this.messageListener = listener;
	}
}
