/*
 * Runs as a background HTTP task that turns a latitude/longitude pair into the user's city, then
 * looks that city up in a read-only SQLite file under the app's files directory to get its ID and
 * district list. The results go into static fields that all instances share and that the static
 * getters read, so readers see whatever the last completed run stored. doInBackground does the
 * network request through UserEngine and the database lookups. onPostExecute then calls the
 * optional MyTaskSync callback, which tells the caller that the static values are ready.
 */
package cn.gardalio.yofangmobile.bean;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.gardalio.yofangmobile.db.dao.CityHotareaDao;
import cn.gardalio.yofangmobile.engine.UserEngine;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.MyHttpTask;

import java.util.HashMap;
import java.util.Map;

//通过纬度，经度查询出城市名称
public class BaiDuQueryLatLngByCity extends MyHttpTask<Object> {

    private double lat;
    private double lng;
    /**
     * Static, so a run that finds no matching city leaves the city ID and district array from an
     * earlier run in place.
     */
    private static String userCity;
    private static String[] districtArray;
    private static String cityId;
    private Activity myActivity;
    private MyTaskSync mtsc;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public Activity getMyActivity() {
        return myActivity;
    }

    public static String[] getDistrictArray() {
        return districtArray;
    }

    public static String getUserCity() {
        return userCity;
    }

    public static String getCityId() {
        return cityId;
    }

    public BaiDuQueryLatLngByCity(double lat, double lng, Activity activity,Context context,MyTaskSync mt) {
        super(context);
        this.lat = lat;
        this.lng = lng;
        this.myActivity = activity;
        this.mtsc  = mt;
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        HashMap<String, String> requestData = new HashMap<String, String>();
        requestData.put("coord_type", "gcj02");
        // Sent as one "lat,lng" text, e.g. 31.2 and 121.5 give "31.2,121.5".
        requestData.put("location", lat + "," + lng);
        requestData.put("output", "json");
        requestData.put("src", "yofangapp");
        requestData.put("key", "YOUR_MAP_API_KEY");

        //请求查询当前自己所在的位置城市
        UserEngine userEngine = new UserEngineImpl();
        userEngine.requestLocationInfo(requestData, myActivity.getApplicationContext());
        try {
            // If this throws, the exception is only printed and userCity keeps its earlier static
            // value, possibly null.
            userCity = userEngine.getUserCity();
            Log.d("BaiDuQueryLatLngByCity", userCity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获取城市下的区的数组信息
        if (userCity != null) {
            // Removes every "市" character so that the fuzzy LIKE match in queryIdByCity can find
            // the name stored in the table.
            userCity = userCity.replaceAll("市", "");
            SQLiteDatabase db = SQLiteDatabase.openDatabase(myActivity.getFilesDir()+ "/sqlite-init.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            Map<String, String> cityMap = CityHotareaDao.queryIdByCity(db,userCity);
            if (cityMap != null && !cityMap.isEmpty()){
                // If several cities match, this takes whichever key the HashMap yields first,
                // which follows no defined order.
                cityId = cityMap.keySet().iterator().next();
                // Replaces the trimmed name with the full name stored in the table.
                userCity = cityMap.get(cityId);
                String[] tempArray = CityHotareaDao.queryDistrictByCityId(db, cityId);
                // One extra slot holds "城区" at index 0, e.g. 3 districts give an array of length 4
                // with the districts at indexes 1 to 3.
                districtArray = new String[tempArray.length + 1];
                districtArray[0] = "城区";
                int index = 1;
                while (index <= tempArray.length){
                    districtArray[index] = tempArray[index-1];
                    index++;
                }
            }
            // Reached whether or not a city matched, so the database opened above is closed on
            // both paths.
            db.close();
        }

        return userCity;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The callback is optional; without it the caller has to poll the static getters.
        if (mtsc != null){
            mtsc.onTaskCallBack();
        }
    }

    public  interface MyTaskSync{
        abstract void onTaskCallBack();
    }
}
