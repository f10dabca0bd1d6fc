/*
 * Handles a broadcast carrying the ACTION string: it runs checkFlag, then aborts the broadcast so
 * that lower-priority receivers of an ordered broadcast do not get it.
 */
package cn.gardalio.yofangmobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateBackgroundReceiver extends BroadcastReceiver
{

    public final static String ACTION = "cn.gardalio.yofangmobile.action.UpdateBackgroundReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (ACTION.equals(intent.getAction()))
        {
            checkFlag();
            abortBroadcast();
        }
    }

    private void checkFlag()
    {

    }

}
