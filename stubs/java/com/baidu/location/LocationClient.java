// Replacement of the Baidu location SDK's LocationClient: a location device that is never started.
package com.baidu.location;

public class LocationClient
{
	private boolean started;

	public boolean isStarted()
	{
		return started;
	}

	public void stop()
	{
		started = false;
	}
}
