/*
 * Keeps a local SQLite table of contacts keyed by username, turning FriendInfo objects into rows
 * and back. Writers come in three widths: saveContactList replaces the whole table, saveContact
 * inserts a row or hands off to updateContact, and updateContactAllInfo also writes the detail
 * columns such as mobile, city and coordinates. The update methods skip null fields, so an update
 * never blanks a stored value. Readers differ in which columns they fill: getContactList also
 * gives each contact an index header for grouping, getFriendInfoByKeyword searches nicknames, and
 * getFriendAllInfoById is the only reader of most detail columns. Every method fetches its handle
 * from the helper held in dbHelper.
 */
package cn.gardalio.yofangmobile.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.gardalio.yofangmobile.db.dbHelper.UserInfoDbOpenHelper;
import cn.gardalio.yofangmobile.domain.FriendInfo;

import com.easemob.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于操作业主信息的数据库表方法
 */
public class ProprietorInfoDao {
    /**
     * Rows are keyed by the username column; every lookup, update and delete matches on it with a
     * bound argument rather than text spliced into the SQL.
     */
    public static final String TABLE_NAME = "proprietors"; // 业主信息表

    public static final String COLUMN_NAME_ID = "username";

    public static final String COLUMN_OPEN_ID = "openid";

    public static final String COLUMN_NAME_NICK = "nick";

    public static final String COLUMN_HEAD_PIC = "headpic";

    public static final String COLUMN_PIC_SMALL = "smallheadpic"; //小头像url链接

    public static final String COLUMN_PIC_BIG = "bigheadpic"; //大头像url链接

    public static final String COLUMN_SOURCE_PIC = "sourceheadpic";

    /**
     * This column and every column declared below it are written only by updateContactAllInfo;
     * saveContact and saveContactList never set them.
     */
    public static final String COLUMN_NAME_GARDALIO = "account"; //优房号
    public static final String COLUMN_MOBILE_NUM = "mobile"; //手机号
    public static final String COLUMN_CITY = "city"; //所在城市

    public static final String COLUMN_DISTRICT = "district"; //所在区域
    public static final String COLUMN_HOTAREA = "hotarea"; //热门区域
    public static final String COLUMN_SEX = "sex"; //性别
    public static final String COLUMN_BIRTHDAY = "birthday"; //出生日期

    public static final String COLUMN_EMAIL = "email"; //邮箱
    public static final String COLUMN_GRADE = "grade"; //等级

    public static final String COLUMN_COMPANY_NAME = "companyname"; //公司名称
    public static final String COLUMN_SHOP_NAME = "shopname"; //门店名称
    public static final String COLUMN_CAREBUSINESS = "carebusiness"; //关注业务
    public static final String COLUMN_PRESENTATION = "presentation"; //业务简介
    public static final String COLUMN_COOPERATIONCOUNT = "cooperationcount"; //合作次数

    public static final String COLUMN_LAT = "lat"; //纬度
    public static final String COLUMN_LNG = "lng"; //经度

    public static final String COLUMN_HUANXIN = "huanxin";
    public static final String COLUMN_JPUSH = "jpush";

    public static final String COLUMN_UPDATE_TIME = "updatetime";

    /**
     * Source of every database handle in this class, obtained once in the constructor from
     * UserInfoDbOpenHelper.getInstance and closed through closeDB or noUserDbCreate.
     */
    private UserInfoDbOpenHelper dbHelper;

    public ProprietorInfoDao(Context context) {
        dbHelper = UserInfoDbOpenHelper.getInstance(context);
    }

    /**
     * 保存好友list（先清空表）
     * @param contactList
     */
    public void saveContactList(List<FriendInfo> contactList) {
        // Replaces the table with exactly the given list: all rows are deleted first, then each
        // element is inserted on its own, so contacts missing from the list disappear. An empty
        // list leaves the table empty, and if the database is not open nothing changes.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete(TABLE_NAME, null, null);
            for (FriendInfo friendInfo : contactList) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_NAME_ID, friendInfo.getUsername());
                // Null fields are left out of the row rather than stored, leaving those columns to
                // the table's definition; only username is always put.
                if(friendInfo.getOpenId() != null) values.put(COLUMN_OPEN_ID,friendInfo.getOpenId());
                if (friendInfo.getNick() != null)
                    values.put(COLUMN_NAME_NICK, friendInfo.getNick());
                if (friendInfo.getHeadPic() != null)
                    values.put(COLUMN_HEAD_PIC,friendInfo.getHeadPic());
                if(friendInfo.getSmallHeadPic() != null) values.put(COLUMN_PIC_SMALL,friendInfo.getSmallHeadPic());
                if(friendInfo.getBigHeadPic() != null) values.put(COLUMN_PIC_BIG,friendInfo.getBigHeadPic());
                if(friendInfo.getSourceHeadPic() != null) values.put(COLUMN_SOURCE_PIC,friendInfo.getSourceHeadPic());
                db.insert(TABLE_NAME, null, values);
            }
        }
    }

    /**
     * 获取好友list
     */
    public Map<String, FriendInfo> getContactList() {
        // Builds a map from username to contact, filling only the basic columns plus a header
        // letter; a later row with the same username would replace an earlier entry. If the
        // database is not open or the table is empty, the map comes back empty.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Map<String, FriendInfo> users = new HashMap<String, FriendInfo>();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
            while (cursor.moveToNext()) {
                String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                String openId = cursor.getString(cursor.getColumnIndex(COLUMN_OPEN_ID));
                String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
                String headPic = cursor.getString(cursor.getColumnIndex(COLUMN_HEAD_PIC));
                String smallHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_SMALL));
                String bigHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_BIG));
                String sourceHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_SOURCE_PIC));

                FriendInfo friendInfo = new FriendInfo();
                friendInfo.setOpenId(openId);
                friendInfo.setUsername(username);
                friendInfo.setNick(nick);
                friendInfo.setHeadPic(headPic);
                friendInfo.setSmallHeadPic(smallHeadPic);
                friendInfo.setBigHeadPic(bigHeadPic);
                friendInfo.setSourceHeadPic(sourceHeadPic);

                // The header is derived from the nickname when it has text, otherwise from the
                // username.
                String headerName = null;
                if (!TextUtils.isEmpty(friendInfo.getNick())) {
                    headerName = friendInfo.getNick();
                } else {
                    headerName = friendInfo.getUsername();
                }

                // Built-in list entries are matched by fixed usernames: the first two get an empty
                // header and the next two the fixed label below, so they never fall into a letter
                // group.
                if (username.equals("item_new_friends") || username.equals("item_groups")) {
                    friendInfo.setHeader("");
                } else if (username.equals("item_gardalio_team") || username.equals("item_house_subscription")) {
                    friendInfo.setHeader("公共帐号");
                } else if (Character.isDigit(headerName.charAt(0))) {
                    friendInfo.setHeader("#");
                } else {
                    try {
                        // 取姓名首字的拼音首字母作为分组头
                        String headChar = "#";
                        try{
                            // Converts only the first character to pinyin and keeps its
                            // upper-cased first letter, e.g. nick "张三" gives "张", then "ZHANG",
                            // then header "Z".
                            headChar = HanziToPinyin.getInstance().get(headerName.substring(0, 1))
                                    .get(0).target.substring(0, 1).toUpperCase();
                        }catch(Exception exp){
                            Log.i("FRIENDS","获取好友姓名首字母数组溢出");
                        }

                        friendInfo.setHeader(headChar);
                    } catch (Exception e) {
                        Log.i("FRIENDS","获取好友姓名首字母数组溢出");
                    }
                }

                users.put(username, friendInfo);
            }
            cursor.close();
        }
        return users;
    }

    /**
     * 根据关键字（昵称）查询出匹配的客户信息
     * @param keyword
     * @return
     */
    public List<FriendInfo> getFriendInfoByKeyword(String keyword) {
        // Finds contacts whose nickname contains the keyword anywhere, using LIKE with "%" on both
        // sides, so "li" matches "Lily" and "Ali"; a "%" or "_" inside the keyword also acts as a
        // wildcard. Returns an empty list when nothing matches but null when the database is not
        // open, so callers must handle both.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            List<FriendInfo> friendList = new ArrayList<FriendInfo>();
            Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_NICK+" like ?", new String[]{"%"+keyword+"%"}, null, null, null, null);

            while (cursor.moveToNext()) {
                FriendInfo friendInfo = new FriendInfo();
                String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                String openId = cursor.getString(cursor.getColumnIndex(COLUMN_OPEN_ID));
                // Unlike getFriendInfoById, this reader also fills the account field.
                String gardalioNum = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GARDALIO));
                String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
                String headPic = cursor.getString(cursor.getColumnIndex(COLUMN_HEAD_PIC));
                String smallHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_SMALL));
                String bigHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_BIG));
                String sourceHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_SOURCE_PIC));

                friendInfo.setOpenId(openId);
                friendInfo.setUsername(username);
                friendInfo.setAccount(gardalioNum);
                friendInfo.setNick(nick);
                friendInfo.setHeadPic(headPic);
                friendInfo.setSmallHeadPic(smallHeadPic);
                friendInfo.setBigHeadPic(bigHeadPic);
                friendInfo.setSourceHeadPic(sourceHeadPic);

                friendList.add(friendInfo);
            }
            cursor.close();

            return friendList;
        }
        return null;
    }

    /**
     * 根据 id 查询出匹配的客户信息
     */
    public FriendInfo getFriendInfoById(String userId) {
        // Returns null when no row matches or the database is not open. Only the first matching
        // row is used and only the basic columns are read, so fields such as account and mobile
        // stay unset; getFriendAllInfoById fills those.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        FriendInfo friendInfo = null;
        if (db.isOpen()) {
            Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_ID+" = ?", new String[]{userId}, null, null, null, null);
            if (cursor.moveToNext()) {
                String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
                String openId = cursor.getString(cursor.getColumnIndex(COLUMN_OPEN_ID));
                String headPic = cursor.getString(cursor.getColumnIndex(COLUMN_HEAD_PIC));
                String smallHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_SMALL));
                String bigHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_BIG));
                String sourceHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_SOURCE_PIC));

                friendInfo = new FriendInfo();
                // Username is taken from the argument rather than the column; the two are equal
                // because the query matched on it.
                friendInfo.setUsername(userId);
                friendInfo.setOpenId(openId);
                friendInfo.setNick(nick);
                friendInfo.setHeadPic(headPic);
                friendInfo.setSmallHeadPic(smallHeadPic);
                friendInfo.setBigHeadPic(bigHeadPic);
                friendInfo.setSourceHeadPic(sourceHeadPic);
            }
            cursor.close();
        }
        return friendInfo;
    }

    /**
     * 根据 id 查询出匹配的客户详细信息
     */
    public FriendInfo getFriendAllInfoById(String userId) {
        // Same lookup as getFriendInfoById, with the same null result when nothing matches, but
        // copies every column, including the detail columns written by updateContactAllInfo.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        FriendInfo friendInfo = null;
        if (db.isOpen()) {
            Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_ID + " = ?", new String[]{userId}, null, null, null, null);
            if (cursor.moveToNext()) {
                String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
                String openId = cursor.getString(cursor.getColumnIndex(COLUMN_OPEN_ID));
                String headPic = cursor.getString(cursor.getColumnIndex(COLUMN_HEAD_PIC));
                String smallHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_SMALL));
                String bigHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_BIG));
                String sourceHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_SOURCE_PIC));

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
                // Count, coordinates and update time are read with getString and passed to
                // FriendInfo as strings, with no parsing.
                String cooperationCount = cursor.getString(cursor.getColumnIndex(COLUMN_COOPERATIONCOUNT));
                String lat = cursor.getString(cursor.getColumnIndex(COLUMN_LAT));
                String lng = cursor.getString(cursor.getColumnIndex(COLUMN_LNG));
                String huanxin = cursor.getString(cursor.getColumnIndex(COLUMN_HUANXIN));
                String jpush = cursor.getString(cursor.getColumnIndex(COLUMN_JPUSH));

                String updateTime = cursor.getString(cursor.getColumnIndex(COLUMN_UPDATE_TIME));

                friendInfo = new FriendInfo();
                friendInfo.setUsername(userId);
                friendInfo.setOpenId(openId);
                friendInfo.setNick(nick);
                friendInfo.setHeadPic(headPic);
                friendInfo.setSmallHeadPic(smallHeadPic);
                friendInfo.setBigHeadPic(bigHeadPic);
                friendInfo.setSourceHeadPic(sourceHeadPic);

                friendInfo.setAccount(account);
                friendInfo.setMobile(mobile);
                friendInfo.setCity(city);
                friendInfo.setDistrict(district);
                friendInfo.setHotarea(hotarea);
                friendInfo.setSex(sex);
                friendInfo.setBirthday(birthday);
                friendInfo.setEmail(email);
                friendInfo.setGrade(grade);
                friendInfo.setCompanyname(companyName);
                friendInfo.setShopname(shopName);
                friendInfo.setCarebusiness(careBusiness);
                friendInfo.setPresentation(presentation);
                friendInfo.setCooperationCount(cooperationCount);
                friendInfo.setLat(lat);
                friendInfo.setLng(lng);
                friendInfo.setHuanxin(huanxin);
                friendInfo.setJpush(jpush);

                friendInfo.setUpdateTime(updateTime);
            }

            cursor.close();
        }
        return friendInfo;
    }

    /**
     * 删除好友用户
     *
     * @param username 好友用户id
     */
    public void deleteContact(String username) {
        // Removes every row whose username equals the argument; an unknown username deletes
        // nothing.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[]{username});
        }
    }

    /**
     * 保存好友用户，如果存在则更新，如果不存在则保存
     *
     * @param friendInfo
     */
    public void saveContact(FriendInfo friendInfo) {
        // Insert-or-update keyed by username. An existing row is updated through updateContact, so
        // non-null fields overwrite and null fields keep their stored values. Otherwise a new row
        // holding only the basic columns is inserted, and the detail columns need a later
        // updateContactAllInfo call.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_ID + " = ?", new String[]{friendInfo.getUsername()}, null, null, null, null);
        if (cursor.moveToNext()) {
            this.updateContact(friendInfo);
        } else {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_ID, friendInfo.getUsername());
            if(friendInfo.getOpenId() != null) values.put(COLUMN_OPEN_ID,friendInfo.getOpenId());
            if (friendInfo.getNick() != null)
                values.put(COLUMN_NAME_NICK, friendInfo.getNick());
            if (friendInfo.getHeadPic() != null)
                values.put(COLUMN_HEAD_PIC,friendInfo.getHeadPic());
            if(friendInfo.getSmallHeadPic() != null) values.put(COLUMN_PIC_SMALL,friendInfo.getSmallHeadPic());
            if(friendInfo.getBigHeadPic() != null) values.put(COLUMN_PIC_BIG,friendInfo.getBigHeadPic());
            if(friendInfo.getSourceHeadPic() != null) values.put(COLUMN_SOURCE_PIC,friendInfo.getSourceHeadPic());
            if (db.isOpen()) {
                db.insert(TABLE_NAME, null, values);
            }
        }
        // Closed on both branches, after updateContact has run.
        cursor.close();
    }

    /**
     * 更新用户信息
     *
     * @param friendInfo
     */
    public void updateContact(FriendInfo friendInfo) {
        // Partial update: only non-null fields go into values, so passing a FriendInfo with just a
        // new nick changes the nick alone. Username appears only in the WHERE clause, so it is
        // never changed, and if no row has that username nothing is written or inserted.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if(friendInfo.getOpenId() != null) values.put(COLUMN_OPEN_ID,friendInfo.getOpenId());
        if(friendInfo.getNick() != null) values.put(COLUMN_NAME_NICK, friendInfo.getNick());
        if(friendInfo.getHeadPic() != null) values.put(COLUMN_HEAD_PIC, friendInfo.getHeadPic());
        if(friendInfo.getSmallHeadPic() != null) values.put(COLUMN_PIC_SMALL,friendInfo.getSmallHeadPic());
        if(friendInfo.getBigHeadPic() != null) values.put(COLUMN_PIC_BIG,friendInfo.getBigHeadPic());
        if(friendInfo.getSourceHeadPic() != null) values.put(COLUMN_SOURCE_PIC,friendInfo.getSourceHeadPic());
        if (db.isOpen()) {
            db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{friendInfo.getUsername()});
        }
    }

    /**
     * 更新用户信息(更全面)
     *
     * @param friendInfo
     */
    public void updateContactAllInfo(FriendInfo friendInfo) {
        // Works like updateContact but also covers account and every column declared after it,
        // each skipped when null. For example, a FriendInfo with only mobile and updateTime set
        // changes just those two columns on the matching row.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if(friendInfo.getOpenId() != null) values.put(COLUMN_OPEN_ID,friendInfo.getOpenId());
        if(friendInfo.getNick() != null) values.put(COLUMN_NAME_NICK, friendInfo.getNick());
        if(friendInfo.getHeadPic() != null) values.put(COLUMN_HEAD_PIC, friendInfo.getHeadPic());
        if(friendInfo.getSmallHeadPic() != null) values.put(COLUMN_PIC_SMALL,friendInfo.getSmallHeadPic());
        if(friendInfo.getBigHeadPic() != null) values.put(COLUMN_PIC_BIG,friendInfo.getBigHeadPic());
        if(friendInfo.getSourceHeadPic() != null) values.put(COLUMN_SOURCE_PIC,friendInfo.getSourceHeadPic());
        if(friendInfo.getAccount() != null) values.put(COLUMN_NAME_GARDALIO,friendInfo.getAccount());
        if(friendInfo.getMobile() != null) values.put(COLUMN_MOBILE_NUM,friendInfo.getMobile());
        if(friendInfo.getCity() != null) values.put(COLUMN_CITY,friendInfo.getCity());
        if(friendInfo.getDistrict() != null) values.put(COLUMN_DISTRICT,friendInfo.getDistrict());
        if(friendInfo.getHotarea() != null) values.put(COLUMN_HOTAREA,friendInfo.getHotarea());
        if(friendInfo.getSex() != null) values.put(COLUMN_SEX,friendInfo.getSex());
        if(friendInfo.getBirthday() != null) values.put(COLUMN_BIRTHDAY,friendInfo.getBirthday());
        if(friendInfo.getEmail() != null) values.put(COLUMN_EMAIL,friendInfo.getEmail());
        if(friendInfo.getGrade() != null) values.put(COLUMN_GRADE,friendInfo.getGrade());
        if(friendInfo.getCompanyname() != null) values.put(COLUMN_COMPANY_NAME,friendInfo.getCompanyname());
        if(friendInfo.getShopname() != null) values.put(COLUMN_SHOP_NAME,friendInfo.getShopname());
        if(friendInfo.getCarebusiness() != null) values.put(COLUMN_CAREBUSINESS,friendInfo.getCarebusiness());
        if(friendInfo.getPresentation() != null) values.put(COLUMN_PRESENTATION,friendInfo.getPresentation());
        if(friendInfo.getCooperationCount() != null) values.put(COLUMN_COOPERATIONCOUNT,friendInfo.getCooperationCount());
        if(friendInfo.getLat() != null) values.put(COLUMN_LAT,friendInfo.getLat());
        if(friendInfo.getLng() != null) values.put(COLUMN_LNG,friendInfo.getLng());
        if(friendInfo.getHuanxin() != null) values.put(COLUMN_HUANXIN,friendInfo.getHuanxin());
        if(friendInfo.getJpush() != null) values.put(COLUMN_JPUSH,friendInfo.getJpush());
        if (friendInfo.getUpdateTime() != null) values.put(COLUMN_UPDATE_TIME, friendInfo.getUpdateTime());
        if (db.isOpen()) {
            db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{friendInfo.getUsername()});
        }
    }

    /**
     * 判断集合中所有数据是否都已经存储到数据库
     *
     * @param usernames 一组业主Id
     * @return 返回是否在数据库中存有所有业主
     */
    public boolean isNewData(List<String> usernames) {

        // Returns false at the first username with no row, after closing that cursor. Returns true
        // when every username is found, when the list is empty, or when the database is not open.
        // E.g. ["a","b"] with only "a" stored runs two queries and returns false.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            for (String username : usernames) {
                Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_ID+" = ?", new String[]{username}, null, null, null);
                // Each cursor is closed before the next query, so at most one is open at a time.
                if (cursor.moveToNext()) {
                    cursor.close();
                } else {
                    cursor.close();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 打开一次可写数据库后关闭，以创建空数据库
     */
    public void noUserDbCreate() {

        // Opens the writable database once so the helper sets it up, then closes it right away; no
        // rows are read or written.
        dbHelper.getWritableDatabase();
        dbHelper.closeDB();
    }

    /**
     * Closes through the helper; every method above fetches its handle from the helper again on
     * each call.
     */
    public void closeDB() {
        dbHelper.closeDB();
    }
}
