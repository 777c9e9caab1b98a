/*
 * Callback contract for reacting to a received JPush notification; it takes no arguments.
 */
package com.dorlarel.feimang.Interface;

public interface JPushReceivingNotification
{
    public void receivingNotification();
}
