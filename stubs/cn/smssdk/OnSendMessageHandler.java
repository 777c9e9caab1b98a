// Stand-in for the Mob SMSSDK's OnSendMessageHandler: the app only declares a field of this type.
package cn.smssdk;

public interface OnSendMessageHandler {
}
