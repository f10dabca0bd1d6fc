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
 * Full-screen picture viewer whose three section tabs (indoor, floor plan, exterior) jump
 * PictureViewYezhuFragment.instance's gallery to each section's first picture. The "flag" extra
 * chooses where section sizes come from: 101 reads ProjectGuesthousesDetailActivity.instance and
 * 105 reads OwnerhouseDetailActivity.instance, so the matching activity must be alive. With any
 * other flag, including the -1 used when the extra is missing, tab taps do nothing. onCreate
 * publishes the activity through the static instance and the screen size through static fields.
 * The public setters and updateBottomTag let callers update the counter and tab highlight.
 */
public class ShowYezhuphotoActivity extends FragmentActivity implements
		OnClickListener {

	public static ShowYezhuphotoActivity instance;
	private TextView huxingTv;
	private TextView shineiTv;
	private TextView waijingTv;
	private TextView titleTv;
	private TextView currentPicIndexTv;
	private TextView totelpicNumTv;
	private LinearLayout bottomTagLl;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Set from the "flag" extra in onCreate, -1 when absent; it decides the source of section
	 * sizes in onClick.
	 */
	private int bigPhotoFlag = 0;
	
	
	public static final int PHOTO_BIG_YEZHU = 101;
	public static final int PHOTO_BIG_OWNERHOUSE = 105;

	/**
	 * Tab ids for updateBottomTag; each one whitens a single tab.
	 */
	public static final int IS_SHINEI_FLAG = 20;
	public static final int IS_HUXING_FLAG = 21;
	public static final int IS_WAIJING_FLAG = 22;
	
	/**
	 * Stored and exposed through getCurrentFlag and setCurrentFlag; nothing in this class reads
	 * it.
	 */
	private int currentFlag = 2;
	private Handler handler = new Handler();
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 instance = this;

		 bigPhotoFlag = getIntent().getIntExtra("flag", -1);
		 // Requested before setContentView, as the window requires, together with the full-screen
		 // flag.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 setContentView(R.layout.yf_pictureyezhu_view_activity);
		 MainApplication.getInstance().addActivity(this);
		 initViews();
	 }
	
	 private void initViews() {
		 screenWidth =
		 getWindow().getWindowManager().getDefaultDisplay().getWidth();
		 screenHeight =
		 getWindow().getWindowManager().getDefaultDisplay().getHeight();
		 titleTv = (TextView) findViewById(R.id.yf_title_tv);
		 currentPicIndexTv = (TextView)
		 findViewById(R.id.yf_currentpic_index_tv);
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

	public int getCurrentFlag() {
		return currentFlag;
	}

	public void setCurrentFlag(int currentFlag) {
		this.currentFlag = currentFlag;
	}
	 
	public int getBigPhotoFlag() {
		return bigPhotoFlag;
	}

	public void setBigPhotoFlag(int bigPhotoFlag) {
		this.bigPhotoFlag = bigPhotoFlag;
	}

	/**
	 * Resets all tabs to grey first so at most one is highlighted; an unknown flag leaves none
	 * white.
	 */
	public void updateBottomTag(int flag) {
		clearBottomTag();
		 switch (flag) {
		 case IS_SHINEI_FLAG:
			 shineiTv.setTextColor(Color.rgb(255, 255, 255));
			 break;
		 case IS_HUXING_FLAG:
			 huxingTv.setTextColor(Color.rgb(255, 255, 255));
			 break;
		 case IS_WAIJING_FLAG:
			 waijingTv.setTextColor(Color.rgb(255, 255, 255));
			 break;
		 }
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
		 // Indoor always starts at index 0; the check only decides between a toast and the jump.
		 if (bigPhotoFlag == PHOTO_BIG_YEZHU) {
		 if (ProjectGuesthousesDetailActivity.instance.getImagesSize() == 0) {
		 PromptManager.showToast(this, "没有室内图");
		 } else {
		 PictureViewYezhuFragment.instance.getGallery().setSelection(0);
		 }
		 }else if(bigPhotoFlag == PHOTO_BIG_OWNERHOUSE){
			 if(OwnerhouseDetailActivity.instance.getImagesSize() == 0){
				 PromptManager.showToast(this, "没有室内图");
			 }else{
				PictureViewYezhuFragment.instance.getGallery().setSelection(0); 
			 }
		 }
		 break;
		 case R.id.yf_youfangke_huxing_tv:
		 // Floor plans begin after the indoor pictures of whichever detail activity the flag
		 // selects.
		 if(bigPhotoFlag == PHOTO_BIG_YEZHU){
			 if (ProjectGuesthousesDetailActivity.instance.getRoomImagesSize() ==
		 0) {
		 PromptManager.showToast(this, "没有户型图");
		 } else {
		 PictureViewYezhuFragment.instance
		 .getGallery()
		 .setSelection(ProjectGuesthousesDetailActivity.instance.getImagesSize());
		 }
		 }else if(bigPhotoFlag == PHOTO_BIG_OWNERHOUSE){
			// The owner listing uses the same layout: with 6 indoor pictures, the floor plans
			// start at index 6.
			if(OwnerhouseDetailActivity.instance.getRoomImagesSize() == 0){
				PromptManager.showToast(this, "没有户型图");
			}else{
				PictureViewYezhuFragment.instance
				 .getGallery()
				 .setSelection(OwnerhouseDetailActivity.instance.getImagesSize());
			}
		}
		 break;
		 case R.id.yf_youfangke_waijing_tv:
			 // Exterior pictures follow the indoor and floor-plan ones; 2 indoor and 3 floor plans
			 // put the first exterior picture at index 5.
			 if(bigPhotoFlag == PHOTO_BIG_YEZHU){
				 if (ProjectGuesthousesDetailActivity.instance.getOutDoorImagesSize()
		 == 0) {
		 PromptManager.showToast(this, "没有外景图");
		 } else {
		 PictureViewYezhuFragment.instance
		 .getGallery()
		 .setSelection(ProjectGuesthousesDetailActivity.instance
		 .getImagesSize()
		 + ProjectGuesthousesDetailActivity.instance
		 .getRoomImagesSize());
		 }
			 }else if(bigPhotoFlag == PHOTO_BIG_OWNERHOUSE){
				 if(OwnerhouseDetailActivity.instance.getOutDoorImagesSize() == 0){
					 PromptManager.showToast(this, "没有外景图");
				 }else{
					 // The owner branch uses the same sum, read from OwnerhouseDetailActivity.
					 PictureViewYezhuFragment.instance
					 .getGallery()
					 .setSelection(OwnerhouseDetailActivity.instance.getImagesSize()+OwnerhouseDetailActivity.instance.getRoomImagesSize());
				 }
			 }
		 break;
		 }
	}

	public void setTotalPicNum(int size) {
		// String conversion keeps setText from treating the int as a resource id.
		totelpicNumTv.setText(new StringBuilder(String.valueOf(size)).toString());
	}

	public void setCurrentPicIndex(int position) {
		currentPicIndexTv.setText(new StringBuilder(String.valueOf(position))
				.toString());
	}
	 
	public Handler getHandler() {
		// Returns the Handler made when the activity was constructed, tied to that thread's
		// looper.
		return handler;
	}
	 
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
