/*
 * Builds the work tab: it inflates the layout, finds the entry rows, hides some rows by city or
 * build type, and sends each tap to its screen. Login-gated rows open their screen at once when
 * the user is logged in. Otherwise they start the login screen with a request code, and
 * onActivityResult maps that code back to the same screen after a successful login. The city must
 * be read before the rows are set up, and the rows must be found before listeners are attached.
 */
package cn.gardalio.yofangmobile.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.CooperationActivity;
import cn.gardalio.yofangmobile.activity.HouseListActivity;
import cn.gardalio.yofangmobile.activity.LoginActivity;
import cn.gardalio.yofangmobile.activity.MyAppointmentListActivity;
import cn.gardalio.yofangmobile.activity.MyCooperationListActivity;
import cn.gardalio.yofangmobile.activity.MyLookHouseActivity;
import cn.gardalio.yofangmobile.activity.MyhousingActivity;
import cn.gardalio.yofangmobile.activity.ProjectCollectionActivity;
import cn.gardalio.yofangmobile.activity.ProjectElectronicActivity;
import cn.gardalio.yofangmobile.activity.ProjectLouPanDicActivity;
import cn.gardalio.yofangmobile.activity.ProjectUsersaleActivity;
import cn.gardalio.yofangmobile.activity.TestActivity;
import cn.gardalio.yofangmobile.utils.CommonUtils;

/**
 * 工作组件
 */
public class WorkTabFragment extends BaseTabFragment implements View.OnClickListener {
	private LinearLayout webresource;// 楼盘网络资源
	private LinearLayout cooperation;// 我要合作
	private LinearLayout dictionary;// 楼盘字典
	private LinearLayout customer;// 我的预约列表

	/**
	 * Declared public but not read anywhere in this class.
	 */
	public static final int WEBRESOURCE = 10000;

	private LinearLayout subscribe;// 我的订阅入口
	private LinearLayout collection;// 我的收藏入口
	/**
	 * 我的申请看房入口
	 */
	private LinearLayout myApplyLookHouseLl;

	/**
	 * 我的合作入口
	 */
	private LinearLayout mycooperation;
	/**
	 * 未登录时跳转登录页的请求码,登录返回后据此进入对应页面
	 */
	public static final int REQUEST_COLLECTION_FLAG = 200;
	/**
	 * Each code is tied to one login-gated row, and onActivityResult uses it to reopen the tapped
	 * screen, so all six values must stay distinct.
	 */
	public static final int REQUEST_SUBSCRIBE_FLAG = 201;
	public static final int REQUEST_MYCOOPERATION_FLAG = 202;
	public static final int REQUEST_CUSTOMER_FLAG = 203;
	public static final int REQUEST_MYLOOKHOUSE_FLAG = 204;
	private static final int REQUEST_MYHOUSING_FLAG = 205;

	/**
	 * 我的房源入口
	 */
	private LinearLayout myhousing;

	/**
	 * 测试活动
	 */
	private LinearLayout test;

	/**
	 * Set once by getLoginCity during onActivityCreated and read only by initView.
	 */
	private String city; // 当前城市

	public WorkTabFragment() {
		super();
	}

	public WorkTabFragment(int index, Activity ctx) {
		super(index, ctx);
	}

	public WorkTabFragment(int index, Activity ctx, Handler mHandler) {
		super(index, ctx, mHandler);
	}

	/**
	 * Only inflates the layout; the rows are looked up later in onActivityCreated through
	 * getView().
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.yf_work_tab_fragment, container, false);
		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The order matters: initView reads city to decide whether the dictionary row is visible,
		// and setListener dereferences the fields that initView fills, so swapping the calls would
		// throw a NullPointerException.
		super.onActivityCreated(savedInstanceState);
		getLoginCity();
		initView(getView());
		setListener();
	}

	private void getLoginCity() {
		// Needs getActivity() to be non-null, which holds here because it is called from
		// onActivityCreated.
		city = CommonUtils.appCity(getActivity().getBaseContext());
	}

	private void initView(View view) {
		webresource = (LinearLayout) view.findViewById(R.id.yf_project_tab_webresource);
		cooperation = (LinearLayout) view.findViewById(R.id.yf_project_tab_cooperation);
		dictionary = (LinearLayout) view.findViewById(R.id.yf_project_tab_dictionary);
		customer = (LinearLayout) view.findViewById(R.id.yf_project_tab_customer);

		// The literal is the receiver of equals, so a null city is safe and counts as a mismatch.
		// The dictionary row then stays visible only when the city matches one of the two names.
		if (!"北京".equals(city) && !"重庆".equals(city)) {
			dictionary.setVisibility(View.GONE);
		}

		mycooperation = (LinearLayout) view.findViewById(R.id.yf_project_tab_mycooperation);
		myhousing = (LinearLayout) view.findViewById(R.id.yf_project_tab_myhousing);
		subscribe = (LinearLayout) view.findViewById(R.id.yf_project_tab_subscribe);
		collection = (LinearLayout) view.findViewById(R.id.yf_project_tab_collection);
		myApplyLookHouseLl = (LinearLayout) view.findViewById(R.id.yf_project_tab_myapplylookhouse);
		test = (LinearLayout) view.findViewById(R.id.yf_project_tab_test);

		// Visibility is set in both branches, so the result does not depend on the layout's
		// default for this row.
		if (CommonUtils.isTestVersion()) {
			test.setVisibility(View.VISIBLE);
		} else {
			test.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		webresource.setOnClickListener(this);
		// The cooperation row has its own listener, so the switch in onClick has no case for its
		// id.
		cooperation.setOnClickListener(new CooperationClickListener());
		dictionary.setOnClickListener(this);
		customer.setOnClickListener(this);
		mycooperation.setOnClickListener(this);
		subscribe.setOnClickListener(this);
		collection.setOnClickListener(this);
		test.setOnClickListener(this);
		myhousing.setOnClickListener(this);
		myApplyLookHouseLl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; an id that matches no case does nothing. The gated
		// cases check GlobalParameters.IS_LOGIN at tap time rather than caching it.
		switch (v.getId()) {
		case R.id.yf_project_tab_webresource:// 楼盘网络资源
			Intent intent = new Intent(getActivity(), ProjectUsersaleActivity.class);
			startActivity(intent);
			break;
		case R.id.yf_project_tab_electronic:// 电子合同
			Intent electronicIntent = new Intent(getActivity(), ProjectElectronicActivity.class);
			startActivity(electronicIntent);
			break;
		case R.id.yf_project_tab_dictionary:// 楼盘字典
			Intent dicIntent = new Intent(getActivity(), ProjectLouPanDicActivity.class);
			startActivity(dicIntent);
			break;
		case R.id.yf_project_tab_customer:// 我的预约列表
			// Logged in: the screen opens directly. Logged out: login starts for a result with
			// REQUEST_CUSTOMER_FLAG, and onActivityResult finishes the trip. The next five gated
			// cases repeat this with their own codes.
			if (GlobalParameters.IS_LOGIN) {
				Intent myappointintent = new Intent(getActivity(), MyAppointmentListActivity.class);
				startActivity(myappointintent);
			} else {
				Intent loginintent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(loginintent, REQUEST_CUSTOMER_FLAG);
			}
			break;
		case R.id.yf_project_tab_myhousing:// 我的房源列表
			if (GlobalParameters.IS_LOGIN) {
				Intent myhousingintent = new Intent(getActivity(), MyhousingActivity.class);
				startActivity(myhousingintent);
			} else {
				Intent loginintent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(loginintent, REQUEST_MYHOUSING_FLAG);
			}
			break;
		case R.id.yf_project_tab_myapplylookhouse:// 我的申请看房列表
			if (GlobalParameters.IS_LOGIN) {
				Intent myapplylooohouseintent = new Intent(getActivity(), MyLookHouseActivity.class);
				startActivity(myapplylooohouseintent);
			} else {
				Intent loginintent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(loginintent, REQUEST_MYLOOKHOUSE_FLAG);
			}
			break;
		case R.id.yf_project_tab_mycooperation:// 我的合作列表
			if (GlobalParameters.IS_LOGIN) {
				Intent mycooperationintent = new Intent(getActivity(), MyCooperationListActivity.class);
				startActivity(mycooperationintent);
			} else {
				Intent loginintent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(loginintent, REQUEST_MYCOOPERATION_FLAG);
			}
			break;
		case R.id.yf_project_tab_subscribe:// 我的订阅列表
			if (GlobalParameters.IS_LOGIN) {
				Intent subscribeintent = new Intent(getActivity(), HouseListActivity.class);
				startActivity(subscribeintent);
			} else {
				Intent loginintent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(loginintent, REQUEST_SUBSCRIBE_FLAG);
			}
			break;
		case R.id.yf_project_tab_collection:// 我的收藏列表
			if (GlobalParameters.IS_LOGIN) {
				Intent collectionintent = new Intent(getActivity(), ProjectCollectionActivity.class);
				startActivity(collectionintent);
			} else {
				Intent loginintent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(loginintent, REQUEST_COLLECTION_FLAG);
			}
			break;
		// The test row can only be tapped in a test version, because initView hides it otherwise.
		case R.id.yf_project_tab_test:
			Intent testIntent = new Intent(getActivity(), TestActivity.class);
			startActivity(testIntent);
			break;
		}
	}

	/**
	 * Builds its intent from the application context instead of the activity, but still launches
	 * it through the fragment's startActivity.
	 */
	private class CooperationClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity().getApplicationContext(), CooperationActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Returns the dictionary row found in initView, which is null until onActivityCreated has run.
	 */
	public final LinearLayout getDictionary() {
		return dictionary;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 登录页返回 200 表示登录成功
		if (200 == resultCode) {
			// Login state is checked again rather than trusting the result code alone. If either
			// check fails, nothing opens.
			if (GlobalParameters.IS_LOGIN) {
				// The request codes are compared in separate if statements, and since they are
				// distinct at most one matches. For example, tapping subscribe while logged out
				// starts login with 201; a return of 200 with IS_LOGIN true then opens
				// HouseListActivity. A cancelled login does not return 200, so nothing happens.
				if (REQUEST_SUBSCRIBE_FLAG == requestCode) {
					Intent subscribeintent = new Intent(getActivity(), HouseListActivity.class);
					startActivity(subscribeintent);
				}
				if (REQUEST_COLLECTION_FLAG == requestCode) {
					Intent collectionintent = new Intent(getActivity(), ProjectCollectionActivity.class);
					startActivity(collectionintent);
				}
				if (REQUEST_MYCOOPERATION_FLAG == requestCode) {
					Intent mycooperationintent = new Intent(getActivity(), MyCooperationListActivity.class);
					startActivity(mycooperationintent);
				}
				if (REQUEST_CUSTOMER_FLAG == requestCode) {
					Intent myappointment = new Intent(getActivity(), MyAppointmentListActivity.class);
					startActivity(myappointment);
				}
				if (REQUEST_MYLOOKHOUSE_FLAG == requestCode) {
					Intent myapplylooohouseintent = new Intent(getActivity(), MyLookHouseActivity.class);
					startActivity(myapplylooohouseintent);
				}
				if (REQUEST_MYHOUSING_FLAG == requestCode) {
					Intent myhousingintent = new Intent(getActivity(), MyhousingActivity.class);
					startActivity(myhousingintent);
				}
			}
		}
	}
}
