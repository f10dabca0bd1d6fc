/*
 * Keeps a local SQLite table of friend profiles keyed by username, read and written through the
 * database helper obtained in the constructor. A bulk refresh with saveContactList wipes the table
 * and writes only the name, nick and picture columns. updateContactAllInfo later fills the
 * remaining profile columns on rows that already exist, and getFriendAllInfoById reads them back.
 * getContactList builds the in-memory contact map and gives each entry an index header used for
 * grouping, while the other finders return a single row or keyword matches. The query and write
 * methods check db.isOpen() and skip their work when it is false.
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
 * 好友用户信息表
 */
public class FriendInfoDao {
    public static final String TABLE_NAME = "friends";

    /**
     * Username column; every lookup, update and delete in this class filters on it, and it is also
     * the key of the map returned by getContactList.
     */
    public static final String COLUMN_NAME_ID = "username";

    public static final String COLUMN_NAME_NICK = "nick";

    /**
     * Together with nick, these picture columns are the only ones that saveContactList,
     * saveContact and updateContact write; a null value on the object leaves its column out.
     */
    public static final String COLUMN_HEAD_PIC = "headpic";

    public static final String COLUMN_PIC_SMALL = "smallheadpic";
    public static final String COLUMN_PIC_BIG = "bigheadpic";
    public static final String COLUMN_SOURCE_PIC = "sourceheadpic";

    /**
     * The columns from here down are written only by updateContactAllInfo and read back by
     * getFriendAllInfoById; account is also read by getFriendInfoByKeyword.
     */
    public static final String COLUMN_NAME_GARDALIO = "account";
    public static final String COLUMN_MOBILE_NUM = "mobile";

    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_DISTRICT = "district";
    public static final String COLUMN_HOTAREA = "hotarea";
    public static final String COLUMN_SEX = "sex";
    public static final String COLUMN_BIRTHDAY = "birthday";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_GRADE = "grade";
    public static final String COLUMN_COMPANY_NAME = "companyname";
    public static final String COLUMN_SHOP_NAME = "shopname";
    public static final String COLUMN_CAREBUSINESS = "carebusiness";
    public static final String COLUMN_PRESENTATION = "presentation";
    public static final String COLUMN_COOPERATIONCOUNT = "cooperationcount";
    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LNG = "lng";
    public static final String COLUMN_HUANXIN = "huanxin";
    public static final String COLUMN_JPUSH = "jpush";
    public static final String COLUMN_UPDATE_TIME = "updatetime";

    /**
     * Source of the database handle for every method; noUserDbCreate and closeDB close the
     * database through this same helper.
     */
    private UserInfoDbOpenHelper dbHelper;

    public FriendInfoDao(Context context) {
        dbHelper = UserInfoDbOpenHelper.getInstance(context);
    }



    /**
     * 保存好友list到数据库
     *
     * @param contactList
     */
    public void saveContactList(List<FriendInfo> contactList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Clears every row first, so the table ends up holding exactly the given list.
            // Extended profile columns set earlier by updateContactAllInfo are lost for all
            // friends until they are written again.
            db.delete(TABLE_NAME, null, null);
            // An empty list leaves the table empty; the inserts run one by one with no enclosing
            // transaction.
            for (FriendInfo friendInfo : contactList) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_NAME_ID, friendInfo.getUsername());
                // Null fields are left out of the insert rather than stored as explicit values.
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
            // Reads every row but copies only username, nick and the picture columns, so the
            // extended fields stay unset on the returned objects.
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

                //只用name进行排序
                String headerName = null;
                // The header is taken from the nick when it is non-empty, and from the username
                // otherwise.
                if (!TextUtils.isEmpty(friendInfo.getNick())) {
                    headerName = friendInfo.getNick();
                } else {
                    headerName = friendInfo.getUsername();
                }
                // Four reserved usernames get fixed headers instead of a letter: the new-friends
                // and groups items get an empty header, and the team and house-subscription items
                // share the 公共帐号 (public accounts) header.
                if (username.equals("item_new_friends")
                        || username.equals("item_groups")) {
                    friendInfo.setHeader("");
                } else if (username.equals("item_gardalio_team")
                        || username.equals("item_house_subscription")) {
                    friendInfo.setHeader("公共帐号");
                } else if (Character.isDigit(headerName.charAt(0))) {
                    // A name that starts with a digit is filed under #; for example, username
                    // "8080" with no nick gets header "#".
                    friendInfo.setHeader("#");
                } else {
                    // Otherwise the first character goes through the HanziToPinyin converter, and
                    // the first letter of the first token's target is upper-cased; a nick of
                    // "alice" gives the target "a" and so the header "A".
                    ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance()
                            .get(headerName.substring(0, 1));
                    friendInfo.setHeader(tokens.get(0).target.substring(0, 1).toUpperCase());
                    char letter = friendInfo.getHeader().toLowerCase().charAt(0);
                    // Anything outside a to z after conversion, such as a nick starting with "!",
                    // falls back to #. Headers therefore end up as a capital letter, #, 公共帐号 or
                    // empty.
                    if (letter < 'a' || letter > 'z') {
                        friendInfo.setHeader("#");
                    }
                }
                // Rows are keyed by username, so if two rows share a username the later row
                // replaces the earlier one.
                users.put(username, friendInfo);
            }
            cursor.close();
        }
        // An empty map is returned when the database is not open.
        return users;
    }

    /**
     * Finds friends whose nick contains the keyword anywhere. It returns a list, possibly empty,
     * or null when the database is not open.
     */
    public List<FriendInfo> getFriendInfoByKeyword(String nick){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            List<FriendInfo> friendInfoList = new ArrayList<FriendInfo>();
            // The keyword is wrapped in % and bound as an argument, so "li" matches "Alice". A %
            // or _ inside the keyword still acts as a LIKE wildcard, and rows with a null nick
            // never match.
            Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_NICK+" like ?", new String[]{"%"+nick+"%"}, null, null, null, null);
            while (cursor.moveToNext()){
                FriendInfo friendInfo = new FriendInfo();
                String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                // Besides the basic columns, this search also returns the account column.
                String account = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GARDALIO));
                String nickName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
                String headPic = cursor.getString(cursor.getColumnIndex(COLUMN_HEAD_PIC));
                String smallHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_SMALL));
                String bigHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_BIG));
                String sourceHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_SOURCE_PIC));

                friendInfo.setUsername(username);
                friendInfo.setAccount(account);
                friendInfo.setNick(nickName);
                friendInfo.setHeadPic(headPic);
                friendInfo.setSmallHeadPic(smallHeadPic);
                friendInfo.setBigHeadPic(bigHeadPic);
                friendInfo.setSourceHeadPic(sourceHeadPic);

                friendInfoList.add(friendInfo);
            }
            cursor.close();
            return friendInfoList;
        }
        return null;
    }

    /**
     * Returns the basic profile (nick and pictures) of one friend, or null when no row matches or
     * the database is not open.
     */
    public FriendInfo getFriendInfoById(String userName){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        FriendInfo friendInfo = null;
        if (db.isOpen()) {
            Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_ID + " = ?", new String[]{userName}, null, null, null, null);
            // Only the first matching row is used.
            if (cursor.moveToNext()) {
                String nickName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
                String headPic = cursor.getString(cursor.getColumnIndex(COLUMN_HEAD_PIC));
                String smallHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_SMALL));
                String bigHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_PIC_BIG));
                String sourceHeadPic = cursor.getString(cursor.getColumnIndex(COLUMN_SOURCE_PIC));

                friendInfo = new FriendInfo();
                // The username comes from the argument rather than the cursor, since the where
                // clause already matched it.
                friendInfo.setUsername(userName);
                friendInfo.setNick(nickName);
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
     * Same lookup as getFriendInfoById, but it copies every column, including those that only
     * updateContactAllInfo writes. Those fields come back null for a friend stored only by
     * saveContactList or saveContact.
     */
    public FriendInfo getFriendAllInfoById(String userName){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        FriendInfo friendInfo = null;
        if (db.isOpen()) {
            Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_ID + " = ?", new String[]{userName}, null, null, null, null);
            if (cursor.moveToNext()) {
                String nickName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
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
                String companyname = cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_NAME));
                String shopname = cursor.getString(cursor.getColumnIndex(COLUMN_SHOP_NAME));
                String carebusiness = cursor.getString(cursor.getColumnIndex(COLUMN_CAREBUSINESS));
                String presentation = cursor.getString(cursor.getColumnIndex(COLUMN_PRESENTATION));
                String cooperationcount = cursor.getString(cursor.getColumnIndex(COLUMN_COOPERATIONCOUNT));
                String lat = cursor.getString(cursor.getColumnIndex(COLUMN_LAT));
                String lng = cursor.getString(cursor.getColumnIndex(COLUMN_LNG));

                String huanxin = cursor.getString(cursor.getColumnIndex(COLUMN_HUANXIN));
                String jpush = cursor.getString(cursor.getColumnIndex(COLUMN_JPUSH));
                String updatetime = cursor.getString(cursor.getColumnIndex(COLUMN_UPDATE_TIME));

                friendInfo = new FriendInfo();
                friendInfo.setUsername(userName);
                friendInfo.setNick(nickName);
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
                friendInfo.setCompanyname(companyname);
                friendInfo.setShopname(shopname);
                friendInfo.setCarebusiness(carebusiness);
                friendInfo.setPresentation(presentation);
                friendInfo.setCooperationCount(cooperationcount);
                friendInfo.setLat(lat);
                friendInfo.setLng(lng);
                friendInfo.setHuanxin(huanxin);
                friendInfo.setJpush(jpush);
                friendInfo.setUpdateTime(updatetime);
            }
            cursor.close();
        }
        return friendInfo;
    }

    /**
     * 删除一个联系人
     *
     * @param username
     */
    public void deleteContact(String username) {
        // Deletes all rows with this username; nothing changes if none match.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[]{username});
        }
    }

    /**
     * 保存一个联系人
     *
     * @param friendInfo
     */
    public void saveContact(FriendInfo friendInfo) {
        // Inserts one row without first checking for an existing row with the same username,
        // unlike GroupUserInfoDao.saveOrUpdateUserInfo.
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
     * 修改一个联系人,只允许修改昵称和头像URL
     *
     * @param friendInfo
     */
    public void updateContact(FriendInfo friendInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Only non-null fields are written, so a null field keeps the stored value; the username
        // is used only in the where clause and is never changed.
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
            // If every field was null the values set is empty, and SQLiteDatabase.update rejects
            // empty values with an IllegalArgumentException.
            db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{friendInfo.getUsername()});
        }
    }

    /**
     * 修改一个联系人所有信息
     *
     * @param friendInfo
     */
    public void updateContactAllInfo(FriendInfo friendInfo) {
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

        // Every extended column follows the same rule: null keeps the stored value, so this method
        // cannot clear a field back to null.
        if (friendInfo.getAccount() != null)
            values.put(COLUMN_NAME_GARDALIO, friendInfo.getAccount());
        if (friendInfo.getMobile() != null)
            values.put(COLUMN_MOBILE_NUM, friendInfo.getMobile());
        if (friendInfo.getCity() != null)
            values.put(COLUMN_CITY, friendInfo.getCity());
        if (friendInfo.getDistrict() != null)
            values.put(COLUMN_DISTRICT, friendInfo.getDistrict());
        if (friendInfo.getHotarea() != null)
            values.put(COLUMN_HOTAREA, friendInfo.getHotarea());
        if (friendInfo.getSex() != null)
            values.put(COLUMN_SEX, friendInfo.getSex());
        if (friendInfo.getBirthday() != null)
            values.put(COLUMN_BIRTHDAY, friendInfo.getBirthday());
        if (friendInfo.getEmail() != null)
            values.put(COLUMN_EMAIL, friendInfo.getEmail());
        if (friendInfo.getGrade() != null)
            values.put(COLUMN_GRADE, friendInfo.getGrade());
        if (friendInfo.getCompanyname() != null)
            values.put(COLUMN_COMPANY_NAME, friendInfo.getCompanyname());
        if (friendInfo.getShopname() != null)
            values.put(COLUMN_SHOP_NAME, friendInfo.getShopname());
        if (friendInfo.getCarebusiness() != null)
            values.put(COLUMN_CAREBUSINESS, friendInfo.getCarebusiness());
        if (friendInfo.getPresentation() != null)
            values.put(COLUMN_PRESENTATION, friendInfo.getPresentation());
        if (friendInfo.getCooperationCount() != null)
            values.put(COLUMN_COOPERATIONCOUNT, friendInfo.getCooperationCount());
        if (friendInfo.getLat() != null)
            values.put(COLUMN_LAT, friendInfo.getLat());
        if (friendInfo.getLng() != null)
            values.put(COLUMN_LNG, friendInfo.getLng());

        if (friendInfo.getHuanxin() != null)
            values.put(COLUMN_HUANXIN, friendInfo.getHuanxin());
        if (friendInfo.getJpush() != null)
            values.put(COLUMN_JPUSH, friendInfo.getJpush());
        if (friendInfo.getUpdateTime() != null)
            values.put(COLUMN_UPDATE_TIME, friendInfo.getUpdateTime());

        if (db.isOpen()) {
            // Changes only an existing row; for a username not in the table, nothing is inserted.
            db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{friendInfo.getUsername()});
        }
    }

    /**
     * Returns true only when every given username already has a row, and stops with false at the
     * first missing one. An empty list, or a database that is not open, also gives true. With rows
     * for a and b, the list [a, b] gives true and [a, c] gives false at c.
     */
    public boolean isNewData(List<String> usernames){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            for (String username : usernames){
                Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_ID+" = ?", new String[]{username}, null, null, null);
                if (!cursor.moveToNext()) {
                    // The cursor is closed before the early return as well as at the end of each
                    // pass.
                    cursor.close();
                    return false;
                }
                cursor.close();
            }
            return true;
        }
        return true;
    }

    /**
     * 用于未与服务器通信前,用户信息创建好数据库
     */
    public void noUserDbCreate(){
        // Opening the writable database once lets the helper create the database before any server
        // data arrives; it is then closed right away.
        dbHelper.getWritableDatabase();
        dbHelper.closeDB();
    }

    /**
     * 关闭数据库
     */
    public void closeDB(){
        dbHelper.closeDB();
    }
}
