/*
 * Builds the drop-down "more" menu as a popup half the screen width plus 50 px. At construction it
 * reads the login flag and the saved user fields from the "yf_userinfo_preferences" preferences,
 * then shows either a user card (name, account, avatar) or a log-in row. The avatar comes from a
 * locally saved file for the user id when that file exists; otherwise the shared async loader
 * fetches it, showing a default bitmap meanwhile. Every row sends its click to onClick, which
 * starts an activity (most fall back to LoginActivity when logged out) and then dismisses the
 * popup. Releasing a touch above the menu panel also closes it.
 */
package cn.gardalio.yofangmobile.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.gardalio.yofangmobile.GlobalParameters;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.BlacklistActivity;
import cn.gardalio.yofangmobile.activity.FeedBackActivity;
import cn.gardalio.yofangmobile.activity.FreeCertifyActivity;
import cn.gardalio.yofangmobile.activity.HouseListActivity;
import cn.gardalio.yofangmobile.activity.LoginActivity;
import cn.gardalio.yofangmobile.activity.MyAppointmentListActivity;
import cn.gardalio.yofangmobile.activity.MyCooperationListActivity;
import cn.gardalio.yofangmobile.activity.PersonalDataActivity;
import cn.gardalio.yofangmobile.activity.ProjectCollectionActivity;
import cn.gardalio.yofangmobile.activity.SettingActivity;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;

import java.io.File;

/**
 * 自定义PopupWindow
 * 
 */
public class SelectMorePopupWindow extends PopupWindow implements
		OnClickListener {
	/**
	 * Root of the inflated menu layout; it is the popup's content and also holds the touch
	 * listener that closes the popup.
	 */
	private View mMenuView;

	/**
	 * Menu rows; each registers this class as its click listener, so onClick tells them apart only
	 * by view id.
	 */
	private LinearLayout userInfoItemLl, userInfoNoLoginItemLl,
			mySubscriptionLl, myfavouriteLl, myFeedBackLl, mycooperationLl,
			mycustomerLl, invitation_Ll;

	/**
	 * Typed as View because only setOnClickListener is called on them.
	 */
	private View blackListLl, settingLl;

	/**
	 * The Activity passed to the constructor; onClick uses it to launch every target screen.
	 */
	private Context context;
	private ImageView userHeadPicIv;
	private TextView userNickNameTv;
	private TextView userNameTv;

	/**
	 * Source of the user's id, realname, account and mediumpath, all read once in the constructor.
	 */
	private SharedPreferences sp;
	/**
	 * Empty when no id is stored; it becomes part of the local avatar path below.
	 */
	private String userId;
	/**
	 * Obtained through getInstance and given this popup's handler and avatar cache directory
	 * before any load.
	 */
	private AsyncImageLruCacheLoader loader;
	/**
	 * Placeholder bitmap handed to the loader together with the avatar view.
	 */
	private Bitmap defaultHeadPic;
	/**
	 * Per-user avatar saved on external storage; when it exists it is used instead of the remote
	 * copy.
	 */
	private File file;

	@SuppressWarnings("deprecation")
	public SelectMorePopupWindow(Activity context,
			OnClickListener itemsOnClick, Handler handler) {
		super(context);
		this.context = context;
		sp = context.getSharedPreferences(
				"yf_userinfo_preferences", Context.MODE_PRIVATE);
		// Read only here, so a later change of account needs a new popup to show the right avatar
		// path.
		userId = sp.getString("id", "");
		file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/yofangmobile/picture/myhead/"
				+ userId
				+ "/Img_myheadpic.jpg");
		String cacheHeadPicPath = CommonUtils.getCachePicPath(context)
				+ "/headpic";
		// Creates the cache directory before the loader is pointed at it.
		checkDirs(cacheHeadPicPath);
		loader = AsyncImageLruCacheLoader.getInstance();
		loader.setHandlerAndCachePath(handler, cacheHeadPicPath);
		defaultHeadPic = ImageUtils.getBitmapFromResource(context,
				R.drawable.yf_default_avatar, 4, true, 0);
		// 加载布局文件
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.yf_main_title_set_list, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		// Sets the popup width below; for example, a 1080 px wide display gives 1080 / 2 + 50 =
		// 590 px.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();

		// 实例化各个布局控件
		userInfoItemLl = (LinearLayout) mMenuView
				.findViewById(R.id.yf_userinfo_item_ll);
		userInfoNoLoginItemLl = (LinearLayout) mMenuView
				.findViewById(R.id.yf_userinfo_nologin_item_ll);
		mySubscriptionLl = (LinearLayout) mMenuView
				.findViewById(R.id.yf_title_set_mysubscription_ll);
		myfavouriteLl = (LinearLayout) mMenuView
				.findViewById(R.id.yf_title_set_myfavourite_ll);
		myFeedBackLl = (LinearLayout) mMenuView
				.findViewById(R.id.yf_title_set_myfeedback_ll);
		mycooperationLl = (LinearLayout) mMenuView
				.findViewById(R.id.yf_title_set_mycooperation_ll);
		mycustomerLl = (LinearLayout) mMenuView
				.findViewById(R.id.yf_title_set_mycustomer_ll);
		blackListLl = (LinearLayout) mMenuView
				.findViewById(R.id.yf_title_add_blacklist_ll);
		settingLl = (LinearLayout) mMenuView
				.findViewById(R.id.yf_title_add_setting_ll);
		invitation_Ll = (LinearLayout) mMenuView
				.findViewById(R.id.yf_title_set_invitation_ll);
		userHeadPicIv = (ImageView) mMenuView.findViewById(R.id.yf_user_headpic_iv);
		userNickNameTv = (TextView) mMenuView.findViewById(R.id.yf_user_nickname_tv);
		userNameTv = (TextView) mMenuView.findViewById(R.id.yf_user_name_tv);

		// 显示隐藏布局
		if (GlobalParameters.IS_LOGIN) {
			// The login flag is checked once here, so the card does not switch while the popup is
			// open.
			userInfoItemLl.setVisibility(LinearLayout.VISIBLE);
			userInfoNoLoginItemLl.setVisibility(LinearLayout.GONE);
			// "未填写" is shown when the key is missing from preferences.
			userNickNameTv.setText(sp.getString("realname", "未填写"));
			userNameTv.setText(sp.getString("account", "未填写"));
			// Only the visible card gets a listener, so at most one of the two user rows can reach
			// onClick.
			userInfoItemLl.setOnClickListener(this);
			if (file.exists()) {
				// Decodes the same path that the file field was built from.
				userHeadPicIv
						.setImageBitmap(BitmapFactory
								.decodeFile(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/yofangmobile/picture/myhead/"
										+ userId
										+ "/Img_myheadpic.jpg"));
			} else {
				// The avatar URL is put on the view's tag, because loadBitmap only receives the
				// view and the placeholder.
				userHeadPicIv.setTag(sp.getString("mediumpath", ""));
				loader.loadBitmap(userHeadPicIv, defaultHeadPic);
			}
		} else {
			userInfoItemLl.setVisibility(LinearLayout.GONE);
			userInfoNoLoginItemLl.setVisibility(LinearLayout.VISIBLE);
			// Logged-out users see this row instead, and it leads to LoginActivity.
			userInfoNoLoginItemLl.setOnClickListener(this);
		}
		// 设置按钮监听
		mySubscriptionLl.setOnClickListener(this);
		myfavouriteLl.setOnClickListener(this);
		myFeedBackLl.setOnClickListener(this);
		mycooperationLl.setOnClickListener(this);
		mycustomerLl.setOnClickListener(this);
		blackListLl.setOnClickListener(this);
		settingLl.setOnClickListener(this);
		invitation_Ll.setOnClickListener(this);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(w / 2 + 50);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.ShowPopupStyle);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {
			// Coordinates are relative to the root view. If pop_layout's top is at 40 px,
			// releasing at y = 25 dismisses the popup, while y = 60 leaves it open.
			public boolean onTouch(View v, MotionEvent event) {
				// 获取弹出框内容的上边界
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true, so every touch that reaches the root is consumed, not only the
				// releases that dismiss.
				return true;
			}
		});

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_userinfo_item_ll:
			Intent intent1 = new Intent(context, PersonalDataActivity.class);
			context.startActivity(intent1);
			break;
		case R.id.yf_userinfo_nologin_item_ll:
			Intent intent2 = new Intent(context, LoginActivity.class);
			context.startActivity(intent2);
			break;
		case R.id.yf_title_set_mysubscription_ll:// 我的订阅
			// The login flag is read again at click time, so a stale menu still redirects to
			// log-in.
			if (GlobalParameters.IS_LOGIN) {
				Intent intent = new Intent(context, HouseListActivity.class);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.yf_title_set_myfavourite_ll:// 我的收藏
			if (GlobalParameters.IS_LOGIN) {
				Intent intent = new Intent(context,
						ProjectCollectionActivity.class);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.yf_title_set_mycooperation_ll:// 我的合作
			if (GlobalParameters.IS_LOGIN) {
				Intent intent = new Intent(context,
						MyCooperationListActivity.class);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.yf_title_set_mycustomer_ll:// 我的预约
			if (GlobalParameters.IS_LOGIN) {
				Intent intent = new Intent(context,
						MyAppointmentListActivity.class);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
			break;
		// Invitation and blacklist open without any login check.
		case R.id.yf_title_set_invitation_ll:// 免费领认证
			Intent intent3 = new Intent(context, FreeCertifyActivity.class);
			context.startActivity(intent3);
			break;
		case R.id.yf_title_add_blacklist_ll:// 黑名单列表
			context.startActivity(new Intent(context, BlacklistActivity.class));
			break;
		case R.id.yf_title_add_setting_ll:// 设置
			if (GlobalParameters.IS_LOGIN) {
				Intent intent = new Intent(context, SettingActivity.class);
				context.startActivity(intent);
			} else {
				context.startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.yf_title_set_myfeedback_ll:// 意见反馈
			if (GlobalParameters.IS_LOGIN) {
				Intent intent = new Intent(context, FeedBackActivity.class);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
			break;
		// Unknown ids break here too, so every click, matched or not, ends in dismiss.
		default:
			break;
		}
		// 销毁弹出框
		dismiss();
	}

	/**
	 * mkdirs also creates any missing parent directories of the cache path.
	 */
	private void checkDirs(String cachePhotoPath) {
		final File headPicDir = new File(cachePhotoPath);
		if (!headPicDir.exists()) {
			headPicDir.mkdirs();
		}
	}

}
