/*
 * Keeps cached user profiles in the "strangers" table, reaching the database through the
 * UserInfoDbOpenHelper returned by getInstance. Writers copy a FriendInfo into ContentValues and
 * skip null fields, so absent values are left out of inserts and left unchanged by updates.
 * Readers rebuild FriendInfo objects from rows matched on the username column. The short methods
 * handle only nick and the four picture columns, while getFriendAllInfoById and
 * updateContactAllInfo cover the full profile. Each data method checks db.isOpen() first; if it is
 * not open, the method does nothing, returns null or, in isNewData, returns true.
 */
package cn.gardalio.yofangmobile.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.gardalio.yofangmobile.db.dbHelper.UserInfoDbOpenHelper;
import cn.gardalio.yofangmobile.domain.FriendInfo;

import com.easemob.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 陌生人信息管理类
 * 
 */
public class StrangerInfoDao {
	public static final String TABLE_NAME = "strangers";	//陌生人表
	//昵称
	public static final String COLUMN_NAME_NICK = "nick";
	//易房号
	public static final String COLUMN_NAME_GARDALIO = "account";
	/**
	 * The username column is the key for every single-row lookup, update and delete in this class,
	 * and it is the map key in getContactList.
	 */
	public static final String COLUMN_NAME_ID = "username";
	//头贴url
	public static final String COLUMN_HEAD_PIC = "headpic";
	//小头贴pic
	public static final String COLUMN_PIC_SMALL = "smallheadpic";
	//大头贴pic
	public static final String COLUMN_PIC_BIG = "bigheadpic";
	//头像
	public static final String COLUMN_SOURCE_PIC = "sourceheadpic";
	
	/** 联系电话*/
	public static final String COLUMN_MOBILE_NUM = "mobile";
	
	// 所属城市
	public static final String COLUMN_CITY = "city";
	// 所属地区
	public static final String COLUMN_DISTRICT = "district";
	// 所属商圈
	public static final String COLUMN_HOTAREA = "hotarea";
	
	// 性别
	public static final String COLUMN_SEX = "sex";
		
	// 出生日期
	public static final String COLUMN_BIRTHDAY = "birthday";
		
	// 电子邮箱
	public static final String COLUMN_EMAIL = "email";
	
	// 等级
	public static final String COLUMN_GRADE = "grade";
	
	// 公司名称
	public static final String COLUMN_COMPANY_NAME = "companyname";
		
	// 门店名称
	public static final String COLUMN_SHOP_NAME = "shopname";
		
	// 关注经营业态
	public static final String COLUMN_CAREBUSINESS = "carebusiness";
		
	// 自我表述
	public static final String COLUMN_PRESENTATION = "presentation";
	
	// 合作数量
	public static final String COLUMN_COOPERATIONCOUNT = "cooperationcount";
		
	// 位置纬度
	public static final String COLUMN_LAT = "lat";
	
	// 位置经度
	public static final String COLUMN_LNG = "lng";
	
	// 环信ID
	public static final String COLUMN_HUANXIN = "huanxin";
	
	// jpush推送ID
	public static final String COLUMN_JPUSH = "jpush";
	
	// 更新时间
	public static final String COLUMN_UPDATE_TIME = "updatetime";
	/**
	 * Set once in the constructor; every method gets its readable or writable database from this
	 * helper.
	 */
	private UserInfoDbOpenHelper dbHelper;
	
	public StrangerInfoDao(Context context) {
		dbHelper = UserInfoDbOpenHelper.getInstance(context);
	}
	
	/**
	 * 保存好友List
	 * 
	 * @param contactList
	 */
	public void saveContactList(List<FriendInfo> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Every row is deleted first, so afterwards the table holds exactly the given list; an
			// empty list leaves the table empty.
			db.delete(TABLE_NAME, null, null);
			for (FriendInfo friendInfo : contactList) {
				ContentValues values = new ContentValues();
				// Only username and the five nick and picture columns are written, so account,
				// mobile and the other profile columns stay empty for these rows until
				// updateContactAllInfo fills them.
				values.put(COLUMN_NAME_ID, friendInfo.getUsername());
				// A null field is left out of the values rather than stored, so the column takes
				// whatever default the table gives it.
				if (friendInfo.getNick() != null)
					values.put(COLUMN_NAME_NICK, friendInfo.getNick());
				if (friendInfo.getHeadPic() != null)
					values.put(COLUMN_HEAD_PIC, friendInfo.getHeadPic());
				if (friendInfo.getSmallHeadPic() != null)
					values.put(COLUMN_PIC_SMALL, friendInfo.getSmallHeadPic());
				if (friendInfo.getBigHeadPic() != null)
					values.put(COLUMN_PIC_BIG, friendInfo.getBigHeadPic());
				if (friendInfo.getSourceHeadPic() != null)
					values.put(COLUMN_SOURCE_PIC, friendInfo.getSourceHeadPic());
				db.insert(TABLE_NAME, null, values);
			}
		}
	}

	/**
	 * 获取好友list
	 * 
	 * @return
	 */
	public Map<String, FriendInfo> getContactList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, FriendInfo> users = new HashMap<String, FriendInfo>();

		if (db.isOpen()) {
			// Every row is read, including the fixed item_ entries checked below.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
				String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
				String headPic = cursor.getString(cursor.getColumnIndex(COLUMN_HEAD_PIC));
				String smallHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_SMALL));
				String bigHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_BIG));
				String sourceHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_SOURCE_PIC));
				FriendInfo friendInfo = new FriendInfo();
				friendInfo.setUsername(username);
				friendInfo.setNick(nick);
				friendInfo.setHeadPic(headPic);
				friendInfo.setSmallHeadPic(smallHeadPic);
				friendInfo.setBigHeadPic(bigHeadPic);
				friendInfo.setSourceHeadPic(sourceHeadPic);
				
				// The index letter comes from the nick when it is non-empty and falls back to the
				// username; for example, nick "" with username "bob" uses "bob".
				String headerName = null;
				if (!TextUtils.isEmpty(friendInfo.getNick())) {
					headerName = friendInfo.getNick();
				} else {
					headerName = friendInfo.getUsername();
				}
				// The fixed entries are matched on username before any letter is worked out:
				// item_new_friends and item_groups get an empty header, and item_gardalio_team and
				// item_house_subscription get the 公共帐号 header.
				if (username.equals("item_new_friends") || username.equals("item_groups")) {
					friendInfo.setHeader("");
				} else if (username.equals("item_gardalio_team") || username.equals("item_house_subscription")) {
					friendInfo.setHeader("公共帐号");
				} else if (Character.isDigit(headerName.charAt(0))) {
					friendInfo.setHeader("#");
				} else {
					// Only the first character is converted to pinyin, and the first letter of the
					// first token's target is upper-cased; for a Chinese nick this gives the
					// initial of its pinyin syllable.
					friendInfo.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
					// The header is lower-cased only for this range check, and the stored header
					// keeps its upper case.
					char header = friendInfo.getHeader().toLowerCase().charAt(0);
					// Any first character that is not an a–z letter after conversion, such as
					// punctuation, falls back to "#".
					if (header < 'a' || header > 'z') {
						friendInfo.setHeader("#");
					}
				}
				// Keyed by username, so if two rows share a username the one read later replaces
				// the earlier one.
				users.put(username, friendInfo);
			}
			cursor.close();
		}

		return users;
	}
	
	public List<FriendInfo> getFriendInfoByKeyword(String keyword) {
		// Returns an empty list when nothing matches and null only when the database is not open.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			List<FriendInfo> list = new ArrayList<FriendInfo>();
			// The keyword is wrapped in % so it matches anywhere in the nick, and SQLite LIKE
			// ignores ASCII case, so "li" matches "Lily". Any % or _ inside the keyword acts as a
			// wildcard. An empty keyword matches every row whose nick is not NULL.
			Cursor cursor = db.query(TABLE_NAME, null, "nick like ?", new String[]{"%" + keyword + "%"}, null, null, null, null);
			while (cursor.moveToNext()) {
				FriendInfo info = new FriendInfo();
				String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
				// Unlike getContactList, the search result also carries the account column.
				String account = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GARDALIO));
				String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
				String headPic = cursor.getString(cursor.getColumnIndex(COLUMN_HEAD_PIC));
				String smallHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_SMALL));
				String bigHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_BIG));
				String sourceHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_SOURCE_PIC));
				info.setUsername(username);
				info.setAccount(account);
				info.setNick(nick);
				info.setHeadPic(headPic);
				info.setSmallHeadPic(smallHeadPic);
				info.setBigHeadPic(bigHeadPic);
				info.setSourceHeadPic(sourceHeadPic);
				list.add(info);
			}
			cursor.close();
			return list;
		}
		return null;
	}
	
	/**
	 * 获取陌生人信息
	 * 
	 * @param usename
	 * @return
	 */
	public FriendInfo getFriendInfoById(String usename) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			FriendInfo info = null;
			// Only the first matching row is used; if no row matches, info stays null and null is
			// returned.
			Cursor cursor = db.query(TABLE_NAME, null, "username = ?", new String[] { usename }, null, null, null, null);
			if (cursor.moveToNext()) {
				String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
				String headPic = cursor.getString(cursor.getColumnIndex(COLUMN_HEAD_PIC));
				String smallHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_SMALL));
				String bigHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_BIG));
				String sourceHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_SOURCE_PIC));
				
				info = new FriendInfo();
				// The username is taken from the argument rather than read back from the row.
				info.setUsername(usename);
				info.setNick(nick);
				info.setHeadPic(headPic);
				info.setSmallHeadPic(smallHeadPic);
				info.setBigHeadPic(bigHeadPic);
				info.setSourceHeadPic(sourceHeadPic);
			}
			cursor.close();
			return info;
		}
		return null;
	}
	
	/**
	 * 获取陌生人信息
	 * 
	 * @param usename
	 * @return
	 */
	public FriendInfo getFriendAllInfoById(String usename) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			FriendInfo info = null;
			Cursor cursor = db.query(TABLE_NAME, null, "username = ?", new String[] { usename }, null, null, null, null);
			if (cursor.moveToNext()) {
				String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
				String headPic = cursor.getString(cursor.getColumnIndex(COLUMN_HEAD_PIC));
				String smallHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_SMALL));
				String bigHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_BIG));
				String sourceHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_SOURCE_PIC));
				// The full profile columns are read here in addition to the nick and picture
				// fields that getFriendInfoById returns.
				String account = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GARDALIO));
				String mobile = cursor.getString(cursor.getColumnIndex(COLUMN_MOBILE_NUM));
				String city = cursor.getString(cursor.getColumnIndex(COLUMN_CITY));
				String district = cursor.getString(cursor.getColumnIndex(COLUMN_DISTRICT));
				String hotarea = cursor.getString(cursor.getColumnIndex(COLUMN_HOTAREA));
				String sex = cursor.getString(cursor.getColumnIndex(COLUMN_SEX));
				String birthday = cursor.getString(cursor.getColumnIndex(COLUMN_BIRTHDAY));
				String email = cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL));
				String grade = cursor.getString(cursor.getColumnIndex(COLUMN_GRADE));
				String companyName = cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_NAME));
				String shopName = cursor.getString(cursor.getColumnIndex(COLUMN_SHOP_NAME));
				String careBusiness = cursor.getString(cursor.getColumnIndex(COLUMN_CAREBUSINESS));
				String presentation = cursor.getString(cursor.getColumnIndex(COLUMN_PRESENTATION));
				String cooperationCount = cursor.getString(cursor.getColumnIndex(COLUMN_COOPERATIONCOUNT));
				String lat = cursor.getString(cursor.getColumnIndex(COLUMN_LAT));
				String lng = cursor.getString(cursor.getColumnIndex(COLUMN_LNG));
				String huanxin = cursor.getString(cursor.getColumnIndex(COLUMN_HUANXIN));
				String jpush = cursor.getString(cursor.getColumnIndex(COLUMN_JPUSH));
				String updateTime = cursor.getString(cursor.getColumnIndex(COLUMN_UPDATE_TIME));
				
				info = new FriendInfo();
				info.setUsername(usename);
				info.setNick(nick);
				info.setHeadPic(headPic);
				info.setSmallHeadPic(smallHeadPic);
				info.setBigHeadPic(bigHeadPic);
				info.setSourceHeadPic(sourceHeadPic);
				
				info.setAccount(account);
				info.setMobile(mobile);
				info.setCity(city);
				info.setDistrict(district);
				info.setHotarea(hotarea);
				info.setSex(sex);
				info.setBirthday(birthday);
				info.setEmail(email);
				info.setGrade(grade);
				info.setCompanyname(companyName);
				info.setShopname(shopName);
				info.setCarebusiness(careBusiness);
				info.setPresentation(presentation);
				info.setCooperationCount(cooperationCount);
				info.setLat(lat);
				info.setLng(lng);
				info.setHuanxin(huanxin);
				info.setJpush(jpush);
				info.setUpdateTime(updateTime);
			}
			cursor.close();
			return info;
		}
		return null;
	}

	/**
	 * 删除一个联系人
	 * 
	 * @param username
	 */
	public void deleteContact(String username) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Removes every row whose username equals the argument; if none match, nothing
			// changes.
			db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[] { username });
		}
	}

	/**
	 * 保存一个联系人
	 * 
	 * @param friendInfo
	 */
	public void saveContact(FriendInfo friendInfo) {
		// Always inserts a new row and never updates one, so changing a stored entry goes through
		// updateContact or updateContactAllInfo. The values are built before the open check, and
		// nothing is written if the database is closed.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, friendInfo.getUsername());
		if (friendInfo.getNick() != null)
			values.put(COLUMN_NAME_NICK, friendInfo.getNick());
		if (friendInfo.getHeadPic() != null)
			values.put(COLUMN_HEAD_PIC, friendInfo.getHeadPic());
		if (friendInfo.getSmallHeadPic() != null)
			values.put(COLUMN_PIC_SMALL, friendInfo.getSmallHeadPic());
		if (friendInfo.getBigHeadPic() != null)
			values.put(COLUMN_PIC_BIG, friendInfo.getBigHeadPic());
		if (friendInfo.getSourceHeadPic() != null)
			values.put(COLUMN_SOURCE_PIC, friendInfo.getSourceHeadPic());
		if (db.isOpen()) {
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * 保存陌生人基本信息包括头像
	 * 
	 * @param friendInfo
	 */
	public void updateContact(FriendInfo friendInfo) {
		// Only non-null fields are changed, and username is not among the values, so the row keeps
		// its key. If no row has that username, nothing is written and no row is added. At least
		// one field must be non-null, because SQLiteDatabase.update throws
		// IllegalArgumentException when given empty values.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (friendInfo.getNick() != null)
			values.put(COLUMN_NAME_NICK, friendInfo.getNick());
		if (friendInfo.getHeadPic() != null)
			values.put(COLUMN_HEAD_PIC, friendInfo.getHeadPic());
		if (friendInfo.getSmallHeadPic() != null)
			values.put(COLUMN_PIC_SMALL, friendInfo.getSmallHeadPic());
		if (friendInfo.getBigHeadPic() != null)
			values.put(COLUMN_PIC_BIG, friendInfo.getBigHeadPic());
		if (friendInfo.getSourceHeadPic() != null)
			values.put(COLUMN_SOURCE_PIC, friendInfo.getSourceHeadPic());
		
		if (db.isOpen()) {
			db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { friendInfo.getUsername() });
		}
	}
	
	/**
	 * 保存陌生人基本信息包括头像
	 * 
	 * @param friendInfo
	 */
	public void updateContactAllInfo(FriendInfo friendInfo) {
		// Same rules as updateContact, but it also covers account and every profile column. It is
		// the only writer in this class for mobile, city, lat, lng, huanxin, jpush and the other
		// extended fields.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (friendInfo.getNick() != null)
			values.put(COLUMN_NAME_NICK, friendInfo.getNick());
		if (friendInfo.getHeadPic() != null)
			values.put(COLUMN_HEAD_PIC, friendInfo.getHeadPic());
		if (friendInfo.getSmallHeadPic() != null)
			values.put(COLUMN_PIC_SMALL, friendInfo.getSmallHeadPic());
		if (friendInfo.getBigHeadPic() != null)
			values.put(COLUMN_PIC_BIG, friendInfo.getBigHeadPic());
		if (friendInfo.getSourceHeadPic() != null)
			values.put(COLUMN_SOURCE_PIC, friendInfo.getSourceHeadPic());
		if (friendInfo.getAccount() != null)
			values.put(COLUMN_NAME_GARDALIO, friendInfo.getAccount());
		if(friendInfo.getMobile() != null)
			values.put(COLUMN_MOBILE_NUM, friendInfo.getMobile());
		if(friendInfo.getCity() != null)
			values.put(COLUMN_CITY, friendInfo.getCity());
		if(friendInfo.getDistrict() != null)
			values.put(COLUMN_DISTRICT, friendInfo.getDistrict());
		if(friendInfo.getHotarea() != null)
			values.put(COLUMN_HOTAREA, friendInfo.getHotarea());
		
		if(friendInfo.getSex() != null)
			values.put(COLUMN_SEX, friendInfo.getSex());
		if(friendInfo.getBirthday() != null)
			values.put(COLUMN_BIRTHDAY, friendInfo.getBirthday());
		if(friendInfo.getEmail() != null)
			values.put(COLUMN_EMAIL, friendInfo.getEmail());
		if(friendInfo.getGrade() != null)
			values.put(COLUMN_GRADE, friendInfo.getGrade());
		if(friendInfo.getCompanyname() != null)
			values.put(COLUMN_COMPANY_NAME, friendInfo.getCompanyname());
		if(friendInfo.getShopname() != null)
			values.put(COLUMN_SHOP_NAME, friendInfo.getShopname());
		if(friendInfo.getCarebusiness() != null)
			values.put(COLUMN_CAREBUSINESS, friendInfo.getCarebusiness());
		if(friendInfo.getPresentation() != null)
			values.put(COLUMN_PRESENTATION, friendInfo.getPresentation());
		if(friendInfo.getCooperationCount() != null)
			values.put(COLUMN_COOPERATIONCOUNT, friendInfo.getCooperationCount());
		
		if(friendInfo.getLat() != null)
			values.put(COLUMN_LAT, friendInfo.getLat());
		if(friendInfo.getLng() != null)
			values.put(COLUMN_LNG, friendInfo.getLng());
		if(friendInfo.getHuanxin() != null)
			values.put(COLUMN_HUANXIN, friendInfo.getHuanxin());
		if(friendInfo.getJpush() != null)
			values.put(COLUMN_JPUSH, friendInfo.getJpush());
		if(friendInfo.getUpdateTime() != null)
			values.put(COLUMN_UPDATE_TIME, friendInfo.getUpdateTime());
		
		if (db.isOpen()) {
			db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { friendInfo.getUsername() });
		}
	}
	
	/**
	 * 判断库中是否存在用户们的信息
	 * @param usernames
	 * @return
	 */
	public boolean isNewData(List<String> usernames) {
		// Returns true only when every given username already has a row. It stops with false at
		// the first missing one; for example, ["a","b"] with only "a" stored returns false after
		// querying "b". An empty list, or a database that is not open, gives true.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor;
			for (String username : usernames) {
				// Runs one query per username, and each cursor is closed before the next query or
				// the return.
				cursor = db.query(TABLE_NAME, null, COLUMN_NAME_ID + " = ?", new String[] { username }, null, null, null);
				if (!cursor.moveToNext()) {
					cursor.close();
					return false;
				} else {
					cursor.close();
				}
			}
		}
		return true;
	}

	
	/**
	 * 打开数据库以确保其被创建，随后关闭
	 */
	public void noUserDbCreate() {
		// Opening the writable database makes the helper create it if needed, and it is then
		// closed at once through the helper.
		dbHelper.getWritableDatabase();
		dbHelper.closeDB();
	}
	
	/**
	 * Closes the database through the shared helper, so other DAOs using that helper must open it
	 * again through getReadableDatabase or getWritableDatabase.
	 */
	public void closeDB() {
		dbHelper.closeDB();
	}
}
