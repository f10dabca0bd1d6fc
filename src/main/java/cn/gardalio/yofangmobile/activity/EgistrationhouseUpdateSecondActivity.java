/*
 * Second step of editing an existing house listing: it shows and checks the title, description,
 * contact name and mobile, holds a publish switch, uploads any local images and then sends the
 * full modify request. Most listing fields come from the static imageList, imageBeanList and
 * instance of EgistrationhouseUpdateActivity and from intent extras, so that activity must already
 * exist. On submit, one upload task starts per local image. noticeUploadState counts the finished
 * uploads and calls requestEgistrationhouseUpdate once all have reported; when no image is local,
 * the update is sent at once. On success the temp image folder is cleared and the screen finishes
 * with a result code.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardalio.server.model.MemberSale;
import cn.gardalio.yofangmobile.ConstantsValues;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.domain.CooperationImage;
import cn.gardalio.yofangmobile.engine.ImageEngineImpl;
import cn.gardalio.yofangmobile.engine.OwnerhouseEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;
import cn.gardalio.yofangmobile.utils.RegexUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EgistrationhouseUpdateSecondActivity extends Activity implements View.OnClickListener {

	public static EgistrationhouseUpdateSecondActivity instance;
	private EditText titleEt;
	private EditText descriptionEt;
	private EditText nameEt;
	private EditText mobileEt;
	private FrameLayout switchFl;
	private ImageView switchOpenIv;
	private ImageView switchCloseIv;
	private LinearLayout uploadPicLl;
	private Button submitBtn;

	private TextView imgSizeTv;

	private MemberSale memberSale;

	private SharedPreferences sp;
	// 用户认证的状态标识
	private int authStatusFlag;

	/**
	 * Whether the listing is sent with publishGardalio true. The switch frame flips it, and it is
	 * forced off when the auth check on submit fails.
	 */
	private boolean toGardalioKe;
	public static final String TAG = "[EgistrationhouseUpdateSecondActivity]-->";

	/**
	 * Listing values passed on from the previous step as intent extras. getStringExtra returns
	 * null for any extra not supplied, which replaces these empty defaults.
	 */
	private String xiaoqu = "";
	private String xiaoquId = "";
	private String price = "";
	private String square = "";
	private String loucen = "";
	private String totalLoucen = "";

	/**
	 * Building, unit, floor and room numbers, also read from intent extras and sent unchanged in
	 * the modify request.
	 */
	private String buildingnumber = "";
	private String unitnumber = "";
	private String floornumber = "";
	private String roomnumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_egistrationhouse_update_second_publish);
		MainApplication.getInstance().addActivity(this);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// initData runs first. initView reads EgistrationhouseUpdateActivity.instance, which must
		// be non-null by then.
		initData();
		initView();
		setListener();

	}

	@Override
	protected void onResume() {
		// Refreshes the image count each time the screen comes back, for example after
		// EgistrationhouseImageUpdateActivity has changed the shared imageList.
		imgSizeTv.setText(EgistrationhouseUpdateActivity.imageList.size() + "");
		super.onResume();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		sp = this.getSharedPreferences(
				"yf_userinfo_preferences",
				Context.MODE_PRIVATE);
		// This is -1 when no auth status has been saved. Only 2, 3 and 4 allow publishing to
		// Gardalio on submit.
		authStatusFlag = sp.getInt("authStatus", -1);

		xiaoqu = getIntent().getStringExtra("xiaoqu");
		xiaoquId = getIntent().getStringExtra("xiaoquId");
		price = getIntent().getStringExtra("price");
		square = getIntent().getStringExtra("square");
		loucen = getIntent().getStringExtra("loucen");
		totalLoucen = getIntent().getStringExtra("totalLoucen");

		buildingnumber = getIntent().getStringExtra("buildingnumber");
		unitnumber = getIntent().getStringExtra("unitnumber");
		floornumber = getIntent().getStringExtra("floornumber");
		roomnumber = getIntent().getStringExtra("roomnumber");

	}

	/**
	 * 初始化view
	 */
	private void initView() {
		this.titleEt = (EditText) this
				.findViewById(R.id.yf_egistrationhouse_title_et);
		// Length limits are 15 characters for the title, 50 for the description, 6 for the name
		// and 15 for the mobile; the mobile is also checked by RegexUtils on submit.
		this.titleEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		this.descriptionEt = (EditText) this
				.findViewById(R.id.yf_egistrationhouse_description_et);
		this.descriptionEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		this.nameEt = (EditText) this
				.findViewById(R.id.yf_egistrationhouse_name_et);
		this.nameEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		this.mobileEt = (EditText) this
				.findViewById(R.id.yf_egistrationhouse_mobile_et);
		this.mobileEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		this.switchFl = (FrameLayout) this
				.findViewById(R.id.yf_egistrationhouse_switch_fl);
		this.switchOpenIv = (ImageView) this
				.findViewById(R.id.yf_switch_open_notification_iv);
		this.switchCloseIv = (ImageView) this
				.findViewById(R.id.yf_switch_close_notification_iv);
		this.uploadPicLl = (LinearLayout) this
				.findViewById(R.id.yf_egistrationhouse_uploadpic_ll);
		this.submitBtn = (Button) this
				.findViewById(R.id.yf_egistrationhouse_submit_btn);

		// Pre-fills the form from the listing being edited, which the first-step activity holds.
		titleEt.setText(EgistrationhouseUpdateActivity.instance.memberSale
				.getTitle());
		descriptionEt
				.setText(EgistrationhouseUpdateActivity.instance.memberSale
						.getDescription());
		nameEt.setText(EgistrationhouseUpdateActivity.instance.memberSale
				.getContact());
		mobileEt.setText(EgistrationhouseUpdateActivity.instance.memberSale
				.getMobile());
		// The switch starts from the listing's current publish state. toGardalioKe must always match
		// which of the two switch images is visible.
		if (EgistrationhouseUpdateActivity.instance.memberSale.isPublish()) {
			toGardalioKe = true;
			switchOpenIv.setVisibility(View.VISIBLE);
			switchCloseIv.setVisibility(View.GONE);
		} else {
			toGardalioKe = false;
			switchOpenIv.setVisibility(View.GONE);
			switchCloseIv.setVisibility(View.VISIBLE);
		}
		this.imgSizeTv = (TextView) this.findViewById(R.id.yf_image_size_tv);

	}

	/**
	 * 添加监听器
	 */
	private void setListener() {
		this.uploadPicLl.setOnClickListener(this);
		this.switchFl.setOnClickListener(this);
		this.submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击开关的监听事件
		case R.id.yf_egistrationhouse_switch_fl:
			// The image visibility and the flag change together, so the switch picture always
			// shows the value that will be sent.
			if (toGardalioKe) {
				switchOpenIv.setVisibility(View.GONE);
				switchCloseIv.setVisibility(View.VISIBLE);
				toGardalioKe = false;
			} else {
				switchOpenIv.setVisibility(View.VISIBLE);
				switchCloseIv.setVisibility(View.GONE);
				toGardalioKe = true;
			}
			break;
		// 点击上传的监听事件
		case R.id.yf_egistrationhouse_uploadpic_ll:
			// Opens the image editor; the count label is updated in onResume on return.
			Intent intent = new Intent(this, EgistrationhouseImageUpdateActivity.class);
			startActivity(intent);
			break;
		// 提交的监听事件
		case R.id.yf_egistrationhouse_submit_btn:
			updateEgistrationHouse();
			break;

		}
	}

	/**
	 * 修改房源信息
	 */
	private void updateEgistrationHouse() {
		// The checks stop at the first failure: empty title, then empty name, then a mobile
		// rejected by RegexUtils.checkMobile. The description may be empty.
		if (StringUtils.isEmpty(titleEt.getText().toString().trim())) {
			PromptManager.showErrorDialog(this, "标题不能为空，请填写", false);
		} else if (StringUtils.isEmpty(nameEt.getText().toString().trim())) {
			PromptManager.showErrorDialog(this, "姓名不能为空，请填写", false);
		} else if (!RegexUtils.checkMobile(mobileEt.getText().toString().trim())) {
			PromptManager.showErrorDialog(this, "请输入正确的手机号", false);
		} else {
			// With publishing off, submit always goes ahead. With publishing on, the auth status
			// must be 2, 3 or 4, so the default -1 from initData blocks it.
			if (!toGardalioKe || authStatusFlag == 2 || authStatusFlag == 3
					|| authStatusFlag == 4) {
				PromptManager.showProgressDialog(this);
				// 已有图片数量(已上传的图片路径以http:开头)
				EgistrationhouseUpdateActivity.existImageNum = EgistrationhouseUpdateActivity.imageBeanList
						.size();
				EgistrationhouseUpdateActivity.uploadNum = 0;
				// deleteFlag stays true only when every path starts with http:, so nothing needs
				// uploading and the update is sent directly.
				boolean deleteFlag = true;
				for (final String filePath : EgistrationhouseUpdateActivity.imageList) {
					// 本地图片需要上传
					if (StringUtils.isEmpty(filePath)
							|| (!filePath.startsWith("http:"))) {
						deleteFlag = false;
						
						// Each local path gets its own upload task. filePath is final so the task
						// can still use it after the loop moves on.
						new MyHttpTask<Object>(this) {

							private ImageEngineImpl imageEngineImpl;
							private int errorCode;
							private String errorMessage;
							private CooperationImage cooperationImage;
							
							@Override
							protected Object doInBackground(Object... params) {
								imageEngineImpl = new ImageEngineImpl();
								// 设置post上传请求的参数
								Map<String, String> requestDataMap = new HashMap<String, String>();
								// Each upload request carries the app version and device 1.
								requestDataMap.put("version",
										CommonUtils.getAppVersion(EgistrationhouseUpdateSecondActivity.this));
								requestDataMap.put("device", "1");
								imageEngineImpl.egistrationHousePostUpload(
										EgistrationhouseUpdateSecondActivity.this,
										requestDataMap, filePath);
								errorCode = imageEngineImpl.getErrorCode();
								errorMessage = imageEngineImpl.getErrorMessage();
								cooperationImage = imageEngineImpl.getCooperationImage();
								return null;
							}
							@Override
							protected void onPostExecute(Object result) {
								// errorCode 1 with a returned image counts as success. Every other
								// outcome still reports, so the upload counter always advances and
								// one failed image does not hold back the update.
								if (errorCode == 1) {
									if(cooperationImage != null){
										noticeUploadState(filePath,cooperationImage,true);
									}else{
										noticeUploadState(filePath,cooperationImage,false);
									}
								}else{
									Log.d(TAG, "图片上传失败:" + errorMessage);
									noticeUploadState(filePath,cooperationImage,false);
								}
							}
						}.executeProxy();
					}
				}
				if (deleteFlag) {
					requestEgistrationhouseUpdate();
				}
			} else {
				PromptManager.showErrorDialog(
						EgistrationhouseUpdateSecondActivity.this,
						"您还没有进行合作经纪人认证,无法将房源直接发布到有房网.", false);
				switchOpenIv.setVisibility(View.GONE);
				switchCloseIv.setVisibility(View.VISIBLE);
				toGardalioKe = false;
			}
		}
	}

	/**
	 * 是否全部上传任务结束
	 * 
	 * @param filePath
	 * @param cooperationImage
	 */
	private void noticeUploadState(String filePath,
			CooperationImage cooperationImage,boolean uploadFlag) {
		EgistrationhouseUpdateActivity.uploadNum++;
		// Only a successful upload adds a bean, so a failed image is left out of the images JSON.
		if(uploadFlag)
			EgistrationhouseUpdateActivity.imageBeanList.add(cooperationImage);
		// The update fires when the number of reports equals imageList size minus existImageNum.
		// For example, 5 paths and 3 existing beans need 2 reports, and the second report, success
		// or not, calls requestEgistrationhouseUpdate.
		if (EgistrationhouseUpdateActivity.uploadNum == EgistrationhouseUpdateActivity.imageList
				.size()
				- EgistrationhouseUpdateActivity.existImageNum) {
			requestEgistrationhouseUpdate();
		} else {
			Log.d(TAG, "图片上传成功:" + filePath);
		}
	}

	/**
	 * 修改房源
	 */
	private void requestEgistrationhouseUpdate() {

		new MyHttpTask<Object>(this){
			private OwnerhouseEngineImpl ownerhouseEngineImpl;
			private int errorCode;
			private String errorMessage;
			
			@Override
			protected Object doInBackground(Object... objs) {
				// Serialized inside the task, so it includes every bean the uploads added.
				String imageJson = JSON
						.toJSONString(EgistrationhouseUpdateActivity.imageBeanList);

				ownerhouseEngineImpl = new OwnerhouseEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("memberSaleId",
						EgistrationhouseUpdateActivity.instance
						.getMemberSaleId());
				requestDataMap.put("city",
						EgistrationhouseUpdateActivity.instance.getCity());
				requestDataMap
				.put("district",
						EgistrationhouseUpdateActivity.instance
						.getDistrict());
				requestDataMap.put("hotArea",
						EgistrationhouseUpdateActivity.instance.getHotArea());
				// Maps the displayed house type through getHouseTypes() to the value sent.
				requestDataMap
				.put("houseType",
						EgistrationhouseUpdateActivity.getHouseTypes
						().get(
								EgistrationhouseUpdateActivity.instance
								.getHouseType()));
				requestDataMap.put("decoration",
						EgistrationhouseUpdateActivity.instance
						.getDecoration());
				// The year character is removed from the years text, so only the number is sent as
				// eraInt.
				requestDataMap.put("eraInt",
						EgistrationhouseUpdateActivity.instance.getYears()
						.replaceAll("年", ""));
				// Orientation is left out when it is empty or still the placeholder choice.
				if (StringUtils
						.isNotEmpty(EgistrationhouseUpdateActivity.instance
								.getOrientation())
						&& !StringUtils
								.equals(
										"请选择",
										EgistrationhouseUpdateActivity.instance
												.getOrientation())) {
					requestDataMap
							.put("chaoxiang",
									EgistrationhouseUpdateActivity.instance
											.getOrientation());
				}
				// Tags are sent as a JSON array only when at least one is selected.
				if (EgistrationhouseUpdateActivity.instance.tabsTempList != null
						&& EgistrationhouseUpdateActivity.instance.tabsTempList
								.size() > 0)
					requestDataMap
							.put("tags",
									JSON.toJSONString(EgistrationhouseUpdateActivity.instance.tabsTempList));
				requestDataMap.put("price", price);
				requestDataMap.put("square", square);
				requestDataMap
						.put("rooms",
								EgistrationhouseUpdateActivity.instance
										.getRooms());
				requestDataMap
						.put("lobby",
								EgistrationhouseUpdateActivity.instance
										.getLobby());
				requestDataMap
						.put("toilet",
								EgistrationhouseUpdateActivity.instance
										.getToilet());
				requestDataMap.put("loucen", loucen);
				requestDataMap.put("totalLoucen", totalLoucen);
				
				requestDataMap.put("buildingNumber", buildingnumber);
				requestDataMap.put("unitNumber", unitnumber);
				requestDataMap.put("floorNumber", floornumber);
				requestDataMap.put("roomNumber", roomnumber);
				
				requestDataMap.put("userId", MainApplication.getInstance()
						.getUserName());
				requestDataMap.put("title", titleEt.getText().toString()
						.trim());
				requestDataMap.put("description", descriptionEt.getText()
						.toString().trim());
				requestDataMap.put("contact", nameEt.getText().toString()
						.trim());
				requestDataMap.put("mobile", mobileEt.getText().toString()
						.trim());
				// Sent as the text true or false, taken from the switch state.
				requestDataMap.put("publishGardalio", toGardalioKe ? "true"
						: "false");
				requestDataMap.put("images", imageJson);
				requestDataMap.put("xiaoqu", xiaoqu);
				requestDataMap.put("xiaoquId", xiaoquId);
				requestDataMap.put("buildType",
						EgistrationhouseUpdateActivity.instance
						.getBuildType());
				requestDataMap.put("device", "1");
				requestDataMap.put("version",
						CommonUtils.getAppVersion(EgistrationhouseUpdateSecondActivity.this));
				ownerhouseEngineImpl.modify(requestDataMap, EgistrationhouseUpdateSecondActivity.this);
				errorCode = ownerhouseEngineImpl.getErrorCode();
				errorMessage = ownerhouseEngineImpl.getErrorMessage();
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				// Only errorCode 1 counts as success. The temp image folder is then cleared in a
				// separate task, and the screen returns RESULT_TO_SECOND_FLAG to its caller.
				if (1 == errorCode) {
					PromptManager.showToast(
							EgistrationhouseUpdateSecondActivity.this,
							"修改成功!");
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							new MyHttpTask<Object>(EgistrationhouseUpdateSecondActivity.this){

								@Override
								protected Object doInBackground(Object... objs) {
									EgistrationhouseUpdateActivity.instance.fileUtils
									.delAllFile(ConstantsValues.COOPERATION_IMAGE_TEMP_PATH); // 清空照片存储目录
									return null;
								}
								
							}.execute();
							
							setResult(EgistrationhouseUpdateActivity.RESULT_TO_SECOND_FLAG);
							finish();
							
						}
					});
				} else {
					// 移除本次提交上传后追加的图片,下次提交时重新上传
					while (EgistrationhouseUpdateActivity.imageBeanList.size() > EgistrationhouseUpdateActivity.existImageNum) {
						EgistrationhouseUpdateActivity.imageBeanList
								.remove(EgistrationhouseUpdateActivity.imageBeanList.size() - 1);
					}
					PromptManager
					.showErrorDialog(
							EgistrationhouseUpdateSecondActivity.this,
							errorMessage,
							false);

				}
			}
		}.executeProxy();
		

	}

	 public void back(View view) {
		 finish();
	 }

	public void finish() {
		// Unregisters from MainApplication's activity list before closing; back() and the success
		// path both close through here.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
}
