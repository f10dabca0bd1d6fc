// Replacement of the JPush SDK's TagAliasCallback: answer to setAlias / setAliasAndTags (0 = set).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback
{
	void gotResult(int responseCode, String alias, Set<String> tags);
}
