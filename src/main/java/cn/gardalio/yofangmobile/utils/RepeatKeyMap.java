/*
 * HashMap from String to a list of values. add appends a value to the key's list, creating the
 * list on first use, and getKeyNum returns that list's size.
 */
package cn.gardalio.yofangmobile.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 一个key可以对应多个value的map，同一key的值保存在列表中
 */
@SuppressWarnings("all")
public class RepeatKeyMap extends HashMap<String, List<String>>{
	private static final long serialVersionUID = 1L;

	public void add(String key, String value){
		List<String> list;
		if(containsKey(key)){
			list = get(key);
		}else{
			list = new ArrayList<String>();
		}
		list.add(value);
		super.put(key, list);
	}
	
	public int getKeyNum(String key){
		// For a key never added, get returns null and this throws NullPointerException.
		return get(key).size();
	}
}
