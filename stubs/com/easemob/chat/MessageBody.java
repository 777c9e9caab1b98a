// Replacement for the EaseMob chat SDK 2.x (com.easemob.chat): the base of message bodies.
package com.easemob.chat;

public abstract class MessageBody {
}
