// Replacement for the Mob SMSSDK: a small working local version (codes are made here and "sent" to the log).
package cn.smssdk;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.text.TextUtils;
import android.util.Log;

/**
 * No message leaves the device: each requested code is a random 4-digit number, kept per phone
 * number and written to the log with tag "SMSSDK". Only the latest code of a number verifies, and
 * only once. Results reach the registered {@link EventHandler}s on the calling thread.
 */
public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final String TAG = "SMSSDK";
	/** Mobile country code to country name and calling code. */
	private static final String[][] COUNTRIES = {
			{ "460", "中国", "86" }, { "461", "中国", "86" }, { "454", "中国香港", "852" },
			{ "455", "中国澳门", "853" }, { "466", "中国台湾", "886" } };

	private static final List<EventHandler> sHandlers = new ArrayList<EventHandler>();
	private static final Map<String, String> sCodes = new HashMap<String, String>();
	private static final SecureRandom sRandom = new SecureRandom();

	public static synchronized void registerEventHandler(EventHandler handler) {
		if (!sHandlers.contains(handler)) {
			sHandlers.add(handler);
		}
	}

	/**
	 * @param mcc the operator code; only its first three digits, the mobile country code, are read
	 * @return { country name, calling code }, or null for an unknown code
	 */
	public static String[] getCountryByMCC(String mcc) {
		if (mcc == null || mcc.length() < 3) {
			return null;
		}
		for (String[] country : COUNTRIES) {
			if (country[0].equals(mcc.substring(0, 3))) {
				return new String[] { country[1], country[2] };
			}
		}
		return null;
	}

	/**
	 * Makes a new code for the phone, replacing any earlier one. Completes with the phone number.
	 */
	public static void getVerificationCode(String country, String phone) {
		if (TextUtils.isEmpty(phone)) {
			afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR,
					new IllegalArgumentException("No phone number"));
			return;
		}
		String code = String.format("%04d", sRandom.nextInt(10000));
		synchronized (SMSSDK.class) {
			sCodes.put(phone, code);
		}
		Log.i(TAG, "Verification code for +" + country + " " + phone + ": " + code);
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, phone);
	}

	/**
	 * Completes with the phone number if the code is the one last made for it.
	 */
	public static void submitVerificationCode(String country, String phone, String code) {
		boolean valid;
		synchronized (SMSSDK.class) {
			valid = code != null && code.equals(sCodes.get(phone));
			if (valid) {
				sCodes.remove(phone);
			}
		}
		if (valid) {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
		} else {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new IllegalArgumentException("Wrong verification code"));
		}
	}

	private static void afterEvent(int event, int result, Object data) {
		List<EventHandler> handlers;
		synchronized (SMSSDK.class) {
			handlers = new ArrayList<EventHandler>(sHandlers);
		}
		for (EventHandler handler : handlers) {
			handler.afterEvent(event, result, data);
		}
	}
}
