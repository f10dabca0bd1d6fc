/*
 * Builds an UpdataInfo either by parsing an XML stream or by copying an AppVersion; both paths
 * fill version name, description, download URL and update level.
 */
package cn.gardalio.yofangmobile.utils;

import android.util.Xml;

import cn.gardalio.server.model.client.AppVersion;
import cn.gardalio.yofangmobile.domain.UpdataInfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionInfoParser {
	/**
	 * 对更新数据的IO流进行解析，得到一个UpdataInfo对象
	 * @param inputStream
	 * @return
	 */
	public static UpdataInfo getUpdateInfo(InputStream inputStream) throws XmlPullParserException, IOException{
		// Walks pull events until END_DOCUMENT. At each start tag named VersionName, Description,
		// DownloadUrl or UpdateLevel, at any depth and matched case-sensitively, it stores the
		// tag's text. A missing tag leaves its field unset, and a repeated tag keeps the last
		// value.
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(inputStream, "UTF-8");
		int type = xmlPullParser.getEventType();
		UpdataInfo updataInfo = new UpdataInfo();
		while(type != XmlPullParser.END_DOCUMENT){
			switch(type){
				case XmlPullParser.START_TAG :
					if("VersionName".equals(xmlPullParser.getName())){
						// nextText leaves the parser on the element's end tag, so the next() below
						// moves past it; an element that has child elements makes nextText throw
						// XmlPullParserException.
						updataInfo.setVersionName(xmlPullParser.nextText());
					}else if("Description".equals(xmlPullParser.getName())){
						updataInfo.setDescription(xmlPullParser.nextText());
					}else if("DownloadUrl".equals(xmlPullParser.getName())){
						updataInfo.setDownloadUrl(xmlPullParser.nextText());
					}else if("UpdateLevel".equals(xmlPullParser.getName())){
						updataInfo.setUpdateLevel(xmlPullParser.nextText());
					}
				break;
			}
			type = xmlPullParser.next();
		}	
		return updataInfo;
	}

	/**
	 * Copies the four fields one to one; a null version throws NullPointerException.
	 */
	public static UpdataInfo getUpdateInfo(AppVersion version) {
		UpdataInfo updataInfo = new UpdataInfo();
		updataInfo.setVersionName(version.getVersionName());
		updataInfo.setDescription(version.getDescription());
		updataInfo.setDownloadUrl(version.getDownloadUrl());
		updataInfo.setUpdateLevel(version.getUpdateLevel());
		return updataInfo;
	}
}
