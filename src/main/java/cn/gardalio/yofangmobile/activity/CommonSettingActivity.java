/*
 * Edits one profile value chosen by the "type" extra and returns it to the caller through
 * setResult. onCreate reads type, title and content from the launching intent, picks a layout and
 * input length for that type, and prefills the field, showing the placeholder "未设置" as empty.
 * Confirm writes the trimmed text back into the same intent under "content" and sets result code
 * type + 10. Touches that no view consumes close the screen, while the card's background swallows
 * its own clicks. finish applies the enter and exit animations that initActivityAnimation read
 * from the theme.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.PromptManager;

import org.apache.commons.lang3.StringUtils;

/**
 * 通用设置页面
 * 
 */
public class CommonSettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Animation resource ids read from the theme's window animation style; 0 if the theme defines
	 * none.
	 */
	private int windowEnterAnimation;
	private int windowExitAnimation;
	private LinearLayout followUpBgLl;
	private TextView titleTv;
	private RelativeLayout confirmRl;
	private TextView confirmTv;
	private EditText contentEt, content1Et, content2Et;
	/**
	 * Kept so the result reuses the launching intent and carries its other extras back to the
	 * caller.
	 */
	private Intent lastIntent;
	private int type;
	private String title;
	private String content;

	/**
	 * Values of the "type" extra. Each result code is its flag plus 10, so TYPE_PHONE_FLAG gives
	 * 12.
	 */
	public static final int TYPE_NAME_FLAG = 1;
	public static final int TYPE_PHONE_FLAG = 2;
	public static final int TYPE_IDENTITYNUM_FLAG = 3;
	public static final int TYPE_QQ_FLAG = 4;
	public static final int TYPE_WEIXIN_FLAG = 5;
	public static final int TYPE_BANKNUM_FLAG = 6;
	public static final int TYPE_YEARS_FLAG = 7;

	/**
	 * Static handle to the latest instance, set in onCreate and cleared in onDestroy.
	 */
	public static CommonSettingActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		instance = this;
		initData();
		// Each case sets its own layout before any findViewById, because views exist only after
		// setContentView; a type outside 1 to 7 sets no layout.
		switch (type) {
		case TYPE_NAME_FLAG:
			setContentView(R.layout.yf_commonsetting_type_text_activity);
			contentEt = (EditText) findViewById(R.id.yf_content_et);
			contentEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			contentEt.setHint("请输入姓名");
			contentEt.setText(StringUtils.equals("未设置", content) ? "" : content);
			break;
		case TYPE_PHONE_FLAG:
			setContentView(R.layout.yf_commonsetting_type_number_activity);
			contentEt = (EditText) findViewById(R.id.yf_content_et);
			contentEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
			contentEt.setHint("请输入手机号");
			contentEt.setText(StringUtils.equals("未设置", content) ? "" : content);
			break;
		case TYPE_IDENTITYNUM_FLAG:
			setContentView(R.layout.yf_commonsetting_type_number_en_activity);
			contentEt = (EditText) findViewById(R.id.yf_content_et);
			contentEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
			contentEt.setHint("请输入身份证号");
			contentEt.setText(StringUtils.equals("未设置", content) ? "" : content);
			break;
		case TYPE_QQ_FLAG:
			setContentView(R.layout.yf_commonsetting_type_number_activity);
			contentEt = (EditText) findViewById(R.id.yf_content_et);
			contentEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
			contentEt.setHint("请输入QQ号");
			contentEt.setText(StringUtils.equals("未设置", content) ? "" : content);
			break;
		case TYPE_WEIXIN_FLAG:
			setContentView(R.layout.yf_commonsetting_type_number_en_activity);
			contentEt = (EditText) findViewById(R.id.yf_content_et);
			contentEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
			contentEt.setHint("请输入微信号");
			contentEt.setText(StringUtils.equals("未设置", content) ? "" : content);
			break;
		case TYPE_BANKNUM_FLAG:
			setContentView(R.layout.yf_commonsetting_type_number_activity);
			contentEt = (EditText) findViewById(R.id.yf_content_et);
			contentEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25) });
			contentEt.setHint("请输入银行卡号");
			contentEt.setText(StringUtils.equals("未设置", content) ? "" : content);
			break;
		case TYPE_YEARS_FLAG:
			setContentView(R.layout.yf_commonsetting_type_date_activity);
			content1Et = (EditText) findViewById(R.id.yf_content1_et);
			content1Et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
			content2Et = (EditText) findViewById(R.id.yf_content2_et);
			content2Et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
			// A set value must contain a "-": for example "5-3" puts "5" in the 4-character field
			// and "3" in the 2-character field.
			if (StringUtils.isNotEmpty(content) && !StringUtils.equals("未设置", content)) {
				String[] strs = content.split("-");
				content1Et.setText(strs[0]);
				content2Et.setText(strs[1]);
			}
			break;

		default:
			break;
		}
		// initView runs after the switch because it looks up views in whichever layout was chosen.
		initActivityAnimation();
		initView();
		setListener();
	}

	private void initData() {
		lastIntent = getIntent();
		type = lastIntent.getIntExtra("type", -1);// 1:姓名 2:联系电话 3:身份证号 4:QQ号
													// 5:微信号 6:银行账号 7:日期
		title = lastIntent.getStringExtra("title");
		content = lastIntent.getStringExtra("content");
	}

	private void setListener() {
		followUpBgLl.setOnClickListener(this);
		confirmRl.setOnClickListener(this);
	}

	private void initView() {
		followUpBgLl = (LinearLayout) findViewById(R.id.yf_customer_followup_bg_ll);
		confirmRl = (RelativeLayout) findViewById(R.id.yf_confirm_rl);
		confirmTv = (TextView) findViewById(R.id.yf_confirm_tv);
		titleTv = (TextView) findViewById(R.id.yf_title_tv);
		titleTv.setText(title);
	}

	/**
	 * Reached only for touches that no child view handled. Tapping the backdrop therefore closes
	 * without setting a result, and the caller gets the default cancelled result.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returning here skips finish(), so taps on the card itself keep the screen open.
		case R.id.yf_customer_followup_bg_ll:
			return;
		case R.id.yf_confirm_rl:
			switch (type) {
			case TYPE_NAME_FLAG:
				lastIntent.putExtra("content", contentEt.getText().toString().trim());
				setResult(TYPE_NAME_FLAG + 10, lastIntent);
				break;
			case TYPE_PHONE_FLAG:
				lastIntent.putExtra("content", contentEt.getText().toString().trim());
				setResult(TYPE_PHONE_FLAG + 10, lastIntent);
				break;
			case TYPE_IDENTITYNUM_FLAG:
				lastIntent.putExtra("content", contentEt.getText().toString().trim());
				setResult(TYPE_IDENTITYNUM_FLAG + 10, lastIntent);
				break;
			case TYPE_QQ_FLAG:
				lastIntent.putExtra("content", contentEt.getText().toString().trim());
				setResult(TYPE_QQ_FLAG + 10, lastIntent);
				break;
			case TYPE_WEIXIN_FLAG:
				lastIntent.putExtra("content", contentEt.getText().toString().trim());
				setResult(TYPE_WEIXIN_FLAG + 10, lastIntent);
				break;
			case TYPE_BANKNUM_FLAG:
				lastIntent.putExtra("content", contentEt.getText().toString().trim());
				setResult(TYPE_BANKNUM_FLAG + 10, lastIntent);
				break;
			case TYPE_YEARS_FLAG:
				String str1 = content1Et.getText().toString().trim();
				String str2 = content2Et.getText().toString().trim();
				// Both parts filled gives "a-b", and both empty clears the value to "". With only
				// one part filled, a toast shows and the method returns before setResult and
				// finish.
				if (StringUtils.isNotEmpty(str1) && StringUtils.isNotEmpty(str2)) {
					lastIntent.putExtra("content", str1 + "-" + str2);
				} else if (StringUtils.isEmpty(str1) && StringUtils.isEmpty(str2)) {
					lastIntent.putExtra("content", "");
				} else {
					PromptManager.showToast(this, "请补全日期后再确定");
					return;
				}
				setResult(TYPE_YEARS_FLAG + 10, lastIntent);
				break;

			// An unknown type sets no result but still reaches finish below.
			default:
				break;
			}
			break;

		default:
			break;
		}
		finish();
	}

	/**
	 * 初始化activity切换动画
	 */
	private void initActivityAnimation() {
		// First resolves the theme's windowAnimationStyle resource, then reads that style's enter
		// and exit animations; each TypedArray is recycled once it has been read.
		TypedArray activityStyle = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowAnimationStyle });
		int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
		activityStyle.recycle();
		activityStyle = getTheme().obtainStyledAttributes(windowAnimationStyleResId,
				new int[] { android.R.attr.windowEnterAnimation, android.R.attr.windowExitAnimation });
		windowEnterAnimation = activityStyle.getResourceId(0, 0);
		windowExitAnimation = activityStyle.getResourceId(1, 0);
		activityStyle.recycle();
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
		// Must follow super.finish() to replace the default close transition; ids of 0 mean no
		// animation.
		overridePendingTransition(windowEnterAnimation, windowExitAnimation);
	}

	@Override
	protected void onDestroy() {
		// Clears the handle only if it still points here, so a newer instance set in its own
		// onCreate survives an older one being destroyed.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
