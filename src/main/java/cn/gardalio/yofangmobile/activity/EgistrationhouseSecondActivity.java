/*
 * Second step of registering a house listing. It takes the fields passed from the first page,
 * collects a title, description, contact name and mobile number, and lets the user turn on
 * publishing to the site. On submit it uploads every local image in imageList, with each upload
 * running as its own task, and saves the listing once the last upload reports back. It shares
 * static state with EgistrationhouseActivity: imageList, imageBeanList, uploadNum, existImageNum
 * and the live instance that supplies the first page's choices. The counters must be reset, and
 * imageBeanList trimmed, before any upload starts, because the completion check depends on them.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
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
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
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

/**
 * Acts as its own click listener for the switch, the upload-picture row and the submit button.
 */
public class EgistrationhouseSecondActivity extends Activity implements
		View.OnClickListener {

	public static final String TAG = "[EgistrationhouseSecondActivity]-->";
	public static EgistrationhouseSecondActivity instance;
	private FrameLayout switchFl;// 开关
	private ImageView switchCloseIv;// 关开关
	private ImageView switchOpenIv;// 开关开
	private LinearLayout uploadPicLl;// 上传图片
	private Button submitBtn;// 提交保存
	private EditText mobileEt;
	private EditText nameEt;
	private EditText titleEt;
	private EditText descriptionEt;
	private SharedPreferences sp;
	private MemberSale memberSale;
	/**
	 * Read from preferences once in initData, with -1 when absent; only 2, 3 and 4 allow
	 * publishing to the site.
	 */
	private int authStatusFlag;// 认证状态
	private TextView imgSizeTv;// 选择的图片数量
	/**
	 * Publish switch state, off by default; sent as the "publishGardalio" field and kept in step
	 * with the open/closed switch images.
	 */
	private boolean toGardalioKe = false;

	/**
	 * These defaults are replaced in initData by getStringExtra, which yields null for any extra
	 * the caller did not put.
	 */
	private String xiaoqu = "";
	private String xiaoquId = "";
	private String price = "";
	private String square = "";
	private String loucen = "";
	private String totalLoucen = "";
	private String buildingnumber = "";
	private String unitnumber = "";
	private String floornumber = "";
	private String roomnumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("PublishCooperationActivity", "初始化..");
		setContentView(R.layout.yf_egistrationhouse_second_publish);
		MainApplication.getInstance().addActivity(this);
		// Keeps the soft keyboard hidden when the page first opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Data is read before views are bound, and listeners are attached last because setListener
		// dereferences the views found in initView.
		initData();
		initView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the switch images from toGardalioKe when the page becomes visible again.
		if (toGardalioKe) {
			toGardalioKe = true;
			switchOpenIv.setVisibility(View.VISIBLE);
			switchCloseIv.setVisibility(View.GONE);
		} else {
			toGardalioKe = false;
			switchOpenIv.setVisibility(View.GONE);
			switchCloseIv.setVisibility(View.VISIBLE);
		}
		// 更新已经选择图片的数量
		imgSizeTv.setText(EgistrationhouseActivity.imageList.size() + "");
	}

	private void initData() {
		sp = getSharedPreferences("yf_userinfo_preferences", MODE_PRIVATE);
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

	private void initView() {
		titleEt = (EditText) findViewById(R.id.yf_egistrationhouse_title_et);
		// Length caps are 15 for the title, 50 for the description, 6 for the name and 15 for the
		// mobile number; longer typed or pasted text is cut off.
		titleEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		descriptionEt = (EditText) findViewById(R.id.yf_egistrationhouse_description_et);
		descriptionEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		nameEt = (EditText) findViewById(R.id.yf_egistrationhouse_name_et);
		nameEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		mobileEt = (EditText) findViewById(R.id.yf_egistrationhouse_mobile_et);
		mobileEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		switchFl = (FrameLayout) findViewById(R.id.yf_egistrationhouse_switch_fl);
		switchOpenIv = (ImageView) findViewById(R.id.yf_switch_open_notification_iv);// 开关打开
		switchCloseIv = (ImageView) findViewById(R.id.yf_switch_close_notification_iv);// 开关关闭
		uploadPicLl = (LinearLayout) findViewById(R.id.yf_egistrationhouse_uploadpic_ll);
		submitBtn = (Button) findViewById(R.id.yf_egistrationhouse_submit_btn);
		imgSizeTv = (TextView) findViewById(R.id.yf_image_size_tv);
		// 初始化默认值
		titleEt.setText("");
		descriptionEt.setText("");
		nameEt.setText("");
		mobileEt.setText("");
	}

	private void setListener() {
		uploadPicLl.setOnClickListener(this);
		switchFl.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The switch only flips the flag and the images here; the authentication check happens at
		// submit time.
		case R.id.yf_egistrationhouse_switch_fl:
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
		case R.id.yf_egistrationhouse_uploadpic_ll:
			// 跳转界面，上传图片
			Intent intent = new Intent(this, EgistrationhouseImageActivity.class);
			startActivity(intent);
			break;
		case R.id.yf_egistrationhouse_submit_btn:
			// 提交图片信息和当前页面的基本数据
			updateEgistrationHouse();
			break;
		default:
			break;
		}
	}

	/**
	 * 更新房源
	 */
	private void updateEgistrationHouse() {
		// Checks run in order: title, name, then mobile format. The first failure shows a dialog
		// and returns before the progress dialog appears. The description may be empty.
		if (StringUtils.isEmpty(titleEt.getText().toString().trim())) {
			PromptManager.showErrorDialog(this, "标题不能为空，请填写", false);
			return;
		}
		if (StringUtils.isEmpty(nameEt.getText().toString().trim())) {
			PromptManager.showErrorDialog(this, "姓名不能为空，请填写", false);
			return;
		}
		if (!RegexUtils.checkMobile(mobileEt.getText().toString().trim())) {
			PromptManager.showErrorDialog(this, "请输入正确的手机号", false);
			return;
		}
		if (toGardalioKe) {
			// 只有认证状态为 2、3、4 才能发布到有房网
			if (authStatusFlag != 2 && authStatusFlag != 3
					&& authStatusFlag != 4) {
				PromptManager
						.showErrorDialog(
								this,
								"您还没有进行合作经纪人认证,无法将房源直接发布到有房网.",
								false);
				switchOpenIv.setVisibility(View.GONE);
				switchCloseIv.setVisibility(View.VISIBLE);
				toGardalioKe = false;
				return;
			}
		}
		// This progress dialog is closed only in the save task's onPostExecute.
		PromptManager.showProgressDialog(this);
		// 开始上传任务
		// 先上传这些图片
		EgistrationhouseActivity.uploadNum = 0;
		EgistrationhouseActivity.existImageNum = 0;
		for (String path : EgistrationhouseActivity.imageList) {
			if (StringUtils.isNotEmpty(path) && path.startsWith("http:")) {
				EgistrationhouseActivity.existImageNum++;
			}
		}
		// Keeps only the first existImageNum beans and drops beans added by an earlier submit's
		// uploads, so a retry does not list them twice. With 3 beans and existImageNum 1, two are
		// removed.
		while (EgistrationhouseActivity.imageBeanList.size() > EgistrationhouseActivity.existImageNum) {
			EgistrationhouseActivity.imageBeanList.remove(EgistrationhouseActivity.imageBeanList.size() - 1);
		}
		// Stays true only when no entry needs uploading. Any empty or non-"http:" path, empty
		// strings included, clears it and starts an upload.
		boolean deleteFlag = true;
		for (final String filePath : EgistrationhouseActivity.imageList) {
			if (StringUtils.isEmpty(filePath)
					|| !filePath.startsWith("http:")) {
				deleteFlag = false;
				// Upload tasks can finish in any order. Each reports through noticeUploadState
				// from onPostExecute.
				new MyHttpTask<Object>(this) {
					private ImageEngineImpl imageEngineImpl;
					private String errorMessage;
					private int errorCode;
					private CooperationImage cooperationImage;

					@Override
					protected Object doInBackground(Object... params) {
						imageEngineImpl = new ImageEngineImpl();
						Map<String, String> requestDataMap = new HashMap<String, String>();
						requestDataMap
								.put("version",
										CommonUtils.getAppVersion(EgistrationhouseSecondActivity.this));
						requestDataMap
								.put("device", "1");
						imageEngineImpl
								.egistrationHousePostUpload(
										EgistrationhouseSecondActivity.this,
										requestDataMap, filePath);
						errorCode = imageEngineImpl.getErrorCode();
						errorMessage = imageEngineImpl.getErrorMessage();
						cooperationImage = imageEngineImpl
								.getCooperationImage();
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						// An errorCode of 1 is success. A success that returns no image is treated
						// as a failure. The counter is bumped in every case, so the save still
						// runs, and failed images are simply left out of the images JSON.
						if (errorCode == 1) {
							if (cooperationImage != null) {
								noticeUploadState(filePath, cooperationImage,
										true);
							} else {
								noticeUploadState(filePath, cooperationImage,
										false);
							}
						} else {
							// 上传失败，记录失败
							Log.d(TAG, "图片上传失败:" + errorMessage);
							noticeUploadState(filePath, cooperationImage, false);
						}
					}
				}.executeProxy();
			}
		}
		// 没有需要上传的新图片时直接提交
		if (deleteFlag) {
			requestEgistrationhouseUpdate();
		}
	}

	/**
	 * 记录图片上传结果
	 */
	private void noticeUploadState(String filePath,
			CooperationImage cooperationImage, boolean uploadFlag) {
		// uploadNum counts finished uploads, whether they succeeded or failed. The save fires when
		// it reaches imageList.size() minus existImageNum. With 3 entries and 1 remote, the second
		// completion triggers it.
		EgistrationhouseActivity.uploadNum++;
		if (uploadFlag) {
			// 表示图片上传成功
			EgistrationhouseActivity.imageBeanList.add(cooperationImage);
		}
		// 检查上传状态
		if (EgistrationhouseActivity.uploadNum == EgistrationhouseActivity.imageList
				.size()-EgistrationhouseActivity.existImageNum) {
			// 所有图片上传完成
			requestEgistrationhouseUpdate();

		} else {
			Log.d(TAG, "图片上传成功:" + filePath);
		}
	}

	/**
	 * 房源更新
	 */
	private void requestEgistrationhouseUpdate() {
		new MyHttpTask<Object>(this) {
			private OwnerhouseEngineImpl ownerhouseEngineImpl;
			private String errorMessage;
			private int errorCode;
			private CustomBaseDialog dialog;

			@Override
			protected Object doInBackground(Object... objs) {
				// Serialises the remote beans kept by the trim plus every bean uploaded
				// successfully in this submit.
				String imageJson = JSON
						.toJSONString(EgistrationhouseActivity.imageBeanList);
				ownerhouseEngineImpl = new OwnerhouseEngineImpl();
				Map<String, String> requestDataMap = new HashMap<String, String>();
				// Most listing fields come from EgistrationhouseActivity.instance, so the first
				// page must still exist while this task runs.
				requestDataMap.put("city",
						EgistrationhouseActivity.instance.getCity());// 城市
				requestDataMap.put("district",
						EgistrationhouseActivity.instance.getDistrict());// 行政区
				requestDataMap.put("hotArea",
						EgistrationhouseActivity.instance.getHotArea());// 商圈
				// Looks up the selected house type key in the getHouseTypes map and sends the
				// mapped value; a key missing from the map sends null.
				requestDataMap
						.put("houseType",
								EgistrationhouseActivity.getHouseTypes()
										.get(EgistrationhouseActivity.instance
												.getHouseType()));// 楼盘类型
				requestDataMap.put("decoration",
						EgistrationhouseActivity.instance.getDecoration());// 装修情况
				// Removes the character 年 from the year text so only the number is sent.
				requestDataMap.put("eraInt",
						EgistrationhouseActivity.instance.getYears().replaceAll("年", ""));// 建筑年代
				// Orientation is sent only when it is set and is not the "请选择" placeholder.
				if (StringUtils
						.isNotEmpty(EgistrationhouseActivity.instance.getOrientation())
						&& !StringUtils
								.equals("请选择",
										EgistrationhouseActivity.instance
												.getOrientation())) {
					requestDataMap.put("chaoxiang",
							EgistrationhouseActivity.instance.getOrientation());// 朝向
				}
				// Tags are sent as a JSON array, and only when at least one is chosen.
				if (EgistrationhouseActivity.instance.tabsTempList != null
						&& EgistrationhouseActivity.instance.tabsTempList
								.size() > 0) {
					requestDataMap.put("tags",
							JSON.toJSONString(EgistrationhouseActivity.instance.tabsTempList));// 标签
				}
				// Price, area, floors and unit numbers are the intent extras read in initData.
				requestDataMap.put("price", price);// 价格
				requestDataMap.put("square", square);// 面积
				requestDataMap.put("rooms",
						EgistrationhouseActivity.instance.getRooms());// 几室
				requestDataMap.put("lobby",
						EgistrationhouseActivity.instance.getLobby());// 几厅
				requestDataMap.put("toilet",
						EgistrationhouseActivity.instance.getToilet());// 几卫
				requestDataMap.put("loucen", loucen);// 楼层
				requestDataMap.put("totalLoucen", totalLoucen);// 总楼层
				requestDataMap.put("buildingNumber", buildingnumber);// 栋座
				requestDataMap.put("unitNumber", unitnumber);// 单元
				requestDataMap.put("floorNumber", floornumber);// 层数
				requestDataMap.put("roomNumber", roomnumber);
				requestDataMap.put("userId", MainApplication.getInstance()
						.getUserName());// userId
				requestDataMap.put("title", titleEt.getText().toString()
						.trim());// 标题
				requestDataMap.put("description", descriptionEt.getText()
						.toString().trim());// 描述
				requestDataMap.put("contact", nameEt.getText().toString()
						.trim());// 联系人
				requestDataMap.put("mobile", mobileEt.getText().toString()
						.trim());// 手机号
				// Sent as the strings "true" or "false".
				requestDataMap.put("publishGardalio", toGardalioKe ? "true"
						: "false");// Gardalio
				requestDataMap.put("images", imageJson);// 图片
				requestDataMap.put("xiaoqu", xiaoqu);// 小区
				requestDataMap.put("xiaoquId", xiaoquId);// 小区id
				requestDataMap.put("buildType",
						EgistrationhouseActivity.instance.getBuildType());// 建筑类型
				requestDataMap.put("device", "1");// 设备类型
				requestDataMap.put("version",
						CommonUtils.getAppVersion(EgistrationhouseSecondActivity.this));// 版本号
				// Runs in the background; the result is then read back from the engine's errorCode
				// and errorMessage.
				ownerhouseEngineImpl.save(requestDataMap,
						EgistrationhouseSecondActivity.this);
				errorCode = ownerhouseEngineImpl.getErrorCode();
				errorMessage = ownerhouseEngineImpl.getErrorMessage();
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Closed before branching, so the progress dialog is dismissed on both success and
				// failure.
				PromptManager.closeProgressDialog();
				if (errorCode == 1) {
					// Starts a separate task that clears the temporary image folder, and sets
					// RESULT_TO_SECOND_FLAG as this activity's result straight away.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 异步删除
							new MyHttpTask<Object>(
									EgistrationhouseSecondActivity.this) {

								@Override
								protected Object doInBackground(Object... objs) {
									EgistrationhouseActivity.instance.fileUtils
											.delAllFile(ConstantsValues.COOPERATION_IMAGE_TEMP_PATH);
									return null;
								}
							}.execute();
							setResult(EgistrationhouseActivity.RESULT_TO_SECOND_FLAG);
						}
					});
					// The dialog cannot be cancelled, so the user must choose a button. Both
					// buttons set the same result and finish; "查看" also opens MyhousingActivity
					// first.
					dialog = new CustomBaseDialog(
							EgistrationhouseSecondActivity.this);
					dialog.setTitle("有房宝");
					dialog.setMessage("房源登记成功,点击查看可进入我的房源进行浏览.");
					dialog.setCancelable(false);
					dialog.setPositiveButton("查看",
							new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// 跳转到我的房源
									Intent intent = new Intent(
											EgistrationhouseSecondActivity.this,
											MyhousingActivity.class);
									startActivity(intent);
									setResult(EgistrationhouseActivity.RESULT_TO_SECOND_FLAG);
									finish();
								}
							});
					dialog.setNegativeButton("取消",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									setResult(EgistrationhouseActivity.RESULT_TO_SECOND_FLAG);
									finish();
								}
							});
				} else {
					// 提交失败
					PromptManager.showToast(
							EgistrationhouseSecondActivity.this, errorMessage);
				}
			}
		}.executeProxy();
	}

	/**
	 * 返回
	 */
	public void back(View view) {
		// Goes through the finish override below, so the activity is also removed from the
		// application's list.
		finish();
	}

	@Override
	public void finish() {
		// Undoes the addActivity call made in onCreate before the normal finish runs.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
