/*
 * Shows shared property listings as markers on a Baidu map and lets the user filter them by
 * business type, price and floor area. Startup picks a city and start coordinates from
 * preferences, builds the spinners, draws any listings passed in the intent, and then forces a
 * first query. Spinner picks and finished map moves both go through checkQueryCoditionIsChange,
 * which compares the current picks with those saved in the "yf_public_info" preferences, saves
 * them, and starts a background QueryNearCooperation when needed. The task replaces list, and
 * mapShowInfomations redraws the markers from it. A marker click looks up its listing in maps by
 * the marker title and shows an info window that opens the detail screen.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.MapEngine;
import cn.gardalio.yofangmobile.engine.MapEngineImpl;
import cn.gardalio.yofangmobile.map.MyOptionsFactory;
import cn.gardalio.yofangmobile.model.AndroidCooperation;
import cn.gardalio.yofangmobile.utils.AsynImageLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MapSearchActivity extends Activity {
	/**
	 * Request code passed to startActivityForResult when the login screen is opened;
	 * onActivityResult checks only the result code, not this value.
	 */
	public static final int REQUEST_MAPSEARCHACTIVITY_FLAG = 100;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Spinner businessSpiner, priceSpinner, squareSpinner;
	private ArrayAdapter<String> businessAdapter, priceAdapter,squareAdapter;
	private String[] businessStringArray, priceStringArray,squareStringArray;
	private RelativeLayout send_cooperation;
	/**
	 * 查询条件.
	 */
	private String real_business, real_price, real_square;
	/**
	 * The current filter picks start as the first entry of each spinner's array and also serve as
	 * defaults when no saved filter exists yet.
	 */
	private String selectBusinessType = "全部业务", selectPrice = "全部价格",
			selectSquare = "全部面积";
	/**
	 * Maps each business type to the price options offered for it; the keys match the entries of
	 * businessStringArray.
	 */
	static Map<String, String[]> priceMap = new HashMap<String, String[]>();
	private String userCity;
	/**
	 * Reassigned by several methods and may point at either the user-info or the public-info
	 * preferences file.
	 */
	private SharedPreferences prefs;
	/**
	 * Centre for queries: set at startup, moved by each finished map move, and reused by every
	 * spinner-triggered query.
	 */
	private double lat, lng;
	/**
	 * 城市名对应的经纬度(经度, 纬度).
	 */
	static Map<String, double[]> cityZuoBiao = new HashMap<String, double[]>();
	private LocationClient mLocClient;
	private boolean mapOrUserQuery;
	boolean isFirstLoc = true;
	private InfoWindow mInfoWindow;
	/**
	 * 当前点击的地图标记对应的合作数据ID.
	 */
	private String nowMapItemId;
	/**
	 * Listings to draw; seeded from the intent and replaced by the background query result.
	 */
	private List<Cooperation> list = new ArrayList<Cooperation>();
	/**
	 * 用户ID
	 */
	private final String userId = MainApplication.getInstance().getUserName();

	/**
	 * Placeholder image handed to the loader while a user's picture loads.
	 */
	Bitmap deault_bitmap;
	private AsynImageLoader loader;

	/**
	 * Created with the activity and given to the image loader.
	 */
	private Handler handler = new Handler();

	/**
	 * @title 初始化界面
	 * 
	 */
	private void initView() {
		// Must come first, because every findViewById below resolves against this layout.
		setContentView(R.layout.yf_map_fragment);
		// Registers the activity with the application; the overridden finish removes it again.
		MainApplication.getInstance().addActivity(this);
		send_cooperation = (RelativeLayout) this
				.findViewById(R.id.button_send_cooperation);
		mMapView = (MapView) findViewById(R.id.bmapView);
		// Index 2 is removed before index 1, so the first removal does not shift the child at
		// index 1.
		mMapView.removeViewAt(2);
		mMapView.removeViewAt(1);
		mBaiduMap = mMapView.getMap();
		// Turned on here and turned off again in onDestroy.
		mBaiduMap.setMyLocationEnabled(true);
		businessSpiner = (Spinner) this.findViewById(R.id.businessSpinner);
		businessStringArray = new String[] { "全部业务", "住宅", "写字楼", "商铺", "其他" };

		businessAdapter = new ArrayAdapter<String>(getBaseContext(),
				R.layout.yf_mapspinner_item, businessStringArray);

		businessAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);

		businessSpiner.setAdapter(businessAdapter);

		priceSpinner = (Spinner) this.findViewById(R.id.priceSpinner);

		// Holds only the all-prices entry until a business pick loads the matching options from
		// priceMap.
		priceStringArray = new String[] { "全部价格" };

		priceAdapter = new ArrayAdapter<String>(getBaseContext(),
				R.layout.yf_mapspinner_item, priceStringArray);

		priceAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);

		priceSpinner.setAdapter(priceAdapter);
		squareSpinner = (Spinner)this.findViewById(R.id.squareSpinner);
		squareStringArray = new String[]{"全部面积","50㎡以下","50-70㎡","70-90㎡","90-110㎡",
				"110-130㎡","130-150㎡","150-200㎡","200-300㎡","300-500㎡","500㎡以上"};
		
		squareAdapter = new ArrayAdapter<String>(getBaseContext(),R.layout.yf_mapspinner_item, squareStringArray);
		
		squareAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
		
		squareSpinner.setAdapter(squareAdapter);
		
		// Listings passed in the intent are drawn at once; onCreate's forced query later replaces
		// them when it finishes.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				ArrayList<AndroidCooperation> cooperations = bundle
						.getParcelableArrayList("cooperations");
				if (cooperations != null) {
					list.addAll(AndroidCooperation.toCooperation(cooperations));
					mapShowInfomations();
				}
			}
		}
	}

	/**
	 * Wiring assumes initView has already run, since the spinners, button and mBaiduMap are used
	 * directly.
	 */
	private void setListener() {
		send_cooperation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged-in users go straight to publishing; others are first sent to login, and
				// onActivityResult opens publishing after a successful login.
				if (GlobalParameters.IS_LOGIN) {
					Intent intent = new Intent(MapSearchActivity.this,
							PublishCooperationActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MapSearchActivity.this,
							LoginActivity.class);
					startActivityForResult(intent,
							MapSearchActivity.REQUEST_MAPSEARCHACTIVITY_FLAG);
				}
			}
		});
		businessSpiner
				.setOnItemSelectedListener(new BusinessSpinnerOnItemSelectedListener());
		priceSpinner
				.setOnItemSelectedListener(new PriceSpinnerOnItemSelectedListener());
		squareSpinner.setOnItemSelectedListener(new SquareSpinnerOnItemSelectedListener());
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
				// Tapping empty map closes any open listing popup.
				mBaiduMap.hideInfoWindow();
			}

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				// Returning false leaves POI taps to the map's default handling.
				return false;
			}
		});
		mBaiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener());
		mBaiduMap.setOnMapStatusChangeListener(new MyMapChangeStatusListener());
	}

	private class MyMapChangeStatusListener implements
			BaiduMap.OnMapStatusChangeListener {
		@Override
		public void onMapStatusChangeFinish(MapStatus arg0) {
			/**
			 * 这块是为了防止地图Finish事件重复调用.
			 */
			long now = System.currentTimeMillis();
			// Integer division gives whole 3-second periods since the last query, e.g. 2999 ms
			// gives 0 and is skipped, while 3000 ms gives 1 and runs.
			long tempSec = (now - lastMills) / (3 * 1000);
			Log.d("My", "now : " + now);
			Log.d("My", "lastMills : " + lastMills);
			Log.d("My", "tempSec : " + tempSec);
			// A lastMills of 0 means no map query has run yet, so the first finished move always
			// queries.
			if (lastMills == 0 || tempSec >= 1) {
				LatLng latlng = arg0.target;
				Log.d("My", "执行查询...");
				Log.d("My", String.valueOf(latlng.longitude));
				Log.d("My", String.valueOf(latlng.latitude));
				lng = latlng.longitude;
				lat = latlng.latitude;
				// Only executed queries reset the timer, so the 3-second window counts from the
				// last query, not the last event.
				lastMills = now;

				// True forces a query at the new centre even when the filters are unchanged.
				checkQueryCoditionIsChange(lat, lng,true);
			} else {
				Log.d("My", "小于3秒,什么也不做.");
				return;
			}
		}

		@Override
		public void onMapStatusChange(MapStatus arg0) {
		}

		@Override
		public void onMapStatusChangeStart(MapStatus arg0) {
		}
	}

	private class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(final Marker marker) {

			View view = View.inflate(MapSearchActivity.this,
					R.layout.yf_mapsearch_item, null);

			// The marker title carries the listing ID, which is both the key into maps and the ID
			// sent to the detail screen.
			nowMapItemId = marker.getTitle();
			// Expects the marker's title to be a key in maps, which mapShowInfomations hands to
			// the marker builders.
			Cooperation cooperation = maps.get(nowMapItemId);

			ImageView userPart = (ImageView) view
					.findViewById(R.id.map_cooperation_userPart);

			String mediumPath = cooperation.getUser().getMediumPath();
			// The picture path goes along as the view tag; the loader receives the view and the
			// placeholder bitmap.
			userPart.setTag(mediumPath);
			loader.loadBitmap(userPart, deault_bitmap);

			TextView realNameView = (TextView) view
					.findViewById(R.id.map_cooperation_user_realName);
			String realName = cooperation.getContact();
			realNameView.setText(realName);

			TextView districtView = (TextView) view
					.findViewById(R.id.map_cooperation_district);
			String district = cooperation.getDistrict();
			districtView.setText(district);

			TextView hotAreaView = (TextView) view
					.findViewById(R.id.map_cooperation_hotArea);
			String hotArea = cooperation.getHotArea();
			hotAreaView.setText(hotArea);

			TextView titleView = (TextView) view
					.findViewById(R.id.map_cooperation_title);
			String title = cooperation.getTitle();
			titleView.setText(title);

			TextView typeView = (TextView) view
					.findViewById(R.id.map_cooperation_type);
			String typeStr = cooperation.getTypeString();
			typeView.setText(typeStr);

			TextView squareView = (TextView) view
					.findViewById(R.id.map_cooperation_square);
			int square = cooperation.getSquare();
			squareView.setText(String.valueOf(square));

			TextView priceView = (TextView) view
					.findViewById(R.id.map_cooperation_price);
			int type = cooperation.getType();
			// Types above 2 show a single price. Otherwise a low-high range is shown, e.g. 60.0
			// and 80.0 with unit "万" give "60-80万".
			if (type > 2) {
				double price = cooperation.getPrice();
				String priceUnit = cooperation.getPriceUnit();
				// The double goes through its shortest decimal string and stripTrailingZeros;
				// toPlainString avoids exponent notation, e.g. 60.0 strips to 6E+1 but prints as
				// "60", while 65.5 stays "65.5".
				priceView.setText(new BigDecimal(String.valueOf(price)).stripTrailingZeros().toPlainString() + priceUnit);
			} else {
				double lowprice = cooperation.getLowcPrice();
				double highprice = cooperation.getHighcPrice();
				String priceUnit = cooperation.getPriceUnit();
				priceView.setText(new BigDecimal(String.valueOf(lowprice)).stripTrailingZeros().toPlainString() + "-"
						+ new BigDecimal(String.valueOf(highprice)).stripTrailingZeros().toPlainString() + priceUnit);
			}

			LatLng ll = marker.getPosition();

			// Converts the marker position to a screen point and back, so the popup is anchored at
			// the coordinate the current projection maps that point to.
			Point p = mBaiduMap.getProjection().toScreenLocation(ll);
			LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
			if (marker != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mBaiduMap.hideInfoWindow();
						Intent intent = new Intent(getBaseContext(),
								CooperationInfoActivity208.class);
						// Reads the field, not a local, so the ID is that of the most recently
						// clicked marker.
						intent.putExtra("cooperationHouseId", nowMapItemId);
						startActivity(intent);
					}
				});
			}
			// A y offset of 0 places the popup at the anchor itself.
			mInfoWindow = new InfoWindow(view, llInfo, 0);
			mBaiduMap.showInfoWindow(mInfoWindow);
			// True consumes the click, so the map does not also handle it.
			return true;
		}

	}

	/**
	 * Sets userCity, lat and lng before the first query; logged-in users use their stored
	 * position, and guests use the table coordinates for their stored city.
	 */
	private void createPublicInfo() {

		if (GlobalParameters.IS_LOGIN) {
			prefs = getSharedPreferences("yf_userinfo_preferences",
					Context.MODE_PRIVATE);

			userCity = prefs.getString("city", "北京");

			// The defaults equal the Beijing entry in cityZuoBiao, given in the reverse order.
			lat = Double.parseDouble(prefs.getString("lat",
					String.valueOf(39.916217)));
			lng = Double.parseDouble(prefs.getString("lng",
					String.valueOf(116.40449)));

			SharedPreferences.Editor edit = prefs.edit();

			mapOrUserQuery = false;
			// Writing back the values read, or their defaults, makes later reads of this file find
			// lat and lng set.
			edit.putString("lng", String.valueOf(lng));
			edit.putString("lat", String.valueOf(lat));
			edit.commit();
		} else {
			prefs = getSharedPreferences("yf_public_info",
					Context.MODE_PRIVATE);
			userCity = prefs.getString("city", "北京");
			// Table entries are {longitude, latitude}, hence index 1 for lat and index 0 for lng.
			double[] zuobiao = cityZuoBiao.get(userCity);
			lat = zuobiao[1];
			lng = zuobiao[0];
			mapOrUserQuery = true;
		}
	}

	/**
	 * 地图绘制Item用.
	 */
	private Map<String, Cooperation> maps = new HashMap<String, Cooperation>();
	/**
	 * 最后一次执行地图查询的时间,用于忽略3秒内重复触发的mapchangefinish事件.
	 */
	private long lastMills = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = new AsynImageLoader(handler, CommonUtils
				.getCachePicPath(MapSearchActivity.this));
		deault_bitmap = ImageUtils.getBitmapFromResource(
				MapSearchActivity.this,
				R.drawable.ic_launcher, 4, true, 0);
		// Start city and coordinates, then the saved filter, must be loaded before the views and
		// listeners use them.
		createPublicInfo();
		getPublicQueryCodition();

		initView();
		setListener();
		
		// True forces the first query even though the filter matches the saved one.
		checkQueryCoditionIsChange(lat, lng,true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return carrying the login result flag opens the publish screen, whatever the request
		// code.
		if (resultCode == LoginActivity.RESULT_LOGINACTIVITY_FLAG) {
			Intent intent = new Intent(MapSearchActivity.this,
					PublishCooperationActivity.class);

			startActivity(intent);
		}
	}

	private void mapShowInfomations() {
		if (mBaiduMap != null) {
			// Clearing before the empty check means an empty result still wipes the old markers.
			mBaiduMap.clear();
		}
		if (list == null || list.isEmpty()) {
			return;
		}
		// Rebuilt on every draw, so marker clicks only resolve listings from the latest list.
		maps.clear();
		for (int i = 0; i < list.size(); i++) {
			// Listings whose user has no picture path get their marker at once; the rest go to the
			// loader, which gets the map, listing, maps and index to draw them.
			if (StringUtils
					.isEmpty(list.get(i).getUser().getMediumPath())) {
				mBaiduMap.addOverlay(MyOptionsFactory.create(list.get(i),
						maps, i));
			} else {
				loader.loadBitmap(mBaiduMap, list.get(i)
						.getUser().getMediumPath(), list.get(i), maps, i);
			}
		}
	}

	/**
	 * 
	 * 将当前查询条件保存到SharedPreferences.
	 */
	private void syncQueryCodition() {
		// Writes to the same file and keys that getPublicQueryCodition reads, so the next
		// comparison sees these picks.
		prefs = getSharedPreferences("yf_public_info",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = prefs.edit();

		edit.putString("map_search_business", selectBusinessType);
		edit.putString("map_search_square", selectSquare);
		edit.putString("map_search_price", selectPrice);

		edit.commit();
	}

	/**
	 * 用户点击businessSpinner触发.
	 * 
	 * @Description: 选中的业务与上次保存的查询条件不同时会触发合作房源查询事件.
	 */
	private class BusinessSpinnerOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			TextView tv = (TextView) view;
			if (tv != null && tv.getText() != null) {
				String text = tv.getText().toString();

				for (String temp : businessStringArray) {
					if (temp.equals(text)) {
						// Every business string has an entry in priceMap, so the price options
						// always follow the chosen business.
						priceStringArray = priceMap.get(temp);

						priceAdapter = new ArrayAdapter<String>(
								getBaseContext(), R.layout.yf_mapspinner_item,
								priceStringArray);

						priceAdapter
								.setDropDownViewResource(R.layout.alertdialog_sel_item);

						// Setting a new adapter replaces the price spinner's options with the new
						// business's list.
						priceSpinner.setAdapter(priceAdapter);

						selectBusinessType = text;
						
						// False queries only if the pick differs from the saved filter.
						checkQueryCoditionIsChange(lat, lng,false);
					}
				}
				Log.d("businessSpinner Item Value", tv.getText() + "");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * 用户点击priceSpinner触发.
	 * 
	 * @Description: 选中的价格与上次保存的查询条件不同时会触发合作房源查询事件.
	 */
	private class PriceSpinnerOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			TextView tv = (TextView) view;

			if (tv != null && tv.getText() != null) {
				String text = tv.getText().toString();

				// The pick is accepted only if it appears in the price options currently loaded
				// for the business.
				for (String temp : priceStringArray) {
					if (temp.equals(text)) {
						selectPrice = text;
						
						// Runs only after a price from the current options is accepted; like the
						// other spinners, it queries only on a change.
						checkQueryCoditionIsChange(lat, lng,false);
					}
				}
				Log.d("priceSpinner Item Value", tv.getText() + "");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class SquareSpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			TextView tv = (TextView) view;

			if (tv != null && tv.getText() != null) {
				String text = tv.getText().toString();

				// The same accept-then-compare flow as price, against the fixed area list.
				for (String temp : squareStringArray) {
					if (temp.equals(text)) {
						selectSquare = text;
						
						checkQueryCoditionIsChange(lat, lng,false);
					}
				}
				Log.d("squareSpinner Item Value", tv.getText() + "");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The map view gets the activity's pause and resume calls so it follows the activity
		// lifecycle.
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBaiduMap.setMyLocationEnabled(false);
		// The map view is destroyed after the location layer is turned off and then dropped from
		// the field.
		mMapView.onDestroy();
		mMapView = null;
		// 退出时销毁定位
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
			mLocClient = null;
		}
		// Frees the bitmaps the loader cached for this screen.
		loader.releaseBitmapCache();
	}

	/**
	 * @param lat 查询纬度
	 * @param lng 查询经度
	 * @param isChange 为true时即使查询条件未改变也执行查询
	 * @title 判断查询条件是否改变.
	 * @Description:
	 * <p>
	 * 查询条件<br>
	 * < 1 > 业务类型<br>
	 * < 2 > 价格区间<br>
	 * < 3 > 面积区间<br>
	 * </p>
	 * 以上任意一项改变都应该执行查询事件.
	 */
	private void checkQueryCoditionIsChange(double lat ,double lng,boolean isChange) {

		// Saved values must be read before syncQueryCodition overwrites them, or the comparison
		// would always find no change.
		getPublicQueryCodition();
		
		boolean flag = false;
		// Any one of the three differing triggers a query, e.g. saved "住宅" against a new pick of
		// "商铺".
		if (!real_business.equals(selectBusinessType)) {
			flag = true;
		}
		if (!real_price.equals(selectPrice)) {
			flag = true;
		}
		if (!real_square.equals(selectSquare)) {
			flag = true;
		}
		// Saving happens before the query starts, whether or not one runs.
		syncQueryCodition();
		if(flag){
			// The early return stops the forced branch from starting a second query.
			new QueryNearCooperation(this,lat,lng).executeProxy();
			return;
		}
		if(isChange){
			new QueryNearCooperation(this,lat,lng).executeProxy();
		}
	}

	/**
	 * 读取上次保存的查询条件.
	 */
	private void getPublicQueryCodition() {
		
		prefs = getSharedPreferences(
				"yf_public_info", Context.MODE_PRIVATE);

		// Falling back to the current picks means a missing saved value counts as unchanged.
		real_business = prefs.getString("map_search_business",
				selectBusinessType);

		real_square = prefs.getString("map_search_square", selectSquare);

		real_price = prefs.getString("map_search_price", selectPrice);
	}

	/**
	 * Centre coordinates are fixed when the task is built, but the filter and city fields are read
	 * only when the background work runs.
	 */
	private class QueryNearCooperation extends MyHttpTask<Object> {

		private double queryLat;
		private double queryLng;

		public QueryNearCooperation(Context context,double lat , double lng) {
			super(context);
			
			queryLat = lat;
			queryLng = lng;
		}

		@Override
		protected Object doInBackground(Object... params) {
			HashMap<String, String> requestData = new HashMap<String, String>();
			requestData.put("userId", userId);
			// Null filter or city values are sent as empty strings.
			requestData.put("businessType", selectBusinessType == null ? ""
					: selectBusinessType);
			requestData.put("city", userCity == null ? "" : userCity);
			requestData.put("price", selectPrice == null ? "" : selectPrice);
			requestData.put("square", selectSquare == null ? "" : selectSquare);
			requestData.put("lng", String.valueOf(queryLng));
			requestData.put("lat", String.valueOf(queryLat));
			// Sent as a fixed string with every query.
			requestData.put("distance", "0.20");
			MapEngine me = new MapEngineImpl();
			try {
				// Failures are only printed; the list is still taken from the engine afterwards.
				me.queryCooperation(requestData, MapSearchActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Replaces list from the background thread; onPostExecute then draws it.
			list = me.getCooperations();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Closes the progress dialog before redrawing the markers.
			PromptManager.closeProgressDialog();
			mapShowInfomations();
			super.onPostExecute(result);
		}
	}

	public void back(View v) {
		// Goes through the overridden finish, so the activity also leaves the application's list.
		finish();
	}

	@Override
	public void finish() {
		// Undoes the addActivity call made in initView.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

	static {
		// With no business chosen, the price list offers only the all-prices entry and a prompt
		// entry.
		priceMap.put("全部业务", new String[] { "全部价格", "请先选择业务", });
		priceMap.put("住宅", new String[] { "全部价格", "60万以下", "60-80万", "80-100万",
				"100-150万", "150-200万", "200-300万", "300-500万", "500-1000万",
				"1000万以上 ", "600元以下", "600-1100元", "1100-1800元", "1800-2600元",
				"2600-3500元", "3500-9000元", "9000元以上" });
		priceMap.put("商铺", new String[] { "全部价格", "60万以下", "60-80万", "80-100万",
				"100-150万", "150-200万", "200-300万", "300-500万", "500-1000万",
				"1000万以上 ", "600元以下", "600-1100元", "1100-1800元", "1800-2600元",
				"2600-3500元", "3500-9000元", "9000元以上", "2元以下", "2-4元", "4-6元",
				"6-10元", "10元以上" });
		priceMap.put("写字楼", new String[] { "全部价格", "60万以下", "60-80万", "80-100万",
				"100-150万", "150-200万", "200-300万", "300-500万", "500-1000万",
				"1000万以上 ", "600元以下", "600-1100元", "1100-1800元", "1800-2600元",
				"2600-3500元", "3500-9000元", "9000元以上", "2元以下", "2-4元", "4-6元",
				"6-10元", "10元以上" });
		priceMap.put("其他", new String[] { "全部价格", "60万以下", "60-80万", "80-100万",
				"100-150万", "150-200万", "200-300万", "300-500万", "500-1000万",
				"1000万以上 ", "600元以下", "600-1100元", "1100-1800元", "1800-2600元",
				"2600-3500元", "3500-9000元", "9000元以上", "2元以下", "2-4元", "4-6元",
				"6-10元", "10元以上" });
		// Each entry is {longitude, latitude}; createPublicInfo reads it in that order for guests.
		cityZuoBiao.put("北京", new double[] { 116.40449, 39.916217 });
		cityZuoBiao.put("上海", new double[] { 121.48789948569, 31.249161710015 });
		cityZuoBiao.put("广州", new double[] { 113.30764967515, 23.120049102076 });
		cityZuoBiao.put("深圳", new double[] { 114.02597365732, 22.546053546205 });
		cityZuoBiao.put("天津", new double[] { 117.21081309155, 39.14392990331 });
		cityZuoBiao.put("成都", new double[] { 104.0679234633, 30.67994284542 });
		cityZuoBiao.put("武汉", new double[] { 114.31620010268, 30.581084126921 });
		cityZuoBiao.put("杭州", new double[] { 120.21937541572, 30.259244461536 });
		cityZuoBiao.put("南京", new double[] { 118.77807440803, 32.057235501806 });
		cityZuoBiao.put("重庆", new double[] { 106.53063501341, 29.544606108886 });
		cityZuoBiao.put("大连", new double[] { 121.59347778144, 38.948709938304 });
		cityZuoBiao.put("长沙", new double[] { 112.97935278765, 28.213478230853 });
		cityZuoBiao.put("福州", new double[] { 119.33022110713, 26.047125496573 });
		cityZuoBiao.put("厦门", new double[] { 118.10388604566, 24.489230612469 });
		cityZuoBiao.put("邯郸", new double[] { 114.48269393234, 36.609307928471 });
		cityZuoBiao.put("南充", new double[] { 106.10555398379, 30.800965168237 });
		cityZuoBiao.put("苏州", new double[] { 120.61990711549, 31.317987367952 });
		cityZuoBiao.put("青岛", new double[] { 120.38442818368, 36.105214901274 });
		cityZuoBiao.put("济南", new double[] { 117.02496706629, 36.682784727161 });
		cityZuoBiao.put("秦皇岛", new double[] { 119.60436761612, 39.945461565898 });
		cityZuoBiao.put("无锡", new double[] { 120.30545590054, 31.570037451923 });
		cityZuoBiao.put("郑州", new double[] { 113.64964384986, 34.756610064140 });
		cityZuoBiao.put("洛阳", new double[] { 112.44752476895, 34.657367817651 }); // 洛阳
		cityZuoBiao.put("沈阳", new double[] { 123.43279092161, 41.808644783516 }); // 沈阳
		cityZuoBiao.put("长春", new double[] { 125.31364242720, 43.898337607098 }); // 长春
		cityZuoBiao.put("石家庄", new double[] { 114.52208184421, 38.048958314615 }); // 石家庄
		cityZuoBiao.put("襄阳", new double[] { 112.25009284837, 32.229168591538 }); // 襄阳
		cityZuoBiao.put("柳州", new double[] { 109.42240181015, 24.329053352467 }); // 柳州
		cityZuoBiao.put("保定", new double[] { 115.49481016908, 38.886564548027 }); // 保定
		cityZuoBiao.put("德州", new double[] { 116.32816136356, 37.460825926305 }); // 德州
		cityZuoBiao.put("大庆", new double[] { 125.02183973021, 46.596709020008 }); // 大庆
		cityZuoBiao.put("银川", new double[] { 106.20647860784, 38.502621011876 }); // 银川
		cityZuoBiao.put("唐山", new double[] { 118.18345059773, 39.650530922537 }); // 唐山
		cityZuoBiao.put("昆明", new double[] { 102.71460113878, 25.049153100453 }); // 昆明
		cityZuoBiao.put("盐城", new double[] { 120.14887181794, 33.379861877121 }); // 盐城
		cityZuoBiao.put("潍坊", new double[] { 119.14263382297, 36.716114873051 }); // 潍坊
		cityZuoBiao.put("泉州", new double[] { 118.60036234323, 24.901652383991 }); // 泉州
		cityZuoBiao.put("漳州", new double[] { 117.67620467895, 24.517064779808 }); // 漳州
	}

	

}
