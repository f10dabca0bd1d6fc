package cn.gardalio.yofangmobile.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.fragment.PictureViewYezhuFragment;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.PromptManager;

/**
 * Full-screen picture viewer with a title, a current/total counter and three section tabs. The
 * tabs move PictureViewYezhuFragment.instance's gallery to the first indoor, floor-plan or
 * exterior picture. onCreate publishes the activity through the static instance, stores the screen
 * size in static fields, reads the "flag" extra and wires the tabs to onClick. Section sizes
 * always come from ProjectGuesthousesDetailActivity.instance, so it and the fragment must exist
 * before a tab is tapped.
 */
public class ShowBigphotoActivity extends FragmentActivity implements
		OnClickListener {

	public static ShowBigphotoActivity instance;
	private TextView shineiTv;
	private TextView titleTv;
	private TextView currentPicIndexTv;
	private TextView totelpicNumTv;
	private TextView huxingTv;
	private TextView waijingTv;
	private LinearLayout bottomTagLl;

	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Mode from the "flag" extra, -1 if missing; only the indoor tab reads it.
	 */
	private int bigPhotoFlag = 0;
	
	
	/**
	 * Mode values this class defines; the 101 mode is referenced through ShowBigphoto1Activity
	 * instead.
	 */
	public static final int PHOTO_BIG_YOUFANGKE = 102;
	public static final int  PHOTO_BIG_COOPERATION = 103;
	public static final int  PHOTO_BIG_MYHOUSING = 104;
	
	
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		bigPhotoFlag = getIntent().getIntExtra("flag", -1);
		// Both window changes must happen before setContentView installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.yf_picturebig_view_activity);
		MainApplication.getInstance().addActivity(this);
		initViews();
	}

	private void initViews() {
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		titleTv = (TextView) findViewById(R.id.yf_title_tv);
		currentPicIndexTv = (TextView) findViewById(R.id.yf_currentpic_index_tv);
		totelpicNumTv = (TextView) findViewById(R.id.yf_totelpic_num_tv);
		shineiTv = (TextView) findViewById(R.id.yf_youfangke_shinei_tv);
		huxingTv = (TextView) findViewById(R.id.yf_youfangke_huxing_tv);
		waijingTv = (TextView) findViewById(R.id.yf_youfangke_waijing_tv);
		shineiTv.setOnClickListener(this);
		huxingTv.setOnClickListener(this);
		waijingTv.setOnClickListener(this);
	}

	public void back(View view) {
		finish();
	}

	public int getBigPhotoFlag() {
		return bigPhotoFlag;
	}

	public void setBigPhotoFlag(int bigPhotoFlag) {
		this.bigPhotoFlag = bigPhotoFlag;
	}

	private void clearBottomTag() {
		shineiTv.setTextColor(Color.rgb(170, 170, 170));
		huxingTv.setTextColor(Color.rgb(170, 170, 170));
		waijingTv.setTextColor(Color.rgb(170, 170, 170));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_youfangke_shinei_tv:
			// An empty indoor section is checked only in the 101 mode; every other mode jumps to
			// index 0 without checking.
			if (bigPhotoFlag == ShowBigphoto1Activity.PHOTO_BIG_YEZHU) {
				if (ProjectGuesthousesDetailActivity.instance.getImagesSize() == 0) {
					PromptManager.showToast(this, "没有室内图");
				} else {
					PictureViewYezhuFragment.instance.getGallery().setSelection(0);
				}
			}else{
				PictureViewYezhuFragment.instance.getGallery().setSelection(0);
			}
			break;
		case R.id.yf_youfangke_huxing_tv:
			// Floor-plan pictures start right after the indoor ones, at index getImagesSize().
			// With none, a toast is shown and the gallery stays put.
			if (ProjectGuesthousesDetailActivity.instance.getRoomImagesSize() == 0) {
				PromptManager.showToast(this, "没有户型图");
			} else {
				PictureViewYezhuFragment.instance
						.getGallery()
						.setSelection(ProjectGuesthousesDetailActivity.instance.getImagesSize());
			}
			break;
		case R.id.yf_youfangke_waijing_tv:
			if (ProjectGuesthousesDetailActivity.instance.getOutDoorImagesSize() == 0) {
				PromptManager.showToast(this, "没有外景图");
			} else {
				// Exterior pictures start after the indoor and floor-plan ones: 4 indoor plus 1
				// floor plan gives index 5.
				PictureViewYezhuFragment.instance
						.getGallery()
						.setSelection(ProjectGuesthousesDetailActivity.instance
								.getImagesSize()
								+ ProjectGuesthousesDetailActivity.instance
										.getRoomImagesSize());
			}
			break;
		}
	}

	public void setTotalPicNum(int num) {
		// Builds a String so setText does not take the int as a resource id.
		totelpicNumTv.setText(new StringBuilder(String.valueOf(num)).toString());
	}

	public void setCurrentPicIndex(int index) {
		currentPicIndexTv.setText(new StringBuilder(String.valueOf(index))
				.toString());
	}

	public Handler getHandler() {
		// Exposes the Handler created with the activity, bound to the looper of the thread that
		// constructed it.
		return handler;
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
