// Replacement for the Mob SMSSDK: a small working local version (codes are made here and "sent" to the log).
package cn.smssdk;

/**
 * Receives the outcome of each {@link SMSSDK} request. With {@link SMSSDK#RESULT_COMPLETE} data is
 * the request's value; with {@link SMSSDK#RESULT_ERROR} data is the Throwable.
 */
public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
