package com.dorlarel.feimang.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import java.util.ArrayList;

/**
 * 短信验证码：发送、校验，以及重新发送前的倒计时。
 * Wraps SMSSDK. One shared instance; results and countdown ticks are delivered on the main thread.
 */
public class SMSManager {

	/** Seconds before another code can be sent. */
	private static final int RETRY_INTERVAL = 60;

	private static SMSManager sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final ArrayList<TimeListener> mTimeListeners = new ArrayList<TimeListener>();

	private Context mContext;

	private Callback mCallback;

	/** Seconds left in the countdown; 0 when sending is allowed. */
	private int mLastTime = 0;

	private final EventHandler mEventHandler = new EventHandler() {
		@Override
		public void afterEvent(final int event, final int result, final Object data) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onEvent(event, result, data);
				}
			});
		}
	};

	private final Runnable mCountdown = new Runnable() {
		@Override
		public void run() {
			mLastTime--;
			notifyLastTime();
			if (mLastTime > 0) {
				mHandler.postDelayed(this, 1000);
			} else {
				notifyAble(true);
			}
		}
	};

	private SMSManager() {
		SMSSDK.registerEventHandler(mEventHandler);
	}

	public static synchronized SMSManager getInstance() {
		if (sInstance == null) {
			sInstance = new SMSManager();
		}
		return sInstance;
	}

	/**
	 * @param mcc 运营商代码 (MCC + MNC)
	 * @return { 国家名, 区号 }, or null when the country is not known
	 */
	public String[] getCurrentCountry(String mcc) {
		return SMSSDK.getCountryByMCC(mcc);
	}

	/**
	 * A listener registered while the countdown runs is told the time left at once.
	 */
	public void registerTimeListener(TimeListener listener) {
		if (!mTimeListeners.contains(listener)) {
			mTimeListeners.add(listener);
		}
		if (mLastTime > 0) {
			listener.onAbleNotify(false);
			listener.onLastTimeNotify(mLastTime);
		}
	}

	public void unRegisterTimeListener(TimeListener listener) {
		mTimeListeners.remove(listener);
	}

	/**
	 * 发送验证码. Once sent, sending is disabled and the countdown starts.
	 */
	public void sendMessage(Context context, String countryCode, String phone) {
		mContext = context.getApplicationContext();
		SMSSDK.getVerificationCode(countryCode, phone);
	}

	/**
	 * 校验验证码. The callback is called later on the main thread.
	 */
	public void verifyCode(Context context, String countryCode, String phone, String code,
			Callback callback) {
		mCallback = callback;
		SMSSDK.submitVerificationCode(countryCode, phone, code);
	}

	private void onEvent(int event, int result, Object data) {
		if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
			if (result == SMSSDK.RESULT_COMPLETE) {
				startCountdown();
			} else if (mContext != null) {
				Toast.makeText(mContext, "验证码发送失败", Toast.LENGTH_SHORT).show();
			}
		} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
			Callback callback = mCallback;
			mCallback = null;
			if (callback == null) {
				return;
			}
			if (result == SMSSDK.RESULT_COMPLETE) {
				callback.success();
			} else {
				callback.error((Throwable) data);
			}
		}
	}

	private void startCountdown() {
		mHandler.removeCallbacks(mCountdown);
		mLastTime = RETRY_INTERVAL;
		notifyAble(false);
		notifyLastTime();
		mHandler.postDelayed(mCountdown, 1000);
	}

	private void notifyLastTime() {
		for (TimeListener listener : new ArrayList<TimeListener>(mTimeListeners)) {
			listener.onLastTimeNotify(mLastTime);
		}
	}

	private void notifyAble(boolean able) {
		for (TimeListener listener : new ArrayList<TimeListener>(mTimeListeners)) {
			listener.onAbleNotify(able);
		}
	}
}
