/*
 * Shows and edits the signed-in user's profile, read from the user-info SharedPreferences.
 * onCreate opens the preferences and image cache (initData), binds views and fills a first pass of
 * fields (initView), then wires each row to onClick (setListener). onResume refills the fields
 * from preferences every time the screen returns. onClick launches a per-field editor activity,
 * edits sex through an in-place dialog that posts to the server and stores the result on success,
 * or logs out by clearing preferences and reporting exit in the background. The activity registers
 * itself with MainApplication on create and unregisters in finish.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.server.model.Cooperation;
import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.dialog.UploadImgDialog;
import cn.gardalio.yofangmobile.engine.CooperationEngine;
import cn.gardalio.yofangmobile.engine.CooperationEngineImpl;
import cn.gardalio.yofangmobile.engine.LoginEngineImpl;
import cn.gardalio.yofangmobile.engine.UserEngineImpl;
import cn.gardalio.yofangmobile.service.UpdateInBackgroundService;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 个人信息画面
 */
public class PersonalDataActivity extends Activity implements OnClickListener {

	/**
	 * Log tag, used when the sex update succeeds.
	 */
	private static final String TAG = "[PersonalDataActivity]->";
	
	/**
	 * Opened in initData on the "yf_userinfo_preferences" file; every displayed field and every
	 * editor intent reads from it, and clearUserInfo and the sex dialog write to it.
	 */
	private SharedPreferences sp;
	
	/**
	 * Read once in initData, so it still holds the id after clearUserInfo removes it from
	 * preferences, which lets the logout request send it.
	 */
	private String userId;
	
	/**
	 * Created with the activity on the main thread and handed to the image loader in initData.
	 */
	private Handler handler = new Handler();
	private AsyncImageLruCacheLoader loader;
	private Bitmap defaultHeadPic;
	/**
	 * Local head picture under external storage for this userId; onResume and the head-picture
	 * click check whether it exists to choose between it and the remote path.
	 */
	private File file;
	
    private RelativeLayout headPicUpdateRl, nickNameUpdateRl, phoneUpdateRl,
    areaUpdateRl, businessUpdateRl, companyUpdateRl, shopnameUpdateRl, sexUpdateRl, idioUpdateRl;
    private Button logoutBtn;
    private TextView myInfoAccountTv, myInfoNickNameTv,  myInfoAreaTv, myInfoBusinessTv, 
    myInfoSexTv, myInfoIdiographTv, myInfoCompanyTv, myInfoTotalpointsTv, myInfoLevelTv, 
    myInfoFriendnumTv, myInfoRecommphoneTv, freeCertifyFlagTv,myInfoShopnameTv, myInfoPhoneTv, myInfoPhoneatt;
	private RelativeLayout myInfoRecommphoneRl;
	private ImageView myInfoHeadPicIv;
	private CooperationEngine ce;
	/**
	 * Filled from the cooperation engine in initView.
	 */
	private List<Cooperation> list = new ArrayList<Cooperation>();
	
	/**
	 * Business-type codes to labels; codes other than 1, 2, 4 and 6 map to null. Static, so shared
	 * by all instances.
	 */
	public static Map<Integer, String> careBusinessList = new HashMap<Integer, String>();
	/**
	 * Codes 1 and 2 to the two sex labels.
	 */
	public static Map<Integer, String> sexList = new HashMap<Integer, String>();
	
	static{
		careBusinessList.put(1, "二手房");
		careBusinessList.put(6, "商铺");
		careBusinessList.put(4, "写字楼");
		careBusinessList.put(2, "租房");
		
		sexList.put(1, "男");
		sexList.put(2, "女");
	}
	private String sexStr;

	/**
	 * Set to the newest instance in onCreate.
	 */
	public static PersonalDataActivity instance;
	/**
	 * authStatus from preferences, re-read on each onResume; -1 when absent.
	 */
	private int certifyFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_personal_data_activity);
		MainApplication.getInstance().addActivity(this);
		
		instance=this;
		// initData must run first: initView reads sp, and onResume relies on the file and loader
		// that initData sets up.
		initData();
		initView();
		// Comes after initView because it attaches listeners to the views initView looks up.
		setListener();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		
		// Prefers the locally saved head picture; the same path held by file is rebuilt here for
		// decoding.
		if(file.exists()) {
			myInfoHeadPicIv.setImageBitmap(ImageUtils.getBitmapFromSDcard(Environment.getExternalStorageDirectory().getAbsolutePath() + "/yofangmobile/picture/myhead/" + userId + "/Img_myheadpic.jpg", 4, true, 0));
		} else {
			// Otherwise the view is tagged with the stored medium-size picture path and handed to
			// the loader with the default avatar as placeholder.
			myInfoHeadPicIv.setTag(sp.getString("mediumpath", ""));
			loader.loadBitmap(myInfoHeadPicIv, defaultHeadPic);
		}
		
		//个人信息
		myInfoNickNameTv.setText(sp.getString("realname", "未设置"));
		// onResume always runs after onCreate, so these writes replace the values initView set for
		// phone, business, company, shop name and signature.
		myInfoPhoneTv.setText(sp.getString("mobile", "未设置"));
		myInfoPhoneatt.setText(sp.getBoolean("approvestatus", false)?"已认证":"未认证");
		
		// Both district and hotarea must be non-empty to show an area. The text "该分类无内容" marks a
		// missing level: district equal to it shows only the city, hotarea equal to it shows
		// "city-district", otherwise "city-district-hotarea".
		if(StringUtils.isEmpty(sp.getString("district", "")) || StringUtils.isEmpty(sp.getString("hotarea", ""))){
			myInfoAreaTv.setText("未设置");
		}else{
			if("该分类无内容".equals(sp.getString("district", ""))){
				myInfoAreaTv.setText(sp.getString("city", ""));
			}else if("该分类无内容".equals(sp.getString("hotarea", ""))){
				myInfoAreaTv.setText(sp.getString("city", "") + "-" + sp.getString("district", ""));
			}else
			myInfoAreaTv.setText(sp.getString("city", "") + "-" + sp.getString("district", "") + "-" + sp.getString("hotarea", ""));
		}
		
		//业务范围
		if(StringUtils.isEmpty(sp.getString("careBusiness", "")) || "[]".equals(sp.getString("careBusiness", ""))){
			myInfoBusinessTv.setText("未设置");
		}else{
			// The stored value is a JSON integer array; only the first code is shown, with 等
			// appended when there are more, e.g. "[1,4]" shows "二手房等" and "[6]" shows "商铺". Empty
			// text and "[]" are caught above.
			List<Integer> careList = JSON.parseArray(sp.getString("careBusiness", ""), Integer.class);
			if(careList.size() == 1){
				myInfoBusinessTv.setText(careBusinessList.get(careList.get(0)));
			}else{
				myInfoBusinessTv.setText(careBusinessList.get(careList.get(0)) + "等");
			}
		}
		
		//中介公司
		myInfoCompanyTv.setText(StringUtils.isEmpty(sp.getString("companyname", "")) ? "未设置" : sp.getString("companyname", ""));
		//分店名称
		myInfoShopnameTv.setText(StringUtils.isEmpty(sp.getString("shopname", "")) ? "未设置" : sp.getString("shopname", ""));
		//性别
		sexStr= sp.getString("sex", "");
		// An empty stored sex shows 未设置; otherwise the stored label is shown as is.
		myInfoSexTv.setText(StringUtils.isEmpty(sexStr) ? "未设置" : sexStr);
		//个性签名
		myInfoIdiographTv.setText(sp.getString("presentation", "未设置"));
		
		// appRecommend true hides the recommender row (INVISIBLE keeps its space) so it can't be
		// tapped; false shows it.
		myInfoRecommphoneTv.setText(sp.getBoolean("appRecommend", false)?"已设置推荐人手机号":"未设置推荐人手机号");
		myInfoRecommphoneRl.setVisibility(sp.getBoolean("appRecommend", false)?View.INVISIBLE:View.VISIBLE);
		certifyFlag = sp.getInt("authStatus", -1);
		
		// The default -1, from a missing key or a logout, matches no case, so the label keeps its
		// previous text. Codes 0 and 1 both show 未认证.
		switch (certifyFlag) {
		case 0:
			freeCertifyFlagTv.setText("未认证");
			break;
		case 1:
			freeCertifyFlagTv.setText("未认证");
			break;
		case 2:
			freeCertifyFlagTv.setText("审核中");
			break;
		case 3:
			freeCertifyFlagTv.setText("已认证");
			break;
		case 4:
			freeCertifyFlagTv.setText("未通过");
			break;
		}

	}

	/**
	 * Each row, the certification label and the logout button route to this activity's onClick,
	 * which dispatches on view id.
	 */
	private void setListener() {
		headPicUpdateRl.setOnClickListener(this);
		nickNameUpdateRl.setOnClickListener(this);
		phoneUpdateRl.setOnClickListener(this);
		areaUpdateRl.setOnClickListener(this);
		businessUpdateRl.setOnClickListener(this);
		companyUpdateRl.setOnClickListener(this);
		shopnameUpdateRl.setOnClickListener(this);
		sexUpdateRl.setOnClickListener(this);
		idioUpdateRl.setOnClickListener(this);
		myInfoRecommphoneRl.setOnClickListener(this);
		freeCertifyFlagTv.setOnClickListener(this);
		
		logoutBtn.setOnClickListener(this);
	}

	private void initView() {
		//头像
		myInfoHeadPicIv = (ImageView) findViewById(R.id.yf_myinfo_headpic_iv);
		
		//个人信息
		myInfoNickNameTv = (TextView) findViewById(R.id.yf_myinfo_nickname_tv);
		myInfoAccountTv = (TextView) findViewById(R.id.yf_myinfo_account_tv);
		// The account label is set only here, not in onResume.
		myInfoAccountTv.setText(sp.getString("account", "未设置"));
		myInfoPhoneTv = (TextView) findViewById(R.id.yf_myinfo_phone_tv);
		myInfoPhoneTv.setText(sp.getString("mobile", "未设置"));
		myInfoPhoneatt = (TextView) findViewById(R.id.yf_myinfo_mobile_attestation);
		
		//专业资料
		myInfoAreaTv = (TextView) findViewById(R.id.yf_myinfo_area_tv);
		myInfoBusinessTv = (TextView) findViewById(R.id.yf_myinfo_business_tv);
		String careBusinessStr = sp.getString("careBusiness", "");
		// Strips the brackets from the stored array text and maps each code through
		// careBusinessList, e.g. "[1, 2]" becomes "1, 2", splits into "1" and " 2", and yields
		// "二手房,租房" once the trailing comma is dropped. Text lacking either bracket is treated as
		// empty.
		if(!StringUtils.isEmpty(careBusinessStr) && careBusinessStr.contains("[") && careBusinessStr.contains("]")){
			careBusinessStr = careBusinessStr.replaceAll("\\[|\\]", "");
		}else{
			careBusinessStr = "";
		}
		String[] careBusinessCodes = careBusinessStr.split(",");
		String tempCareBusiness = "";
		for(String i : careBusinessCodes){
			 // Codes that don't parse become -1 through NumberUtils.toInt.
			 tempCareBusiness += careBusinessList.get(NumberUtils.toInt(i.trim(), -1))+",";
		}
		if(StringUtils.isNotEmpty(tempCareBusiness)){
			// Removes the trailing comma added by the loop.
			tempCareBusiness = tempCareBusiness.substring(0, tempCareBusiness.length()-1);
		}
		myInfoBusinessTv.setText(tempCareBusiness);
		myInfoCompanyTv = (TextView) findViewById(R.id.yf_myinfo_company_tv);
		myInfoCompanyTv.setText(sp.getString("companyName", "未设置"));
		myInfoShopnameTv = (TextView) findViewById(R.id.yf_myinfo_shopname_tv);
		myInfoShopnameTv.setText(sp.getString("shopName", "未设置"));
		
		//性别
		myInfoSexTv = (TextView) findViewById(R.id.yf_myinfo_sex_tv);
		//个性签名
		myInfoIdiographTv = (TextView) findViewById(R.id.yf_myinfo_idiograph_tv);
		myInfoIdiographTv.setText(sp.getString("presentation", "未设置"));
		
		//个人积分
		myInfoTotalpointsTv = (TextView) findViewById(R.id.yf_myinfo_totalpoints_tv);
		// Points and grade are shown only here; the ints default to 0 when absent.
		myInfoTotalpointsTv.setText(sp.getInt("totalpoints", 0) + "");
		
		//个人等级
		myInfoLevelTv = (TextView) findViewById(R.id.yf_myinfo_level_tv);
		myInfoLevelTv.setText(sp.getInt("grade", 0) + "");
		
		ce = new CooperationEngineImpl();
		// Loaded synchronously from the engine during view setup.
		list.addAll(ce.getCooperationList());
		
		//个人好友
		myInfoFriendnumTv = (TextView) findViewById(R.id.yf_myinfo_friendnum_tv);
		// Shows the application's contact list size minus four.
		myInfoFriendnumTv.setText((MainApplication.getInstance().getContactList().size()-4)+"");
		
		//推荐人手机号
		myInfoRecommphoneRl = (RelativeLayout) findViewById(R.id.yf_myinfo_recommenderphone_rl);
		myInfoRecommphoneTv = (TextView) findViewById(R.id.yf_myinfo_recommenderphone_tv);
		
		headPicUpdateRl = (RelativeLayout) findViewById(R.id.yf_headpic_update_rl);
		nickNameUpdateRl = (RelativeLayout) findViewById(R.id.yf_nickname_update_rl);
		phoneUpdateRl = (RelativeLayout) findViewById(R.id.yf_phone_update_rl);
		areaUpdateRl = (RelativeLayout) findViewById(R.id.yf_area_update_rl);
		businessUpdateRl = (RelativeLayout) findViewById(R.id.yf_business_update_rl);
		companyUpdateRl = (RelativeLayout) findViewById(R.id.yf_company_update_rl);
		shopnameUpdateRl = (RelativeLayout) findViewById(R.id.yf_shopname_update_rl);
		sexUpdateRl = (RelativeLayout) findViewById(R.id.yf_sex_update_rl);
		idioUpdateRl = (RelativeLayout) findViewById(R.id.yf_idiograph_update_rl);
		freeCertifyFlagTv = (TextView) findViewById(R.id.yf_free_certify_flag_tv);
		logoutBtn = (Button) findViewById(R.id.yf_logout_btn);
	}

	private void initData() {
		// Private preferences file; every profile field on this screen comes from it.
		sp = getSharedPreferences("yf_userinfo_preferences", MODE_PRIVATE);
		userId = sp.getString("id", "");
		
		// Pictures fetched by the loader are cached under the app cache path plus "/headpic",
		// created here when missing.
		String cacheHeadPicPath = CommonUtils.getCachePicPath(this)+"/headpic";
		checkDirs(cacheHeadPicPath);
		// The loader is obtained through getInstance, and this activity points it at its own
		// handler and cache path on each create.
		loader = AsyncImageLruCacheLoader.getInstance();
		loader.setHandlerAndCachePath(handler, cacheHeadPicPath);
		// Decoded once and reused as the loader's placeholder.
		defaultHeadPic = ImageUtils.getBitmapFromResource(this, R.drawable.yf_default_avatar, 4, true, 0);
		
		// Built from userId, so with no stored id the path has an empty directory segment.
		file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/yofangmobile/picture/myhead/" + userId + "/Img_myheadpic.jpg");
	}

	private void checkDirs(String cachePath) {
		File dirs = new File(cachePath);
		// mkdirs also creates missing parent directories; its result is not checked.
		if (!dirs.exists()) {
			dirs.mkdirs();
		}
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void back(View view){
		// Goes through the finish override, which unregisters the activity.
		finish();
	}
	@Override
	public void onClick(View v) {
		// Each editor receives the user id plus the stored value of its field.
		switch (v.getId()) {
		case R.id.yf_headpic_update_rl:
			Intent intent = new Intent(this, UpdateUserHeadpicActivity.class);
			intent.putExtra("userId", sp.getString("id", ""));
			// The head editor gets the local picture path only when the file exists, otherwise an
			// empty string.
			if(file.exists()) {
				intent.putExtra("myHeadPath", Environment.getExternalStorageDirectory().getAbsolutePath() + "/yofangmobile/picture/myhead/" + userId + "/Img_myheadpic.jpg");
			} else {
				intent.putExtra("myHeadPath", "");
			}
			startActivity(intent);
			break;
		case R.id.yf_free_certify_flag_tv:
			Intent intent2 = new Intent(this, FreeCertifyActivity.class);
			startActivity(intent2);
			break;
		case R.id.yf_nickname_update_rl:
			intent = new Intent(this, UpdateUserNickNameActivity.class);
			intent.putExtra("userId", sp.getString("id", ""));
			intent.putExtra("realname", sp.getString("realname", ""));
			startActivity(intent);
			break;
		case R.id.yf_phone_update_rl:
			intent = new Intent(this, UpdateUserPhoneActivity.class);
			intent.putExtra("userId", sp.getString("id", ""));
			intent.putExtra("mobile", sp.getString("mobile", ""));
			intent.putExtra("approveStatus", sp.getBoolean("approvestatus", false));
			startActivity(intent);
			break;
		case R.id.yf_area_update_rl:
			intent = new Intent(this, UpdateUserAreaActivity.class);
			intent.putExtra("userId", sp.getString("id", ""));
			intent.putExtra("city", sp.getString("city", ""));
			intent.putExtra("district", sp.getString("district", ""));
			intent.putExtra("hotarea", sp.getString("hotarea", ""));
			startActivity(intent);
			break;
		case R.id.yf_business_update_rl:
			intent = new Intent(this, UpdateUserBusinessActivity.class);
			intent.putExtra("userId", sp.getString("id", ""));
			intent.putExtra("careBusiness", sp.getString("careBusiness", ""));
			startActivity(intent);
			break;
		case R.id.yf_company_update_rl:

			// The company can be edited here only when no agentCompanyId is stored; once one is
			// set, a dialog asks the user to phone customer service instead.
			if(StringUtils.isEmpty(sp.getString("agentCompanyId", ""))){
				intent = new Intent(this, UpdateUserCompanyActivity.class);
				intent.putExtra("userId", sp.getString("id", ""));
				intent.putExtra("companyname", sp.getString("companyname", ""));
				startActivity(intent);
			}else{
				PromptManager.showErrorDialog(this, "请拨打客服电话进行修改\r\n010-55501234",true);
			}
			break;
		case R.id.yf_shopname_update_rl:
			intent = new Intent(this, UpdateUserShopnameActivity.class);
			intent.putExtra("userId", sp.getString("id", ""));
			intent.putExtra("shopname", sp.getString("shopname", ""));
			startActivity(intent);
			break;
		case R.id.yf_sex_update_rl:
			showUpdateSexDialog();
			break;
		case R.id.yf_idiograph_update_rl:
			intent = new Intent(this, UpdateUserIdiographActivity.class);
			intent.putExtra("userId", sp.getString("id", ""));
			intent.putExtra("presentation", sp.getString("presentation", ""));
			startActivity(intent);
			break;
		case R.id.yf_myinfo_recommenderphone_rl:
			intent = new Intent(this, RecommenderPhoneActivity.class);
			intent.putExtra("userId", sp.getString("id", ""));
			intent.putExtra("appRecommend", sp.getBoolean("appRecommend", false));
			intent.putExtra("referMobile", sp.getString("referMobile",""));
			startActivity(intent);
			break;
		// Logout order: MainApplication.logout, stop the background update service if allowed,
		// wipe stored user data, then report exit to the server off the main thread. The request
		// uses the userId field, read before the wipe.
		case R.id.yf_logout_btn:
			//清除环信登录信息
			MainApplication.getInstance().logout(0, null);
			//关掉后台轮询更新服务
			closeUpdateInBackground();
			clearUserInfo(); //清除登录信息
			PromptManager.showToastTest(this, "已经退出登录");
			PromptManager.showProgressDialog(this, "正在退出,请稍后...");
			new MyHttpTask<Object>(this){

				@Override
				protected Object doInBackground(Object... objs) {
					LoginEngineImpl loginEngineImpl = new LoginEngineImpl();
					loginEngineImpl.postExit(userId,PersonalDataActivity.this);
					return null;
				}
				@Override
				protected void onPostExecute(Object result) {
					PromptManager.closeProgressDialog();
					Intent intent = new Intent(PersonalDataActivity.this, LoginActivity.class);
					intent.putExtra("enterFlag", "Logout");
					startActivity(intent);
					// MainActivity is finished through its static instance only when it is found
					// running; this activity then finishes itself too.
					if(CommonUtils.isActivityRunning(PersonalDataActivity.this, "cn.gardalio.yofangmobile.activity.MainActivity")){
						MainActivity.instance.finish();
					}
					finish();
				}
				
			}.executeProxy();
			
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 关闭后台更新service
	 */
	private void closeUpdateInBackground(){
		// Stops the service only when GlobalParameters.IS_LOGIN is false and the service is found
		// running under its class name.
		if(!GlobalParameters.IS_LOGIN && CommonUtils.isServiceRunning(this, "cn.gardalio.yofangmobile.service.UpdateInBackgroundService")) {
			System.out.println("后台循环更新service关闭");
			Intent intent = new Intent(this, UpdateInBackgroundService.class);
			stopService(intent);
		}
	}
	
	/**
	 * 清除用户登录信息，包括本地数据缓存
	 */
	private void clearUserInfo(){
		// putString with null removes the key, so later reads fall back to their defaults ("未设置"
		// or ""); ints become -1 and booleans false. commit writes synchronously, before the exit
		// request starts.
		Editor editor = sp.edit();
		editor.putString("id", null);
		editor.putString("account", null);
		editor.putString("password", null);
		editor.putString("mobile", null);
		editor.putString("city", null);
		editor.putString("district", null);
		editor.putString("hotarea", null);
		editor.putString("realname", null);
		editor.putString("sex", null);
		editor.putString("birthday", null);
		editor.putString("email", null);
		editor.putString("smallpath", null);
		editor.putString("mediumpath", null);
		editor.putString("bigpath", null);
		editor.putInt("validityphotostatus", -1);
		editor.putInt("grade", -1);
		editor.putString("companyname", null);
		editor.putString("shopname", null);
		editor.putBoolean("approvestatus", false);
		editor.putInt("totalmoney", -1);
		editor.putInt("totalpoints", -1);
		editor.putString("presentation", null);
		editor.putString("careBusiness", null);
		editor.putStringSet("appgeo", null);
		editor.putBoolean("huanxin", false);
		editor.putBoolean("appRecommend", false);
		editor.putInt("authStatus", -1);
		editor.putString("agentCompanyId", null);
		editor.commit();
	}

	/**
	 * These getter and setter fields are not loaded from preferences; of them only sex is used
	 * elsewhere here, as the sex dialog's working value.
	 */
	public String getCareBusiness() {
		return careBusiness;
	}

	public void setCareBusiness(String careBusiness) {
		this.careBusiness = careBusiness;
	}

	private String careBusiness;
	private String city;
	private String district;
	private String hotarea;
	private String sex;
	
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getHotarea() {
		return hotarea;
	}

	public void setHotarea(String hotarea) {
		this.hotarea = hotarea;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	@Override
	protected void onDestroy() {
		// Cancels the loader's pending work before the activity goes away.
		loader.cancelTask();
		super.onDestroy();
	}
/**
 *     修改性别dialog
 */
	private void showUpdateSexDialog(){
		// The sex field holds the choice across the dialog callbacks and the background task.
		sex = sp.getString("sex", "");
		final UploadImgDialog dialog = new UploadImgDialog(this);
		dialog.setTitle("修改性别");
		dialog.setMessage1("男");
		dialog.setMessage2("女");
		dialog.getManCk().setVisibility(View.VISIBLE);
		dialog.getWomanCk().setVisibility(View.VISIBLE);
		
		// With a non-empty one-character sex, "男".contains(sex) is true only for "男" itself, so
		// the matching box starts checked; empty and "[]" leave both unchecked.
		if(StringUtils.isNotEmpty(sex) && !"[]".equals(sex)){
			
			if("男".contains(sex)){
				dialog.getManCk().setChecked(true);
				dialog.getWomanCk().setChecked(false);
			}
			if("女".contains(sex)){
				dialog.getWomanCk().setChecked(true);
				dialog.getManCk().setChecked(false);
			}
		}
		
		// The two click listeners make the boxes mutually exclusive: clicking one always leaves it
		// checked and the other cleared.
		dialog.getManCk().setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if(dialog.getWomanCk().isChecked()){
					dialog.getWomanCk().setChecked(false);
				}
				dialog.getManCk().setChecked(true);
			}
		});
		
		dialog.getWomanCk().setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if(dialog.getManCk().isChecked()){
					dialog.getManCk().setChecked(false);
				}
				dialog.getWomanCk().setChecked(true);
			}
		});
		
		dialog.setBack("确定", new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Neither box checked gives 未设置, which is then compared and sent like a real
				// choice.
				if(dialog.getManCk().isChecked()){
					sex = "男";
				}else if(dialog.getWomanCk().isChecked()){
					sex = "女";
				}else{
					sex = "未设置";
				}

					// An unchanged choice closes the dialog without any request.
					if(StringUtils.equals(sp.getString("sex", ""), sex)){
						dialog.dismiss();
					}else{
					PromptManager.showProgressDialog(PersonalDataActivity.this, "请稍后...");
					new MyHttpTask<Object>(PersonalDataActivity.this) {
						private int errorCode;
						private String errorMessage;
						@Override
						protected Object doInBackground(Object... objs) {
							UserEngineImpl userEngineImpl = new UserEngineImpl();
							Map<String, String> requestDataMap = new HashMap<String, String>();
							requestDataMap.put("userId", userId);
							requestDataMap.put("sex", sex);
							userEngineImpl.postBaseInfo(requestDataMap, PersonalDataActivity.this);
							errorCode = userEngineImpl.getErrorCode();
							errorMessage = userEngineImpl.getErrorMessage();
							// errorCode 0 means success; otherwise the engine's message is shown
							// as a toast.
							if(errorCode != 0){
								PromptManager.showToast(PersonalDataActivity.this, errorMessage);
							}
							return null;
						}
						@Override
						protected void onPostExecute(Object result) {
							// Preferences and the label change only on success, so a failed
							// request keeps the old value.
							if(errorCode == 0){
								Log.i(TAG, "性别修改成功");
								Editor editor = sp.edit();
								editor.putString("sex", sex);
								editor.commit();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										myInfoSexTv.setText(sex);
									}
								});
							}else{
								PromptManager.showToast(PersonalDataActivity.this, "性别修改失败");
							}
							PromptManager.closeProgressDialog();
						}
					}.executeProxy();
					// The dialog closes as soon as the request starts; the progress dialog stays
					// until onPostExecute closes it.
					dialog.dismiss();
				}

			}
		});
		
	}

	@Override
	public void finish() {
		// Pairs with addActivity in onCreate, so the application list drops this screen on each
		// finish path, including back and logout.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
