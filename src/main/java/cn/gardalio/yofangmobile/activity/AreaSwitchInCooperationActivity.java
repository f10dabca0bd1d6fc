/*
 * Lets the user pick a city, district and hot area from three chained spinners backed by a local
 * SQLite database, then hands the choice back to the screen that opened it. initData reads the
 * caller's extras, opens the database and loads the cities plus the districts of the given city.
 * initView binds the adapters and restores any passed-in choice. setListener wires the cascade: a
 * city change reloads districts, a district change reloads hot areas, and a hot area change
 * records its id. The city, district and hotArea fields hold the current names, are shared by
 * every listener, and are kept across reloads when the new list still contains them. On confirm,
 * the names go to a target chosen by the "from" extra, and onDestroy closes the database.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CityHotareaDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 合作房源中区域的选择
 */
public class AreaSwitchInCooperationActivity extends Activity {
    /**
     * Opened in initData, used by every CityHotareaDao lookup, and closed in onDestroy.
     */
    private SQLiteDatabase db;
    private Spinner citySp;
    private ArrayAdapter<String> cityAdapter;
    /**
     * Replaced by the queryAllCity result in initData before initView builds the city adapter from
     * it.
     */
    private List<String> citys = new ArrayList<String>();
    private Spinner districtSp;
    private ArrayAdapter<String> districtAdapter;
    private List<String> districts = new ArrayList<String>();
    private Spinner hotAreaSp;
    private ArrayAdapter<String> hotAreaAdapter;
    private List<String> hotAreas = new ArrayList<String>();
    /**
     * Looked up by city name; initView turns it into a spinner position by subtracting one.
     */
    private int cityId;
    private int districtId;
    private int hotAreaId;
    /**
     * Current names, seeded from the launching intent's extras, rewritten by the spinner
     * listeners, and read by the confirm handler.
     */
    private String city;
    private String district;
    private String hotArea;
    public static final int REQUEST_SELECT_QUYU_FLAG = 101;// 请求码
    /**
     * Set only for the "egistrationCustomer" caller; other callers receive the names through their
     * static instances.
     */
    public static final int RESULT_SELECT_QUYU_FLAG = 102;// 响应码
    /**
     * Chooses where the confirmed names are delivered; any value not matched in the confirm
     * handler just closes the screen.
     */
    private String from;
    private String hotAreaDbPath;
    private LinearLayout areaOkLl;
    /**
     * The launching intent, reused as the result intent so the extras it already carries return
     * along with the new names.
     */
    private Intent lastIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_area_switch_activity);
        MainApplication.getInstance().addActivity(this);
        // Order matters: initView needs db, citys and districts from initData, and setListener
        // needs the spinners and the OK layout that initView finds.
        initData();
        initView();
        setListener();
    }

    private void setListener() {
        // Cascade head: each city selection rebuilds the district spinner, which in turn triggers
        // the district listener.
        citySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {

                city = (String) citySp.getSelectedItem();
                cityId = CityHotareaDao.queryCityIdByCityName(db, city);
                // Null and empty results both become a one-entry placeholder list, so
                // districts.get(0) below always has an element.
                districts = CityHotareaDao
                        .queryAllDistrictByCityId(db, cityId);
                if (districts == null) {
                    districts = new ArrayList<String>();
                }
                if (districts.size() == 0) {
                    districts.add("该分类无内容");
                }
                districtAdapter = new ArrayAdapter<String>(
                        AreaSwitchInCooperationActivity.this,
                        android.R.layout.simple_spinner_item, districts);
                districtAdapter
                        .setDropDownViewResource(R.layout.alertdialog_sel_item);
                districtSp.setAdapter(districtAdapter);
                // Keeps the previous district if the new city also has it; otherwise the first
                // entry is taken. For example, if district is "A" and the new list is ["B","A"],
                // position 1 is selected, while ["B","C"] falls back to "B".
                if (StringUtils.isEmpty(district)) {
                    districtSp.setSelection(0);
                    district = districts.get(0);
                    districtId = CityHotareaDao.queryDistrictIdByDistrictName(db,
                            districts.get(0));
                } else if (districts.contains(district)) {
                    districtSp.setSelection(districts.indexOf(district));
                    district = districts.get(districts.indexOf(district));
                    districtId = CityHotareaDao.queryDistrictIdByDistrictName(db, district);
                } else {
                    districtSp.setSelection(0);
                    district = districts.get(0);
                    districtId = CityHotareaDao.queryDistrictIdByDistrictName(db,
                            districts.get(0));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Second cascade step: each district selection rebuilds the hot area spinner.
        districtSp
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id) {
                        district = (String) districtSp.getSelectedItem();
                        // The placeholder district skips all database lookups and yields a hot
                        // area list holding only the placeholder.
                        if ("该分类无内容".equals(district)) {
                            hotAreas = new ArrayList<String>();
                            hotAreas.add("该分类无内容");
                        } else {
                            districtId = CityHotareaDao
                                    .queryDistrictIdByDistrictName(db, district);
                            hotAreas = CityHotareaDao
                                    .queryAllhotAreaByDistrictId(db, districtId);
                            if (hotAreas == null) {
                                hotAreas = new ArrayList<String>();
                            }
                            if (hotAreas.size() == 0) {
                                hotAreas.add("该分类无内容");
                            }
                        }

                        // A new adapter is built for every selection, so the spinner always shows
                        // only the current district's hot areas.
                        hotAreaAdapter = new ArrayAdapter<String>(
                                AreaSwitchInCooperationActivity.this,
                                android.R.layout.simple_spinner_item,
                                hotAreas);
                        hotAreaAdapter
                                .setDropDownViewResource(R.layout.alertdialog_sel_item);
                        hotAreaSp.setAdapter(hotAreaAdapter);
                        // For the placeholder district, or with no hot area chosen, no hot area id is
                        // looked up here. The hot area listener sets it once the spinner reports the
                        // selection.
                        if ("该分类无内容".equals(district) || StringUtils.isEmpty(hotArea)) {
                            hotAreaSp.setSelection(0);
                            hotArea = hotAreas.get(0);
                        } else if (hotAreas.contains(hotArea)) {
                            hotAreaSp.setSelection(hotAreas.indexOf(hotArea));
                            hotArea = hotAreas.get(hotAreas.indexOf(hotArea));
                            hotAreaId = CityHotareaDao.queryHotAreaIdByHotAreaName(db, hotArea);
                        } else {
                            hotAreaSp.setSelection(0);
                            hotArea = hotAreas.get(0);
                            hotAreaId = CityHotareaDao.queryHotAreaIdByHotAreaName(db, hotAreas.get(0));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        // Last step of the cascade: it records the chosen hot area name and its id from the
        // database.
        hotAreaSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                hotArea = (String) hotAreaSp.getSelectedItem();
                hotAreaId = CityHotareaDao.queryHotAreaIdByHotAreaName(db,
                        hotArea);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        areaOkLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each branch compares against a different literal, so at most one runs for a
                // given from value.
                if ("publish".equals(from)) {
                    // Writes the names straight into the publishing screen through its static
                    // instance rather than through a result intent.
                    PublishCooperationActivity.instance.setCity(city);
                    PublishCooperationActivity.instance.setDistrict(district);
                    PublishCooperationActivity.instance.setHotArea(hotArea);
                }
                if ("modify".equals(from)) {
                    ModifyCooperationActivity.instance.setCity(city);
                    ModifyCooperationActivity.instance.setDistrict(district);
                    ModifyCooperationActivity.instance.setHotArea(hotArea);
                }
                if ("egistrationhouse".equals(from)) {
                    EgistrationhouseActivity.instance.setCity(city);
                    EgistrationhouseActivity.instance.setDistrict(district);
                    EgistrationhouseActivity.instance.setHotArea(hotArea);
                }
                if ("egistrationhouseUpdate".equals(from)) {
                    EgistrationhouseUpdateActivity.instance.setCity(city);
                    EgistrationhouseUpdateActivity.instance.setDistrict(district);
                    EgistrationhouseUpdateActivity.instance.setHotArea(hotArea);
                }
                // This caller gets a result instead; position is copied back unchanged, or as -1
                // if the extra was absent.
                if ("egistrationCustomer".equals(from)) {
              lastIntent.putExtra("position", lastIntent.getIntExtra("position", -1));
              lastIntent.putExtra("city", city);
              lastIntent.putExtra("district", district);
              lastIntent.putExtra("hotArea", hotArea);
                  setResult(RESULT_SELECT_QUYU_FLAG,lastIntent);
                }
              // Runs for every from value, so the screen closes even when no branch delivered the
              // names.
              finish();
          }
        });
    }

    /**
     * Builds the three spinners in cascade order, resolving districtId before the hot areas are
     * queried with it.
     */
    private void initView() {
        citySp = (Spinner) findViewById(R.id.yf_city_sp);
        cityAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, citys);
        cityAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
        citySp.setAdapter(cityAdapter);
        // With no city passed in, the first city is shown; otherwise a city whose id is 3 is shown
        // at position 2.
        if (StringUtils.isEmpty(city)) {
            citySp.setSelection(0);
        } else {
            citySp.setSelection(cityId - 1);// 城市在list中的位置要从0开始
        }
        districtSp = (Spinner) findViewById(R.id.yf_district_sp);
        districtAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, districts);
        districtAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
        districtSp.setAdapter(districtAdapter);
        districtAdapter.notifyDataSetChanged();
        // Uses the same three-way choice as the city listener: empty name or no match selects the
        // first entry, and a match selects its own index.
        if (StringUtils.isEmpty(district)) {
            districtSp.setSelection(0);
            // initData adds the placeholder when needed, so the district list holds at least one
            // entry here.
            district = districts.get(0);
            districtId = CityHotareaDao.queryDistrictIdByDistrictName(db,
                    districts.get(0));
        } else if (districts.contains(district)) {
            districtSp.setSelection(districts.indexOf(district));
            district = districts.get(districts.indexOf(district));
            districtId = CityHotareaDao.queryDistrictIdByDistrictName(db,
                    district);
        } else {
            districtSp.setSelection(0);
            district = districts.get(0);
            districtId = CityHotareaDao.queryDistrictIdByDistrictName(db,
                    districts.get(0));
        }
        hotAreaSp = (Spinner) findViewById(R.id.yf_hotarea_sp);
        // Queried with the districtId resolved just above, so the hot areas match the district
        // being shown.
        hotAreas = CityHotareaDao.queryAllhotAreaByDistrictId(db, districtId);
        if (hotAreas == null) {
            hotAreas = new ArrayList<String>();
        }
        // A placeholder is appended when the district has no hot areas or the caller passed one
        // in, so the matching below can find and reselect it.
        if ("该分类无内容".equals(hotArea) || hotAreas.size() == 0) {
            hotAreas.add("该分类无内容");
        }
        hotAreaAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, hotAreas);
        hotAreaAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
        hotAreaSp.setAdapter(hotAreaAdapter);
        hotAreaAdapter.notifyDataSetChanged();
        // An empty hot area takes the first entry without an id lookup; the hot area listener
        // fills hotAreaId when the spinner reports the selection.
        if (StringUtils.isEmpty(hotArea)) {
            hotAreaSp.setSelection(0);
            hotArea = hotAreas.get(0);
        } else if (hotAreas.contains(hotArea)) {
            hotAreaSp.setSelection(hotAreas.indexOf(hotArea));
            hotArea = hotAreas.get(hotAreas.indexOf(hotArea));
            hotAreaId = CityHotareaDao.queryHotAreaIdByHotAreaName(db, hotArea);
        } else {
            hotAreaSp.setSelection(0);
            hotArea = hotAreas.get(0);
            hotAreaId = CityHotareaDao.queryHotAreaIdByHotAreaName(db, hotAreas.get(0));
        }
        // Found last; setListener attaches the confirm handler to it, so setListener must run
        // after initView.
        areaOkLl = (LinearLayout) findViewById(R.id.yf_updateuser_area_ok_ll);
    }

    private void initData() {
        // All extras are read once here; later changes live only in the fields.
        lastIntent = getIntent();
        from = getIntent().getStringExtra("from");
        city = getIntent().getStringExtra("city");
        district = getIntent().getStringExtra("district");
        hotArea = getIntent().getStringExtra("hotArea");
        // The database file sits in the app's private files directory.
        hotAreaDbPath = getFilesDir()+"/sqlite-init.db";
        db = SQLiteDatabase.openDatabase(hotAreaDbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS + 1);
        // The city id must be resolved before the districts of that city can be queried on the
        // next lines.
        cityId = CityHotareaDao.queryCityIdByCityName(db, city);
        citys = CityHotareaDao.queryAllCity(db);
        districts = CityHotareaDao.queryAllDistrictByCityId(db, cityId);
        if (districts == null) {
            districts = new ArrayList<String>();
        }
        if (districts.size() == 0) {
            districts.add("该分类无内容");
        }
    }

    /**
     * Takes a View so it can act as a click handler; it closes the screen without setting any
     * result.
     */
    public void back(View v) {
        finish();
    }

    @Override
    public void finish() {
        // Both the back and confirm paths go through here, so the activity is always removed from
        // MainApplication's list before it closes.
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Guards against db being unset before closing it, so this step is skipped when no
        // database was opened.
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }
}
