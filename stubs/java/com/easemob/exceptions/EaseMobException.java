// Replacement of the Easemob chat SDK's EaseMobException: failure of a chat service call.
package com.easemob.exceptions;

public class EaseMobException extends Exception
{
	public EaseMobException(String message)
	{
		super(message);
	}
}
