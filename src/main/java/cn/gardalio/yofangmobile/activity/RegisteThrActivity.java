/*
 * Runs the last registration step: the user fills in an account name, display name and password
 * twice, and may pick a head picture, business interests and an area before the form is posted to
 * the server. Values chosen on other screens come in through the public setters and are shown each
 * time onResume runs. The finish button checks the fields in a fixed order and then runs the
 * registration request in a MyHttpTask. On success, a picture chain follows: the picture is copied
 * under the new user id, uploaded, and then the returned paths are posted. Each request stores its
 * error code, message or paths in fields that the next onPostExecute reads.
 */
package cn.gardalio.yofangmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.engine.RegisteEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class RegisteThrActivity extends Activity implements OnClickListener {
	public static final String TAG = "[RegisteThrActivity]";

	/**
	 * Set in onCreate to the most recently created instance of this screen.
	 */
	public static RegisteThrActivity instance;
	/**
	 * Maps business codes to display labels. The codes are not consecutive (1, 2, 4, 6), so
	 * looking up any other code returns null.
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, String> careBusinessList = new HashMap<Integer, String>();

	static {
		careBusinessList.put(1, "二手房");
		careBusinessList.put(2, "租房");
		careBusinessList.put(4, "写字楼");
		careBusinessList.put(6, "商铺");
	}

	private SharedPreferences sp;
	private String activityFlag;
	protected boolean isShowPassword = false;
	protected boolean isfocuse = false;
	/**
	 * Accepts only 6 to 12 ASCII letters or digits. For example, "abc12" (five characters) and
	 * "abc_123" (contains an underscore) both fail. The 12-character length filters on both
	 * password fields keep typing within the upper bound.
	 */
	private String pwdPattern = "^[0-9a-zA-Z]{6,12}$";

	private String name;
	private String password;
	private String nicheng;
	private String repassword;
	private String verificationCode;
	private String phonenum;

	private LinearLayout usernameLl;
	private LinearLayout nichengLl;
	private LinearLayout repwdLl;
	private LinearLayout pwdLl;
	private LinearLayout hyLayout;
	private LinearLayout qyLayout;
	private LinearLayout registerPwdLl;

	private EditText usernameEt;
	private EditText nichengEt;
	private EditText pwdEt;
	private EditText repwdEt;

	private String smsMessageId;
	private ImageView userHeadPicIv;

	private ImageView pwdShow;
	private TextView switchQyShowTv;

	private TextView switchHyShowTv;
	private Button endBtn;

	private String city;
	private String district;
	private String hotArea;
	private String careBusiness;
	/**
	 * Starts empty, which onResume and the success path treat as "no picture chosen".
	 */
	private String photoUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initView, because initView prefills the account field from
		// phonenum. setListener runs last, since it needs the views that initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_register_third);
		// Adds this screen to the application-wide list; the overridden finish removes it again.
		MainApplication.getInstance().addActivity(this);
		instance = this;

		initData();
		initView();
		setListener();
	}

	private void setListener() {
		pwdEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				registerPwdLl.setPressed(hasFocus);
			}
		});

		repwdEt.setOnClickListener(RegisteThrActivity.this);

		pwdShow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap switches both password fields together between visible and masked text
				// and flips isShowPassword.
				if (!isShowPassword) {
					changePasswordInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					isShowPassword = true;
				} else {
					changePasswordInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					isShowPassword = false;
				}
			}

		});

		// Each of these focus listeners swaps the surrounding layout's background between the
		// pressed and normal drawable, so the row's frame follows the focused field.
		usernameEt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Drawable btnDrawable = getBaseContext().getResources()
							.getDrawable(R.drawable.test_edittext_bg_press);
					usernameLl.setBackgroundDrawable(btnDrawable);
				} else {
					Drawable btnDrawable = getBaseContext().getResources()
							.getDrawable(R.drawable.test_edittext_bg_normal);
					usernameLl.setBackgroundDrawable(btnDrawable);
				}
			}
		});

		nichengEt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Drawable btnDrawable = getBaseContext().getResources()
							.getDrawable(R.drawable.test_edittext_bg_press);
					nichengLl.setBackgroundDrawable(btnDrawable);
				} else {
					Drawable btnDrawable = getBaseContext().getResources()
							.getDrawable(R.drawable.test_edittext_bg_normal);
					nichengLl.setBackgroundDrawable(btnDrawable);
				}
			}
		});

		pwdEt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Drawable btnDrawable = getBaseContext().getResources()
							.getDrawable(R.drawable.test_edittext_bg_press);
					pwdLl.setBackgroundDrawable(btnDrawable);
				} else {
					Drawable btnDrawable = getBaseContext().getResources()
							.getDrawable(R.drawable.test_edittext_bg_normal);
					pwdLl.setBackgroundDrawable(btnDrawable);
				}
			}
		});

		repwdEt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Drawable btnDrawable = getBaseContext().getResources()
							.getDrawable(R.drawable.test_edittext_bg_press);
					repwdLl.setBackgroundDrawable(btnDrawable);
				} else {
					Drawable btnDrawable = getBaseContext().getResources()
							.getDrawable(R.drawable.test_edittext_bg_normal);
					repwdLl.setBackgroundDrawable(btnDrawable);
				}
			}
		});

		userHeadPicIv.setOnClickListener(this);
		endBtn.setOnClickListener(this);
		hyLayout.setOnClickListener(this);
		qyLayout.setOnClickListener(this);
	}

	private void initData() {
		sp = getSharedPreferences(
				"cn.gardalio.yofangmobile_preferences", MODE_PRIVATE);
		// activityFlag decides where a successful registration leads. phonenum, smsMessageId and
		// verificationCode come from the earlier steps and are sent unchanged with the request.
		// city seeds the area choice.
		activityFlag = getIntent().getStringExtra("activityFlag");
		phonenum = getIntent().getStringExtra("phonenum");
		smsMessageId = getIntent().getStringExtra("smsMessageId");
		city = getIntent().getStringExtra("city");
		verificationCode = getIntent().getStringExtra("verificationCode");
	}

	private void initView() {
		userHeadPicIv = (ImageView) findViewById(R.id.yf_userheadpic_iv);
		usernameLl = (LinearLayout) findViewById(R.id.yf_regist_username_ll);
		usernameEt = (EditText) findViewById(R.id.yf_regist_username);
		// Caps the account input at 20 characters, the display name at 15 and each password at 12.
		usernameEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
		usernameEt.setText(phonenum);
		nichengLl = (LinearLayout) findViewById(R.id.yf_register_nicheng_ll);
		nichengEt = (EditText) findViewById(R.id.yf_register_nicheng);
		nichengEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				15) });
		pwdLl = (LinearLayout) findViewById(R.id.yf_register_pwd_ll);
		registerPwdLl = (LinearLayout) findViewById(R.id.yf_register_pwd_ll);
		pwdEt = (EditText) findViewById(R.id.yf_register_pwd);
		pwdEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		repwdLl = (LinearLayout) findViewById(R.id.yf_register_repwd_ll);
		repwdEt = (EditText) findViewById(R.id.yf_register_repwd);
		repwdEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		pwdShow = (ImageView) findViewById(R.id.yf_regist_pwd_show);

		hyLayout = (LinearLayout) findViewById(R.id.yf_switch_hy);
		qyLayout = (LinearLayout) findViewById(R.id.yf_switch_qy);
		endBtn = (Button) findViewById(R.id.yf_register_end);
		switchQyShowTv = (TextView) findViewById(R.id.yf_switch_qy_show_tv);
		switchHyShowTv = (TextView) findViewById(R.id.yf_switch_hy_show_tv);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// careBusiness holds a JSON array of codes. "[2,4]" parses to [2, 4] and shows the label
		// for 2 followed by the suffix, while "[2]" shows only that label. An empty value or "[]"
		// shows the not-set text.
		if (StringUtils.isEmpty(careBusiness) || "[]".equals(careBusiness)) {
			switchHyShowTv.setText("未设置");
		} else {
			List<Integer> careList = JSON.parseArray(careBusiness, Integer.class);
			if (careList.size() == 1) {
				switchHyShowTv.setText(careBusinessList.get(careList.get(0)));
			} else {
				switchHyShowTv.setText(careBusinessList.get(careList.get(0)) + "等");
			}
		}

		// The area summary needs both district and hotArea. The marker text in district shows only
		// the city, the marker in hotArea shows city-district, and otherwise all three are joined
		// by hyphens.
		if (StringUtils.isEmpty(district) || StringUtils.isEmpty(hotArea)) {
			switchQyShowTv.setText("未设置");
		} else {
			if ("该分类无内容".equals(district)) {
				switchQyShowTv.setText(city);
			} else if ("该分类无内容".equals(hotArea)) {
				switchQyShowTv.setText(city + "-" + district);
			} else {
				switchQyShowTv.setText(city + "-" + district + "-" + hotArea);
			}
		}
		
		// A non-empty photoUrl is loaded from external storage as an RGB_565 bitmap in place of
		// the camera placeholder.
		if (StringUtils.isEmpty(photoUrl)) {
			userHeadPicIv.setImageResource(R.drawable.yf_register_cam);
		} else {
			userHeadPicIv.setImageBitmap(ImageUtils.getBitmapFromSDcard(photoUrl,
					ImageUtils.RGB_565, true, 0));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_userheadpic_iv:
			Intent intent = new Intent(this, GetUserHeadpicActivity.class);
			startActivity(intent);
			break;
		case R.id.yf_switch_hy:
			Intent intent1 = new Intent(this, CareBusinessSwitchActivity.class);
			// The current selections are passed along so the picker screens can start from them.
			intent1.putExtra("careBusiness", careBusiness);
			startActivity(intent1);
			break;
		case R.id.yf_switch_qy:
			Intent intent2 = new Intent(this, AreaSwitchActivity.class);
			intent2.putExtra("city", city);
			intent2.putExtra("district", district);
			intent2.putExtra("hotArea", hotArea);
			startActivity(intent2);
			break;		
		case R.id.yf_register_end:
			// The checks stop at the first failure, in this order: account, display name, both
			// passwords present, both matching pwdPattern, both equal, then city, district and
			// hotArea all set. So "abc12" entered twice is rejected by the pattern before the
			// equality test.
			name = usernameEt.getText().toString().trim();
			nicheng = nichengEt.getText().toString().trim();
			password = pwdEt.getText().toString().trim();
			repassword = repwdEt.getText().toString().trim();
			if (StringUtils.isEmpty(name)) {
				PromptManager.showErrorDialog(this, "用户名不能为空.", false);
				return;
			}
			if (StringUtils.isEmpty(nicheng)) {
				PromptManager.showErrorDialog(this, "姓名不能为空.", false);
				return;
			}
			if (StringUtils.isEmpty(password) || StringUtils.isEmpty(repassword)) {
				PromptManager.showErrorDialog(this, "密码不能为空！", false);
				return;
			}
			if (!Pattern.matches(pwdPattern, password) || !Pattern.matches(pwdPattern, repassword)) {
				PromptManager.showToast(this, "请输入正确密码");
				return;
			}
			if (!StringUtils.equals(password, repassword)) {
				PromptManager.showErrorDialog(this, "两次密码输入不一致！", false);
				return;
			}
			if (StringUtils.isEmpty(city) || StringUtils.isEmpty(district)
					|| StringUtils.isEmpty(hotArea)) {
				PromptManager.showErrorDialog(this,	"区域不能为空", false);
				return;
			}

			// The dialog is closed at the start of onPostExecute, whatever the result.
			PromptManager.showProgressDialog(this);
			new MyHttpTask<Object>(this) {
				@Override
				protected Object doInBackground(Object... params) {
					requestRegistInfo();
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					PromptManager.closeProgressDialog();

					// Registration counts as successful only on error code 1, while the two
					// picture steps below treat 0 as success.
					if (errorCode1 == 1) {
						MainApplication.getInstance().setAccount(name);
						if (StringUtils.isNotEmpty(photoUrl)) {
							// The folder is named by the user id returned from the registration
							// call and is created with its parents if missing.
							File rootFile = new File(Environment.getExternalStorageDirectory()
									.getAbsolutePath() +
									"/yofangmobile/picture/myhead/" + returnUserId);
							if (!rootFile.exists()){
								rootFile.mkdirs();
							}
							
							// The picture is copied into a folder named by the new user id, and
							// the source file is then deleted once the copy exists.
							copyFile(photoUrl,  
									Environment.getExternalStorageDirectory()
									.getAbsolutePath() +
									"/yofangmobile/picture/myhead/" + returnUserId + "/Img_myheadpic.jpg");  
							File copied = new File(Environment.getExternalStorageDirectory()
									.getAbsolutePath() +
									"/yofangmobile/picture/myhead/" + returnUserId + "/Img_myheadpic.jpg");
							File file = new File(photoUrl);
							if (file.exists() && copied.exists()) {
								file.delete();
							}
							// photoUrl must point at the copy, when the copy was made, before the
							// upload task starts, because requestUploadImage reads this field.
							if (copied.exists()) {
								photoUrl = Environment.getExternalStorageDirectory()
										.getAbsolutePath() +
										"/yofangmobile/picture/myhead/" + returnUserId + "/Img_myheadpic.jpg";
							}
							
							// The upload starts only after the copy and the path switch; the paths
							// it returns feed the next request.
							new MyHttpTask<Object>(RegisteThrActivity.this) {
								@Override
								protected Object doInBackground(Object... params) {
									requestUploadImage(); //上传图片，获取返回值			
									return null;
								}
								
								@Override
								protected void onPostExecute(Object result) {
									if (errorCode2 == 0) {// 上传图片到程序服务器成功							
										Log.i(TAG, "图片上传成功");
										// Runs only after the image upload succeeded, because it
										// posts the small, medium, big and source paths that
										// requestUploadImage stored.
										new MyHttpTask<Object>(RegisteThrActivity.this) {
											@Override
											protected Object doInBackground(Object... params) {
												requestUploadHeadPic(); //上传头像路径，获取返回值									
												return null;
											}
											
											@Override
											protected void onPostExecute(Object result) {											
												if (errorCode3 == 0) {// 上传头像路径到程序服务器成功
													Log.i(TAG, "头像上传成功");
												} else {
													// When this step fails, the copied picture is
													// removed, so no local head picture stays under this
													// user id.
													File file = new File(Environment.getExternalStorageDirectory()
															.getAbsolutePath() +
															 "/yofangmobile/picture/myhead/" + returnUserId + 
															 "/Img_myheadpic.jpg");
													if (file.exists()) {
														file.delete();
													}
													PromptManager.showToast(RegisteThrActivity.this, "头像上传失败1");
												}
											}
										}.executeProxy();									
									} else {
										// The same cleanup applies when the image upload itself
										// fails; the path request is then never sent.
										File file = new File(Environment.getExternalStorageDirectory()
												.getAbsolutePath() + 
												"/yofangmobile/picture/myhead/" + returnUserId + 
												"/Img_myheadpic.jpg");
										if (file.exists()) {
											file.delete();
										}
										PromptManager.showToast(RegisteThrActivity.this, "头像上传失败2");
									}
								}
							}.executeProxy();										
						}					
						
						// Clears the temporary mobile, code and message-id values kept for the
						// registration steps, now that registration succeeded. commit writes them
						// before returning.
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("registMobileTemp", "");
						editor.putString("registYanzhengmaTemp", "");
						editor.putString("registMessageIdTemp", "");
						editor.commit();
						
						// When the screen was opened from the login screen, result code 1 is
						// returned and this screen closes. Otherwise the login screen is started
						// explicitly.
						if ("login_activity_flag".equals(activityFlag)) {
							RegisteThrActivity.this.setResult(1);
							RegisteThrActivity.this.finish();
						} else {
							Intent intent = new Intent(RegisteThrActivity.this,
									LoginActivity.class);
							RegisteThrActivity.this.setResult(1);
							RegisteThrActivity.this.startActivity(intent);
							RegisteThrActivity.this.finish();
						}

					} else {
						// On failure, the server's message is shown and the entered values stay in
						// place for another try.
						Toast.makeText(RegisteThrActivity.this,
								"注册失败!提示:" + errorMessage1,
								Toast.LENGTH_SHORT).show();
					}
				}
			}.executeProxy();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs in a background task after requestUploadImage. It reads returnUserId and the four paths
	 * set there, and stores the outcome in errorCode3 and errorMessage3 for onPostExecute.
	 */
	private void requestUploadHeadPic() {
		UserEngineImpl userEngineImpl = new UserEngineImpl();
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("userId", returnUserId);// string
		requestDataMap.put("smallPath", smallPath);
		requestDataMap.put("mediumPath", mediumPath);
		requestDataMap.put("bigPath", bigPath);
		requestDataMap.put("sourcePath", sourcePath);
		userEngineImpl.postPhotoPath(requestDataMap, RegisteThrActivity.this);
		errorCode3 = userEngineImpl.getErrorCode();
		errorMessage3 = userEngineImpl.getErrorMessage();		
	}
	
	private int errorCode3;
	private String errorMessage3;
	private String smallPath;
	private String mediumPath;
	private String bigPath;
	private String sourcePath;
	
	/**
	 * Uploads the file at photoUrl, which by now points at the copy under the user id folder
	 * whenever that copy was made.
	 */
	private void requestUploadImage() {
		UserEngineImpl userEngineImpl = new UserEngineImpl();
		userEngineImpl.postImage(returnUserId, photoUrl, RegisteThrActivity.this);
		smallPath = userEngineImpl.getSmallPath();
		mediumPath = userEngineImpl.getMediumPath();
		bigPath = userEngineImpl.getBigPath();
		sourcePath = userEngineImpl.getSourcePath();
		errorCode2 = userEngineImpl.getErrorCode();
		errorMessage2 = userEngineImpl.getErrorMessage();				
	}
	
	private int errorCode2;
	private String errorMessage2;
	private String returnUserId;
	private int errorCode1;
	private String errorMessage1;

	/**
	 * Builds the registration form from the checked fields. It is called inside the task, so
	 * onClick must already have set name, nicheng, password and repassword.
	 */
	private void requestRegistInfo() {
		RegisteEngineImpl registeEngineImpl = new RegisteEngineImpl();		
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("account", name);// string
		requestDataMap.put("city", city);
		
    	// The marker text is not sent as a district: a district marker is replaced by the city,
    	// and a hotArea marker by the district value.
    	if ("该分类无内容".equals(district)) {
    		requestDataMap.put("district", city);
    	} else {
    		requestDataMap.put("district", district);
    	}
    	
		if ("该分类无内容".equals(hotArea)) {
			requestDataMap.put("hotArea", district);
		} else {
			requestDataMap.put("hotArea", hotArea);
		}
		requestDataMap.put("realName", nicheng);// string
		requestDataMap.put("mobile", phonenum);
		requestDataMap.put("code", verificationCode);
		requestDataMap.put("password", password);
		requestDataMap.put("repassword", repassword);
		requestDataMap.put("careBusiness", careBusiness);		
		requestDataMap.put("smsMessageId", smsMessageId);
		registeEngineImpl.postInfo(requestDataMap, RegisteThrActivity.this);
		// Results are kept in fields because onPostExecute runs later and reads them there.
		// returnUserId also names the picture folder.
		errorCode1 = registeEngineImpl.getErrorCode();
		errorMessage1 = registeEngineImpl.getErrorMessage();		
		returnUserId = registeEngineImpl.getUserId();
	}

	/**
	 * Both fields switch type together, so the password and its repetition are always shown the
	 * same way.
	 */
	private void changePasswordInputType(int inputType) {
		pwdEt.setInputType(inputType);
		repwdEt.setInputType(inputType);
		Editable etable = null;
		// The cursor of the focused field is put back at the end of its text after the type
		// change. If neither field has focus, only the type changes.
		if (pwdEt.hasFocus()) {
			etable = pwdEt.getText();
		} else if (repwdEt.hasFocus()) {
			etable = repwdEt.getText();
		} else {
			return;
		}
		Selection.setSelection(etable, etable.length());
	}

	/**
	 * Closes the screen through the overridden finish, so it also leaves the application's list.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * These setters store values chosen elsewhere; they appear on screen the next time onResume
	 * runs.
	 */
	public void setCareBusiness(String careBusiness) {
		this.careBusiness = careBusiness;
	}

	public void setCity(String city) {
		this.city = city;
	}
	
	private String companyName;
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	
	public void setDistrict(String district) {
		this.district = district;
	}

	public void setHotArea(String hotArea) {
		this.hotArea = hotArea;
	}

	/**
	 * During a successful registration, photoUrl is switched to the copied file, so a later read
	 * returns that path.
	 */
	public final String getPhotoUrl() {
		return photoUrl;
	}
	
	public final void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	/**
	 * Does nothing when oldPath does not exist. Errors are printed and not rethrown; on an error
	 * the partial file at newPath is removed, so callers can check that newPath exists.
	 */
	public void copyFile(String oldPath, String newPath) { 
        InputStream inStream = null;  
        FileOutputStream fs = null;  
        try {  
            int bytesum = 0;  
            int byteread = 0;  
            File oldfile = new File(oldPath);  
            if (oldfile.exists()) { //文件存在时  
                inStream = new FileInputStream(oldPath); //读入原文件  
                fs = new FileOutputStream(newPath);  
                // Copies in 1444-byte chunks until read returns -1, adding each chunk's length to
                // bytesum.
                byte[] buffer = new byte[1444];  
                while ( (byteread = inStream.read(buffer)) != -1) {  
                    bytesum += byteread; //字节数 文件大小  
                    fs.write(buffer, 0, byteread);  
                }  
            }  
        }  
        catch (Exception e) {  
            System.out.println("复制单个文件操作出错");  
            new File(newPath).delete();
            e.printStackTrace();  
        }  
        finally {
        	// Each stream is closed on its own, so a failing close on the input does not leave the
        	// output open.
        	if (inStream != null) {
        		try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	if (fs != null) {
        		try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
    }
	
	@Override
	public void finish() {
		// Leaves the application's list before the usual finish runs.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
