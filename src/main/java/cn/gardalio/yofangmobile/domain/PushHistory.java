/*
 * Push record of target, content and pushTime, exposed through getters only; the class defines no
 * setters.
 */
package cn.gardalio.yofangmobile.domain;

/**
 * 本地推送历史，对应表push_history的一行
 */
public class PushHistory {
	private int target;
	private String content;
	private String pushTime;

	public int getTarget() {
		return target;
	}

	public String getContent() {
		return content;
	}

	public String getPushTime() {
		return pushTime;
	}
}
