/*
 * Shows the user's certification data (name, phone, ID number, head photo, ID photo) and lets them
 * submit it for review. onCreate loads the user id and image loader, binds views, then fetches the
 * current record in the background; setupView shows the status, enables or hides controls to match
 * it, and fills the fields. Edits come back through onActivityResult: photo picks are matched by
 * request code, text edits by result code. Confirm validates the fields, clears three update flags
 * and starts up to three uploads; when all three flags are true again, closeProgressDialog
 * refetches the status, stores it, refreshes MeTabFragment and finishes. Preview thumbnails are
 * collected in bmTemp and recycled in onDestroy.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.fragment.MeTabFragment;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.domain.CertifyInfo;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageThumbnailUtil;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FreeCertifyActivity extends Activity implements OnClickListener{
	public static final String TAG = "[FreeCertifyActivity]->";
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this object, so
	 * destroying an older screen never clears a newer one.
	 */
	public static FreeCertifyActivity instance;
	/* 请求码 */
	public static final int REQUEST_SETTING_FLAG = 10;
	/**
	 * onActivityResult matches these against resultCode, not requestCode, and only 11, 12 and 13
	 * are handled there; each must differ from RESULT_OK (-1) to reach its branch.
	 */
	public static final int RESULT_NAME_SETTING_FLAG = 11;
	public static final int RESULT_PHONE_SETTING_FLAG = 12;
	public static final int RESULT_IDENTITYNUM_SETTING_FLAG = 13;
	public static final int RESULT_QQ_SETTING_FLAG = 14;
	public static final int RESULT_WEIXIN_SETTING_FLAG = 15;
	public static final int RESULT_BANKNUM_SETTING_FLAG = 16;
	public static final int RESULT_YEARS_SETTING_FLAG = 17;
	/**
	 * Request codes for SelectPicActivity; they are checked only after resultCode is RESULT_OK.
	 */
	public static final int TO_SELECT_PHOTO_FOR_HEADPIC = 21;
	public static final int TO_SELECT_PHOTO_FOR_IDENTITYPIC = 22;
	/* 返回码 */
	public static final int RESULT_FREECERTIFY_FLAG = 1000;
	/* 认证情况标志位 */
	private static final int NO_CERTIFY_FLAG = 1;
	/**
	 * Compared with CertifyInfo.getAuthStatus() in setupView; status 0 is handled like
	 * NO_CERTIFY_FLAG, and -1 is never written to preferences.
	 */
	private static final int CHECKING_FLAG = 2;
	private static final int SUCCESS_CERTIFY_FLAG = 3;
	private static final int FAIL_CERTIFY_FLAG = 4;
	// 时间选择器
	private static final int SHOW_DATAPICK = 0;
	/**
	 * A handler message with what equal to SHOW_DATAPICK calls showDialog(DATE_DIALOG_ID), which
	 * onCreateDialog and onPrepareDialog answer.
	 */
	private static final int DATE_DIALOG_ID = 1;
	// 银行名称
	private static String[] banknames = { "中国工商银行", "中国农业银行", "中国建设银行", "交通银行", "中国银行", "中信银行",
		"中国光大银行", "华夏银行", "中国民生银行", "广发银行", "平安银行", "招商银行", "兴业银行", "上海浦东发展银行", "恒丰银行",
		"浙商银行", "渤海银行", "中国邮政储蓄银行", "北京银行", "浦发银行", "南京银行", "江苏银行", "天津银行" };

	//SharePre保存的登录数据
	private SharedPreferences sp;
	
	private TextView certifyStateTv;
	
	/**
	 * Made visible only for FAIL_CERTIFY_FLAG, when it shows the server's remark.
	 */
	private LinearLayout failReasonLl;
	private TextView failReasonTv;
	
	private LinearLayout selectHeadPicLl;
	private ImageView selectHeadPicIv;
	private LinearLayout inputNameLl;
	private TextView inputNameTv;
	private LinearLayout inputPhoneLl;
	private TextView inputPhoneTv;
	private LinearLayout inputIdentityNumLl;
	private TextView inputIdentityNumTv;
	private LinearLayout selectIdentityPicLl;
	private ImageView selectIdentityPicIv;
	
	/**
	 * The agreement row and confirm area are hidden only when the status is SUCCESS_CERTIFY_FLAG,
	 * so an accepted record cannot be resubmitted.
	 */
	private LinearLayout confirmParentLl;
	private LinearLayout confirmLl;
	private Button confirmBtn;
	
	private LinearLayout negotiateLl;
	private CheckBox negotiateCb;
	private TextView agreementTv;

	//取得认证信息的对象
	private CertifyInfo certifyInfo;
	
	/**
	 * Shared loader instance; it receives this screen's handler and cache folder in initData and
	 * has its tasks cancelled in onDestroy.
	 */
	private AsyncImageLruCacheLoader loader;
	/**
	 * Placeholder for both image views while the loader fetches the real pictures.
	 */
	private Bitmap defaultHeadPic;
	
	/**
	 * Read from the "id" preference, or an empty string if absent; sent with every request.
	 */
	private String userId;
	/**
	 * These three hold the values submitted on confirm; setupView fills them from the server, and
	 * settings results overwrite them.
	 */
	private String name;
	private String phone;
	private String identityNum;
	private String qq;
	private String weixin;
	private String bankCard;
	private String bankName;
	private String years;
	/**
	 * Holds either a URL from the server (starting with "http"), which confirm does not upload
	 * again, or a local file path chosen in SelectPicActivity, which it does upload.
	 */
	private String headpicPath;
	private String identitypicPath;

	/* 是否更新的标志 */
	private boolean headPicUpdateFlag = true;
	/**
	 * The three flags start true; confirm sets all false, each finished upload sets its own back
	 * to true, and closeProgressDialog acts only when all three are true.
	 */
	private boolean identityPicUpdateFlag = true;
	private boolean infoUpdateFlag = true;
	
	private int stateFlag;

	/**
	 * This handler is also handed to the image loader; only messages with what SHOW_DATAPICK are
	 * acted on here, and others are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};
	
	/* 创建一个新的存储位图的容器 */
	final List<Bitmap> bmTemp = Collections.synchronizedList(new ArrayList<Bitmap>());

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_free_certify_activity);
		// 添加Activity到栈
		MainApplication.getInstance().addActivity(FreeCertifyActivity.this);
		instance = this;
		// Order matters: initData must set userId and the loader before getData uses them, and
		// initView must bind the views before setupView writes to them.
		initData();
		initView();
		getData();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * @Title: initData
	 * @Description: 初始化数据
	 * @param
	 * @return void
	 */
	private void initData() {
		// Same preferences file that setupView and closeProgressDialog write "authStatus" into.
		sp = this.getSharedPreferences("yf_userinfo_preferences", MODE_PRIVATE);
		userId = sp.getString("id", "");

		// The cache folder is created before it is handed to the loader, so the loader never gets
		// a path that does not exist.
		String cacheHeadPicPath = CommonUtils.getCachePicPath(FreeCertifyActivity.this) + "/cooperationpic";
		checkDirs(cacheHeadPicPath);
		loader = AsyncImageLruCacheLoader.getInstance();
		loader.setHandlerAndCachePath(handler, cacheHeadPicPath);
		
		//默认图片处理，压缩
		defaultHeadPic = ImageUtils.getBitmapFromResource(FreeCertifyActivity.this,
				R.drawable.yf_default_list_img, 4, true, 0);
	}

	/**
	 * @Title: initView
	 * @Description: 初始化视图
	 * @param
	 * @return void
	 */
	private void initView() {
		certifyStateTv = (TextView) findViewById(R.id.yf_certify_state_tv);
		
		failReasonLl = (LinearLayout) findViewById(R.id.yf_fail_reason_ll);
		failReasonTv = (TextView) findViewById(R.id.yf_fail_reason_tv);
		
		selectHeadPicLl = (LinearLayout) findViewById(R.id.yf_select_head_pic_ll);
		selectHeadPicIv = (ImageView) findViewById(R.id.yf_select_headpic_iv);
		inputNameLl = (LinearLayout) findViewById(R.id.yf_input_name_ll);
		inputNameTv = (TextView) findViewById(R.id.yf_input_name_tv);
		inputPhoneLl = (LinearLayout) findViewById(R.id.yf_input_phone_ll);
		inputPhoneTv = (TextView) findViewById(R.id.yf_input_phone_tv);
		inputIdentityNumLl = (LinearLayout) findViewById(R.id.yf_input_identitynum_ll);
		inputIdentityNumTv = (TextView) findViewById(R.id.yf_input_identitynum_tv);
		selectIdentityPicLl = (LinearLayout) findViewById(R.id.yf_select_identitypic_ll);
		selectIdentityPicIv = (ImageView) findViewById(R.id.yf_select_identitypic_iv);
	
		confirmLl  = (LinearLayout) findViewById(R.id.yf_confirm_ll);
		confirmBtn = (Button) findViewById(R.id.yf_confirm_btn);
		confirmParentLl = (LinearLayout) findViewById(R.id.yf_confirm_parent_ll);
		
		negotiateLl = (LinearLayout) findViewById(R.id.yf_freecertify_negotiate_ll);
		negotiateCb = (CheckBox) findViewById(R.id.yf_freecertify_negotiate_cb);
		// Unticked on each creation, so the user must accept the agreement again before confirm
		// will submit.
		negotiateCb.setChecked(false);
		agreementTv = (TextView) findViewById(R.id.yf_freecertify_agreement);
		agreementTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * @Title: getData
	 * @Description: 获得数据
	 * @param
	 * @return void
	 */
	private void getData() {
		// The dialog is closed in onPostExecute on both success and failure.
		PromptManager.showProgressDialog(this, "请稍后...");
		new MyHttpTask<Object>(FreeCertifyActivity.this) {
			private UserEngineImpl userEngineImpl;
			@Override
			protected Object doInBackground(Object... params) {
				// The engine is created here and read back in onPostExecute, which takes its error
				// code and result from this same instance.
				userEngineImpl = new UserEngineImpl();

				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", userId);
				userEngineImpl.requestCertifyInfo(requestDataMap,
						FreeCertifyActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				// Success needs both error code 0 and a non-null record; otherwise the screen
				// shows a toast and closes, because every later step reads certifyInfo.
				if (userEngineImpl.getErrorCode() == 0
						&& userEngineImpl.getCertifyInfo() != null) {
					certifyInfo = userEngineImpl.getCertifyInfo();
					setupView();
				} else {
					PromptManager.showToast(
							FreeCertifyActivity.this,
							"认证信息获取失败");
					finish();
				}
			}

		}.executeProxy();
	}
	
	/**
	 * @Title: setupView
	 * @Description: 显示面板
	 * @param
	 * @return void
	 */
	private void setupView() {
		// A status of -1 is not cached; any other value overwrites "authStatus" in preferences.
		stateFlag = certifyInfo.getAuthStatus();
		
		if(stateFlag != -1) {
			Editor edit = sp.edit();
			edit.putInt("authStatus", stateFlag);
			edit.commit();
		}
		
		//根据认证状态处理
		switch (stateFlag) {
		// Status 0 gets the same layout as NO_CERTIFY_FLAG.
		case 0:
			certifyStateTv.setText("未认证");
			
			negotiateLl.setVisibility(View.VISIBLE);
			confirmParentLl.setVisibility(View.VISIBLE);
			confirmLl.setVisibility(View.VISIBLE);
			
			selectHeadPicLl.setEnabled(true);
			inputNameLl.setEnabled(true);
			// The phone row is disabled in every branch, so the phone number shown always comes
			// from the server record.
			inputPhoneLl.setEnabled(false);
			inputIdentityNumLl.setEnabled(true);
			selectIdentityPicLl.setEnabled(true);

			break;
		case NO_CERTIFY_FLAG:
			certifyStateTv.setText("未认证");
			
			negotiateLl.setVisibility(View.VISIBLE);
			confirmParentLl.setVisibility(View.VISIBLE);
			confirmLl.setVisibility(View.VISIBLE);
			
			selectHeadPicLl.setEnabled(true);
			inputNameLl.setEnabled(true);
			inputPhoneLl.setEnabled(false);
			inputIdentityNumLl.setEnabled(true);
			selectIdentityPicLl.setEnabled(true);
			
			break;
		case CHECKING_FLAG:
			certifyStateTv.setText("审核中");
			
			negotiateLl.setVisibility(View.VISIBLE);
			confirmParentLl.setVisibility(View.VISIBLE);
			confirmLl.setVisibility(View.VISIBLE);
			
			selectHeadPicLl.setEnabled(true);
			inputNameLl.setEnabled(true);
			inputPhoneLl.setEnabled(false);
			inputIdentityNumLl.setEnabled(true);
			selectIdentityPicLl.setEnabled(true);
			
			break;
		// An accepted record is read-only: the agreement and confirm areas are hidden and every
		// row is disabled.
		case SUCCESS_CERTIFY_FLAG:
			certifyStateTv.setText("已认证");
			//不可设置
			negotiateLl.setVisibility(View.GONE);
			confirmParentLl.setVisibility(View.GONE);
			confirmLl.setVisibility(View.GONE);
			
			selectHeadPicLl.setEnabled(false);
			inputNameLl.setEnabled(false);
			inputPhoneLl.setEnabled(false);
			inputIdentityNumLl.setEnabled(false);
			selectIdentityPicLl.setEnabled(false);

			break;
		case FAIL_CERTIFY_FLAG:
			certifyStateTv.setText("未通过");
			
			negotiateLl.setVisibility(View.VISIBLE);
			confirmLl.setVisibility(View.VISIBLE);
			confirmLl.setVisibility(View.VISIBLE);
			
			selectHeadPicLl.setEnabled(true);
			inputNameLl.setEnabled(true);
			inputPhoneLl.setEnabled(false);
			inputIdentityNumLl.setEnabled(true);
			selectIdentityPicLl.setEnabled(true);
			
			failReasonLl.setVisibility(View.VISIBLE);
			failReasonTv.setText(certifyInfo.getRemark());
			break;
		// Any other status, including -1, leaves the label blank and keeps the form editable.
		default:
			certifyStateTv.setText("");
			
			negotiateLl.setVisibility(View.VISIBLE);
			confirmParentLl.setVisibility(View.VISIBLE);
			confirmLl.setVisibility(View.VISIBLE);
			
			selectHeadPicLl.setEnabled(true);
			inputNameLl.setEnabled(true);
			inputPhoneLl.setEnabled(false);
			inputIdentityNumLl.setEnabled(true);
			selectIdentityPicLl.setEnabled(true);
			
			break;
		}
		
		// Copied after the switch whatever the status; confirm submits these fields, not the
		// TextView text.
		name = certifyInfo.getRealName();
		phone = certifyInfo.getMobile();
		identityNum = certifyInfo.getIdCard();
		qq = certifyInfo.getQq();
		weixin = certifyInfo.getWeixin();
		bankCard =  certifyInfo.getBankCardNum();
		years = certifyInfo.getTimeToWork();
		headpicPath = certifyInfo.getDuliPhoto();
		identitypicPath = certifyInfo.getIdCardImgUrl();
		bankName = certifyInfo.getBankName();
		
		//QQ和微信的认证状态
		certifyInfo.getQqStatus();
		certifyInfo.getWeixinStatus();
		
		//显示内容
		inputNameTv.setText(StringUtils.isEmpty(name) ? "未设置" : name);
		// Empty values show the placeholder "未设置", which the confirm checks treat as missing.
		inputPhoneTv.setText(StringUtils.isEmpty(phone) ? "未设置" : phone);
		inputIdentityNumTv.setText(StringUtils.isEmpty(identityNum) ? "未设置" : identityNum);

		//加载异步图片
		selectHeadPicIv.setTag(headpicPath);
		// Each view is tagged with its path before loadBitmap is called with it, and
		// defaultHeadPic stands in until the load finishes.
		loader.loadBitmap(selectHeadPicIv, defaultHeadPic);
		
		selectIdentityPicIv.setTag(identitypicPath);
		loader.loadBitmap(selectIdentityPicIv, defaultHeadPic);
		
		//时间格式为xxxx-xx-xx
		if(StringUtils.isNotEmpty(years)){
			// Expects "yyyy-MM-dd"; for example "2016-03-09" gives mYear 2016, mMonth 2
			// (DatePicker months count from 0) and mDay 9. A value with fewer than three parts or
			// a non-numeric part throws here. An empty value falls back to 2014, 0, 1.
			String[] dates = years.split("-");
			mYear = Integer.parseInt(dates[0].trim());
			mMonth = Integer.parseInt(dates[1].trim())-1;
			mDay = Integer.parseInt(dates[2].trim());
		}else{
			mYear = 2014;
			mMonth = 0;
			mDay = 1;
		}
	}

	/**
	 * @Title: setListener
	 * @Description: 设置监听器
	 * @param
	 * @return void
	 */
	private void setListener() {
		selectHeadPicLl.setOnClickListener(this);
		inputNameLl.setOnClickListener(this);
		inputPhoneLl.setOnClickListener(this);
		inputIdentityNumLl.setOnClickListener(this);
		selectIdentityPicLl.setOnClickListener(this);

		// Opens AgreementActivity; the "enterFlag" extra carries this screen's name.
		agreementTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FreeCertifyActivity.this, AgreementActivity.class);
				intent.putExtra("enterFlag", "FreeCertifyActivity");
				startActivity(intent);
			}
		});
		
		confirmBtn.setOnClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_select_head_pic_ll:
			// 打开图片选择器Activity
			Intent intent1 = new Intent(FreeCertifyActivity.this, SelectPicActivity.class);
			startActivityForResult(intent1, TO_SELECT_PHOTO_FOR_HEADPIC);
			break;
		case R.id.yf_input_name_ll:
			// The current display text is passed on, which may be the "未设置" placeholder rather
			// than a real value.
			showInputDialog(RESULT_NAME_SETTING_FLAG, "姓名设置",
					inputNameTv.getText().toString().trim());
			break;
		case R.id.yf_input_phone_ll:
			showInputDialog(RESULT_PHONE_SETTING_FLAG, "手机号设置",
					inputPhoneTv.getText().toString().trim());
			break;
		case R.id.yf_input_identitynum_ll:
			showInputDialog(RESULT_IDENTITYNUM_SETTING_FLAG, "身份证号设置",
					inputIdentityNumTv.getText().toString().trim());
			break;
		case R.id.yf_select_identitypic_ll:
			Intent intent2 = new Intent(FreeCertifyActivity.this, SelectPicActivity.class);
			startActivityForResult(intent2, TO_SELECT_PHOTO_FOR_IDENTITYPIC);
			break;
		case R.id.yf_confirm_btn:
			/*
			 * 对上传的资料进行验证判断，如果满足自由认证最基本的信息——NAME PHONE IDENTITYNUM HEADPIC
			 * IDENTITYPIC则可以认证。
			 */
			
			//名字
			if(StringUtils.isEmpty(inputNameTv.getText().toString().trim()) || StringUtils.equals("未设置", inputNameTv.getText().toString().trim())) {
				// The checks run in order and the first failure shows an error dialog and breaks
				// out of the switch, so nothing is uploaded. Text fields are checked through their
				// display text, and photos through their stored paths.
				PromptManager.showErrorDialog(FreeCertifyActivity.this, "姓名不能为空，请补全！", false);
				break;
			}
			
			//手机号
			if(StringUtils.isEmpty(inputPhoneTv.getText().toString().trim()) || StringUtils.equals("未设置", inputPhoneTv.getText().toString().trim())) {
				PromptManager.showErrorDialog(FreeCertifyActivity.this, "手机号不能为空，请补全！", false);
				break;
			}

			//身份证号
			if(StringUtils.isEmpty(inputIdentityNumTv.getText().toString().trim()) || StringUtils.equals("未设置", inputIdentityNumTv.getText().toString().trim())) {
				PromptManager.showErrorDialog(FreeCertifyActivity.this, "身份证号码不能为空，请补全！", false);
				break;
			}

			//证件照
			if(StringUtils.isEmpty(headpicPath)) {
				PromptManager.showErrorDialog(FreeCertifyActivity.this, "证件照不能为空，请选择！", false);
				break;
			}
			
			//身份证正面照
			if(StringUtils.isEmpty(identitypicPath)){
				PromptManager.showErrorDialog(FreeCertifyActivity.this, "身份证正面照不能为空，请选择！", false);
				break;
			}
			
			//须同意协议
			if(negotiateCb.isChecked() == false) {
				PromptManager.showErrorDialog(this, "请仔细阅读战略合作协议书，同意后可申请认证！", false);
				break;
			}
			
			//设置更新标志为false
			headPicUpdateFlag = false;
			// All three flags are reset before any task starts, so a fast first task cannot find
			// the others still true from an earlier round.
			identityPicUpdateFlag = false;
			infoUpdateFlag = false;
			
			// This dialog stays open until closeProgressDialog's refresh ends or an upload fails.
			PromptManager.showProgressDialog(FreeCertifyActivity.this, "请稍后...");
			//上传头像
			if(StringUtils.isNotEmpty(headpicPath) && !headpicPath.startsWith("http")) {//上传本地图片
				// Only a local path is uploaded; a remote URL means the server already has this
				// picture.
				new MyHttpTask<Object>(FreeCertifyActivity.this) {
					private UserEngineImpl userEngineImpl;
					@Override
					protected Object doInBackground(Object... params) {
						userEngineImpl = new UserEngineImpl();
						userEngineImpl.requestUploadHeadPic(
								FreeCertifyActivity.this,
								headpicPath,
								userId);
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						// On failure the dialog closes and a toast is shown. The flag stays false,
						// so the screen stays open, and pressing confirm again resets every flag
						// and retries.
						if (userEngineImpl.getErrorCode() != 0) {
							PromptManager.closeProgressDialog();
							PromptManager.showToast(FreeCertifyActivity.this, "认证信息提交失败");
							return;
						}
						// Each task that succeeds calls closeProgressDialog, and only the last one
						// to finish finds all three flags true. For example, if the info upload
						// ends first and the head photo next, neither call passes; the ID photo
						// ending last triggers the refresh.
						headPicUpdateFlag = true;
						closeProgressDialog();
					}

				}.executeProxy();
			}else {
				// Nothing to upload, so this flag is set at once; otherwise closeProgressDialog
				// would never pass.
				headPicUpdateFlag = true;
			}
			
			//上传身份证正面照
			if(StringUtils.isNotEmpty(identitypicPath) && !identitypicPath.startsWith("http")) {//上传本地图片
				new MyHttpTask<Object>(FreeCertifyActivity.this) {
					private UserEngineImpl userEngineImpl;
					@Override
					protected Object doInBackground(Object... params) {
						userEngineImpl = new UserEngineImpl();
						userEngineImpl.requestUploadIdentityPic(
								FreeCertifyActivity.this,
								identitypicPath,
								userId);
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						if (userEngineImpl.getErrorCode() != 0) {
							PromptManager.closeProgressDialog();
							PromptManager.showToast(FreeCertifyActivity.this, "认证信息提交失败");
							return;
						}
						identityPicUpdateFlag = true;
						closeProgressDialog();
					}
				}.executeProxy();
			}else {
				identityPicUpdateFlag = true;
			}
			
			//上传姓名 手机号 身份证号码
			new MyHttpTask<Object>(FreeCertifyActivity.this) {
				private UserEngineImpl userEngineImpl;
				
				@Override
				protected Object doInBackground(Object... params) {
					// This upload runs on every confirm, whatever the photo paths, and sends the
					// name, phone and identityNum fields.
					userEngineImpl = new UserEngineImpl();
					Map<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("userId", userId);
					requestDataMap.put("realName", name);
					requestDataMap.put("mobile", phone);
					requestDataMap.put("idCard", identityNum);
					userEngineImpl.requestConfirmCertifyInfo(requestDataMap, FreeCertifyActivity.this);
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					if (userEngineImpl.getErrorCode() != 0) {
						PromptManager.closeProgressDialog();
						PromptManager.showToast(FreeCertifyActivity.this, "认证信息提交失败");
						return;
					}
					infoUpdateFlag = true;
					closeProgressDialog();
				}
				
			}.executeProxy();

			break;

		default:
			break;
		}
	}
	
	/**
	 * @Title: closeProgressDialog
	 * @Description: 所有上传完成后刷新认证状态并关闭页面
	 * @param
	 * @return void
	 */
	private void closeProgressDialog() {
		// Passes only after every upload started by confirm has succeeded, or was skipped because
		// its picture is already remote.
		if (headPicUpdateFlag && identityPicUpdateFlag && infoUpdateFlag) {
			new MyHttpTask<Object>(FreeCertifyActivity.this) {
				private UserEngineImpl userEngineImpl;
				@Override
				protected Object doInBackground(Object... params) {
					userEngineImpl = new UserEngineImpl();

					Map<String, String> requestDataMap = new HashMap<String, String>();
					requestDataMap.put("userId", userId);
					userEngineImpl.requestCertifyInfo(requestDataMap,
							FreeCertifyActivity.this);
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					PromptManager.closeProgressDialog();
					if (userEngineImpl.getErrorCode() == 0
							&& userEngineImpl.getCertifyInfo() != null) {
						// Same rule as setupView: a status of -1 is not cached.
						if(userEngineImpl.getCertifyInfo().getAuthStatus() != -1) {
							Editor edit = sp.edit();
							edit.putInt("authStatus", userEngineImpl.getCertifyInfo().getAuthStatus());
							edit.commit();
						}
					}

					// Calls the fragment's onResume directly so it picks up the new status; finish
					// runs whether or not the refresh succeeded.
					if (MeTabFragment.instance != null) {
						MeTabFragment.instance.onResume();
					}
					finish();
				}
			}.executeProxy();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The outer switch is on resultCode: RESULT_OK covers the two photo pickers, while the
		// settings screen's distinct result codes select which text field to update.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case TO_SELECT_PHOTO_FOR_HEADPIC:
				// The new local path replaces any server URL, so the next confirm uploads this
				// file.
				headpicPath = data.getStringExtra("photo_path");
				Log.i(TAG, "最终选择的图片=" + headpicPath);
				
				// The placeholder is shown at once while an 80x80 thumbnail is decoded off the UI
				// thread; the bitmap is kept in bmTemp so onDestroy can recycle it.
				selectHeadPicIv.setImageResource(R.drawable.yf_default_list_img);
				
				new Thread(new Runnable() {
					public void run() {
						final Bitmap bm = ImageThumbnailUtil.getImageThumbnail(headpicPath, 80, 80);
						bmTemp.add(bm);
						
						// Image views may only be touched on the UI thread, hence runOnUiThread.
						runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								selectHeadPicIv.setImageBitmap(bm);
							}
						});
					}
				}).start();
				
				break;
			case TO_SELECT_PHOTO_FOR_IDENTITYPIC:
				identitypicPath = data.getStringExtra("photo_path");
				Log.i(TAG, "最终选择的图片=" + identitypicPath);
				
				selectIdentityPicIv.setImageResource(R.drawable.yf_default_list_img);
				
				new Thread(new Runnable() {
					public void run() {
						final Bitmap bm = ImageThumbnailUtil.getImageThumbnail(identitypicPath, 80, 80);
						bmTemp.add(bm);
						
						runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								selectIdentityPicIv.setImageBitmap(bm);
							}
						});
					}
				}).start();
				break;
			}
			break;
		case RESULT_NAME_SETTING_FLAG:
			// 更新姓名
			name = data.getStringExtra("content");
			inputNameTv.setText(StringUtils.isEmpty(name) ? "未设置" : name);
			break;
		case RESULT_PHONE_SETTING_FLAG:
			phone = data.getStringExtra("content");
			inputPhoneTv.setText(StringUtils.isEmpty(phone) ? "未设置" : phone);
			break;
		case RESULT_IDENTITYNUM_SETTING_FLAG:
			// 更新身份证号码
			identityNum = data.getStringExtra("content");
			inputIdentityNumTv.setText(StringUtils.isEmpty(identityNum) ? "未设置" : identityNum);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @Title back
	 * @Description 返回
	 * @param view
	 * @return void
	 */
	public void back(View view) {
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// 将Activity从栈中移除
		MainApplication.getInstance().removeActivity(FreeCertifyActivity.this);
		// Every exit, including back() and the back key, goes through here, removes the screen
		// from the application's activity stack and sets RESULT_FREECERTIFY_FLAG.
		setResult(RESULT_FREECERTIFY_FLAG);
		super.finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key is consumed (returns true) after finish; all other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * @Title showInputDialog
	 * @Description 编辑设置弹框
	 * @param @param title
	 * @param @param content
	 * @return void
	 */
	private void showInputDialog(int type, String title, String content) {
		// All setting screens share REQUEST_SETTING_FLAG. CommonSettingActivity takes the field
		// type (the RESULT_ flag less 10) and answers with type + 10, the flag given here.
		Intent intent = new Intent(FreeCertifyActivity.this, CommonSettingActivity.class);
		// 设置显示内容
		intent.putExtra("type", type - 10);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		startActivityForResult(intent, REQUEST_SETTING_FLAG);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// The image views are cleared first so they never draw a recycled bitmap; then every
		// collected thumbnail is recycled and the list emptied.
		synchronized (bmTemp) {
			if (bmTemp != null && bmTemp.size() > 0) {
				selectHeadPicIv.setImageBitmap(null);
				selectIdentityPicIv.setImageBitmap(null);
				for (Bitmap bm : bmTemp) {
					if (bm != null) {
						bm.recycle();
					}
				}
				bmTemp.clear();
			}
		}
		
		System.gc();
		
		// Stops the loader's pending work so it does not post results to this destroyed screen.
		if (loader != null) {
			loader.cancelTask();
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * @Title: checkDirs
	 * @Description: 检查目录是否存在
	 * @param @param cachePath
	 * @return void
	 */
	private void checkDirs(String cachePath) {
		// mkdirs also creates any missing parent folders.
		File dirs = new File(cachePath);
		if (!dirs.exists()) {
			dirs.mkdirs();
		}
	}

	// ///////////////////////////时间选择器///////////////////////////////////////////////
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * The callback received when the user "sets" the date in the dialog.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Only the fields change here; nothing is written back to years or sent to the server.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// Built once by showDialog; onPrepareDialog then sets it to the current fields each
			// time it is shown.
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		// Unknown dialog ids get null, so no dialog is shown for them.
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

}
