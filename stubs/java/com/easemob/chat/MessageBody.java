// Replacement of the Easemob chat SDK's MessageBody: content of an EMMessage.
package com.easemob.chat;

public abstract class MessageBody
{
}
