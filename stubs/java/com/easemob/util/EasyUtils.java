// Replacement of the Easemob chat SDK's EasyUtils: reads an app string resource by name ("" when
// the app has none of that name).
package com.easemob.util;

import android.content.Context;

public class EasyUtils
{
	public static String getAppResourceString(Context context, String name)
	{
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? "" : context.getString(id);
	}
}
