/*
 * Declares the chat module's server calls: customer lookup by Easemob id or by object id, sending
 * text or images, and updating unread counts and read state.
 */
package cn.gardalio.yofangmobile.engine;

import android.content.Context;

import java.util.Map;

/**
 * 聊天模块接口
 * 
 *
 */
public interface ChatToServerEngine {

	public void requestProprietorInfoByEasemobId(Map<String, String> param, Context context);

	public void requestProprietorInfoByObjectId(Map<String, String> param, Context context);
	
	public void requestSendTextToProprietor(Map<String, String> param, Context context);
	
	public void requestSendImageToProprietor(Map<String, String> param, Context context);
	
	public void requestUpdateProprietorMsgNum(Map<String, String> param, Context context);
	
	public void requestUpdateChatRead(Map<String, String> param, Context context);
}
