/*
 * On every broadcast it receives, whatever the action, creates an IWXAPI client for the given app
 * id and registers that app id with the SDK.
 */
package cn.gardalio.yofangmobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/*
 * 注册到微信平台的广播接收者
 */
public class WxRegisterReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");

		api.registerApp("YOUR_WECHAT_APP_ID");

	}

}
