/*
 * Tracks the phone's call state and broadcasts an intent with action "msg_after_ring" when the
 * state returns to idle after an outgoing call or after a direct idle-to-off-hook change.
 * onReceive marks outgoing calls itself. For any other broadcast it registers one shared static
 * listener with the telephony service, and that listener advances the state. The state and the
 * context are static, so every receiver instance and the listener share them.
 */
package com.torteren.velvivio.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneCallReceiver extends BroadcastReceiver {
	/**
	 * Last call state seen. The outgoing marker -1 lies outside the telephony call-state
	 * constants, so it can't be mistaken for one of them.
	 */
	private static int currentState = TelephonyManager.CALL_STATE_IDLE;
	/**
	 * Static so the static listener can send its broadcast with the most recent receiver's
	 * context.
	 */
	private static Context context;
	private final static int OUTGOING_CALL = -1;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
	
		//获取当前的状态
		if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			//去电
			currentState = OUTGOING_CALL;
		} else {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// Registers the shared listener; from then on the platform reports call-state changes
			// to it.
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	
	//监听电话的状态，判断之前的状态和最新的状态
	static PhoneStateListener listener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE://空闲状态
					// Example: an outgoing-call broadcast sets the state to -1, and the next idle
					// report sends the broadcast. A state of ringing that reaches idle sends
					// nothing.
					if(currentState == OUTGOING_CALL || currentState == TelephonyManager.CALL_STATE_OFFHOOK) {
						//呼叫过别人的电话
						//通过Intent发送一个广播
						Intent actionIntent = new Intent();
						actionIntent.setAction("msg_after_ring");
						context.sendBroadcast(actionIntent);
					}
					//最终赋值
					currentState = state;
					break;
				case TelephonyManager.CALL_STATE_RINGING://响铃状态
					// The state only moves away from idle. After ringing, an off-hook report keeps
					// the state at ringing, so the idle that follows sends no broadcast.
					if(currentState == TelephonyManager.CALL_STATE_IDLE) {
						currentState = state;
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK://通话状态
					if(currentState == TelephonyManager.CALL_STATE_IDLE) {
						currentState = state;
					}
					break;
			}
		}
		
		@Override
		public void onDataConnectionStateChanged(int state) {
			switch (state) {
			case TelephonyManager.DATA_DISCONNECTED://网络断开 
				 Log.d("test", "网络断开===============");
				 break;
			case TelephonyManager.DATA_CONNECTING://网络正在连接 
				 Log.d("test", "网络正在连接===============");
				 break;
			case TelephonyManager.DATA_CONNECTED://网络连接上了 
				 Log.d("test", "网络连接上了==================");
				 break;
			}
		}
	};
}
