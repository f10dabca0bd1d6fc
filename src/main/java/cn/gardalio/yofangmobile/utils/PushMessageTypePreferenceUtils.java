/*
 * Stores one string per push-message category in a private SharedPreferences file, through a
 * lazily created singleton. getInstance creates the instance on its first call, using that
 * caller's context. On every call it also replaces the shared editor with a fresh one from the
 * same preferences. Each setter writes through that editor and commits at once. Getters read the
 * preferences directly and return "" for a key that was never set. getInstance is not
 * synchronized.
 */
package cn.gardalio.yofangmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PushMessageTypePreferenceUtils {
	public static final String PREFERENCE_NAME = "yf_pushmessage_type_preference";
	/**
	 * Static, so the preferences and the editor are shared by every caller in the process.
	 */
	private static SharedPreferences mSharedPreferences;
	private static PushMessageTypePreferenceUtils mPreferenceUtils;
	private static SharedPreferences.Editor editor;
	/**
	 * Per-instance fields that act as the stored key names; renaming one leaves values already
	 * saved under the old name unread.
	 */
	private String SHARED_KEY_TYPE_HOUSE = "shared_key_type_house";
	private String SHARED_KEY_TYPE_COOPERATION = "shared_key_type_cooperation";
	private String SHARED_KEY_TYPE_PROJECT = "shared_key_type_project";
	private String SHARED_KEY_TYPE_AD = "shared_key_type_ad";
	private String SHARED_KEY_TYPE_SYSTEM_NOTICE = "shared_key_type_system_notice";
	private String SHARED_KEY_TYPE_APPOINTMENT_NOTICE = "shared_key_type_appointment_notice";
	private String SHARED_KEY_TYPE_YEZHU_NOTICE = "shared_key_type_yezhu_notice";
	private String SHARED_KEY_TYPE_YOFANGDONGTAI_NOTICE = "shared_key_type_yofangdongtai_notice";
	private String SHARED_KEY_TYPE_PROPRIETOR_MSG_NUM = "shared_key_type_proprietor_msg_num";
	private String SHARED_KEY_TYPE_LOOKHOUSE_MSG_NUM = "shared_key_type_lookhouse_msg_num";
	private String SHARED_KEY_TYPE_OWNERHOUSDEAL_APPLICATION = "shared_key_type_ownerhousdeal_application";
	private String SHARED_KEY_TYPE_OWNERHOUSEDEAL = "shared_key_type_ownerhousedeal";
	private String SHARED_KEY_TYPE_USERAPPRAISE = "shared_key_type_userappraise";
	
	private PushMessageTypePreferenceUtils(Context mContext) {
		// Only the first caller's context is used; contexts passed to later getInstance calls are
		// ignored.
		mSharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	public static PushMessageTypePreferenceUtils getInstance(Context mContext){
		if(mPreferenceUtils == null){
			mPreferenceUtils = new PushMessageTypePreferenceUtils(mContext);
		}
		// A new Editor on every call; because each setter commits immediately, no uncommitted edit
		// is left on the replaced editor.
		editor = mSharedPreferences.edit();
		return mPreferenceUtils;
	}
	
	public void setTypeHouse(String type){
		// commit writes synchronously and blocks the caller; its boolean result is ignored.
		editor.putString(SHARED_KEY_TYPE_HOUSE, type);
		editor.commit();
	}
	
	public String getTypeHouse(){
		// The "" default means a value that was never set and one set to "" read back the same.
		return mSharedPreferences.getString(SHARED_KEY_TYPE_HOUSE, "");
	}
	
	public void setTypeCooperation(String type){
		editor.putString(SHARED_KEY_TYPE_COOPERATION, type);
		editor.commit();
	}
	
	public String getTypeCooperation(){
		return mSharedPreferences.getString(SHARED_KEY_TYPE_COOPERATION, "");
	}
	
	public void setTypeProject(String type){
		editor.putString(SHARED_KEY_TYPE_PROJECT, type);
		editor.commit();
	}
	
	public String getTypeProject(){
		return mSharedPreferences.getString(SHARED_KEY_TYPE_PROJECT, "");
	}
	
	public void setTypeAd(String type){
		editor.putString(SHARED_KEY_TYPE_AD, type);
		editor.commit();
	}
	
	public String getTypeAd(){
		return mSharedPreferences.getString(SHARED_KEY_TYPE_AD, "");
	}

	
	public void setTypeSystemNotice(String type){
		editor.putString(SHARED_KEY_TYPE_SYSTEM_NOTICE, type);
		editor.commit();
	}
	
	public String getTypeSystemNotice(){
		return mSharedPreferences.getString(SHARED_KEY_TYPE_SYSTEM_NOTICE, "");
	}

	public void setTypeAppointmentNotice(String type){
		editor.putString(SHARED_KEY_TYPE_APPOINTMENT_NOTICE, type);
		editor.commit();
	}
	
	public String getTypeAppointmentNotice(){
		return mSharedPreferences.getString(SHARED_KEY_TYPE_APPOINTMENT_NOTICE, "");
	}
	
	public void setTypeYezhuNotice(String type){
		editor.putString(SHARED_KEY_TYPE_YEZHU_NOTICE, type);
		editor.commit();
	}
	
	public String getTypeYezhuNotice(){
		return mSharedPreferences.getString(SHARED_KEY_TYPE_YEZHU_NOTICE, "");
	}
	
	public void setTypeYofangdongtaiNotice(String type){
		editor.putString(SHARED_KEY_TYPE_YOFANGDONGTAI_NOTICE, type);
		editor.commit();
	}
	
	public String getTypeYofangdongtaiNotice(){
		return mSharedPreferences.getString(SHARED_KEY_TYPE_YOFANGDONGTAI_NOTICE, "");
	}
	
	/**
	 * Stored as a String like every other entry; no numeric conversion happens here.
	 */
	public void setTypeProprietorMsgNum(String type){
		editor.putString(SHARED_KEY_TYPE_PROPRIETOR_MSG_NUM, type);
		editor.commit();
	}
	
	public String getTypeProprietorMsgNum(){
		return mSharedPreferences.getString(SHARED_KEY_TYPE_PROPRIETOR_MSG_NUM, "");
	}
	
	public void setTypeLookHouseMsgNum(String type){
		editor.putString(SHARED_KEY_TYPE_LOOKHOUSE_MSG_NUM, type);
		editor.commit();
	}
	
	public String getTypeLookHouseMsgNum(){
		return mSharedPreferences.getString(SHARED_KEY_TYPE_LOOKHOUSE_MSG_NUM, "");
	}
	
	public void setTypeOwnerhouseDealApplication(String type){
		editor.putString(SHARED_KEY_TYPE_OWNERHOUSDEAL_APPLICATION, type);
		editor.commit();
	}
	
	public String getTypeOwnerhouseDealApplication(){
		return mSharedPreferences.getString(SHARED_KEY_TYPE_OWNERHOUSDEAL_APPLICATION, "");
	}
	
	public void setTypeOwnerhouseDeal(String type){
		editor.putString(SHARED_KEY_TYPE_OWNERHOUSEDEAL, type);
		editor.commit();
	}
	
	public String getTypeOwnerhouseDeal(){
		return mSharedPreferences.getString(SHARED_KEY_TYPE_OWNERHOUSEDEAL, "");
	}
	
	/**
	 * These accessors read and write the key held in SHARED_KEY_TYPE_USERAPPRAISE.
	 */
	public void setTypeMyappraise(String type){
		editor.putString(SHARED_KEY_TYPE_USERAPPRAISE, type);
		editor.commit();
	}
	
	public String getTypeMyappraise(){
		return mSharedPreferences.getString(SHARED_KEY_TYPE_USERAPPRAISE, "");
	}

	

}
