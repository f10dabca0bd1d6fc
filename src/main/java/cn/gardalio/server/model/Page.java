/*
 * Generic page wrapper: a list of T items plus two strings, refreshTime and moreTime, each set and
 * read unchanged; the list is stored without copying.
 */
package cn.gardalio.server.model;

import java.util.List;

public class Page<T> {
	private List<T> list;
	private String refreshTime;
	private String moreTime;
	
	public List<T> getList() {
		return list;
	}
	public void setList(List<T> list) {
		this.list = list;
	}
	public String getRefreshTime() {
		return refreshTime;
	}
	public void setRefreshTime(String refreshTime) {
		this.refreshTime = refreshTime;
	}
	public String getMoreTime() {
		return moreTime;
	}
	public void setMoreTime(String moreTime) {
		this.moreTime = moreTime;
	}
}
