/*
 * Queues obj on handler as a pooled Message whose what is MessageFlag; handleMessage then runs on
 * that handler's thread.
 */
package com.renlelio.prepay.widget;

import android.os.Handler;
import android.os.Message;

public class MessageSendUtil {
	public static void ProcessMessage(Handler handler,int MessageFlag,Object obj){
		Message msg=handler.obtainMessage(MessageFlag);
		msg.obj=obj;
		msg.sendToTarget();
	}
}
