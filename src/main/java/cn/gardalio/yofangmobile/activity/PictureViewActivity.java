/*
 * Runs a full-screen, title-less picture viewer for one project, with a header showing the title,
 * the current index and the total count. A bottom strip holds four category labels: xuanchuan,
 * xiaoguo, huxing and jiaotong. The activity publishes itself in the static instance and the
 * screen size in static fields. It exposes setters for the header and updateBottomTag for
 * highlighting, so other code can drive them. Clicking a label jumps PictureViewFragment's gallery
 * to the first picture of that category. That position is computed from the per-category counts
 * held by ProjectElectronicDetailNewActivity.instance. An empty category shows a toast instead.
 */
package cn.gardalio.yofangmobile.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.fragment.PictureViewFragment;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.PromptManager;

/**
 * ClassName:PictureViewActivity
 * Function: 项目详情-楼盘图片浏览
 */
public class PictureViewActivity extends FragmentActivity implements View.OnClickListener{

	private Handler handler = new Handler() ;
	
	/**
	 * Set at the start of onCreate so other classes can reach this activity without holding a
	 * reference.
	 */
	public static PictureViewActivity instance ;
	
	// 左上角的项目名称标题
	private TextView titleTv ;
	
	/**
	 * Only stored and returned through the getter and setter; updateBottomTag takes its flag as an
	 * argument rather than reading this field.
	 */
	private int currentFlag = 0 ;  // 保存当前图片类型
	// 底部Tab标记常量
	public static final int IS_XUANCHUAN_FLAG = 10 ;
	public static final int IS_XIAOGUO_FLAG  = 11 ; // 效果图标记
	public static final int IS_HUXING_FLAG  = 12 ; // 户型图标记
	public static final int IS_JIAOTONG_FLAG  = 13 ; // 交通图
	
	/**
	 * Static pixel size of the default display, filled once in initViews when the activity is
	 * created.
	 */
	public static int screenHeight,screenWidth ;
	
	private TextView totelpicNumTv ; // 总图片数目
	private TextView currentPicIndexTv ;  // 当前图片索引
	
	private TextView picXuanchuanTv ;
	private TextView picXiaoguoTv ;
	private TextView picHuxingTv ;
	private TextView picJiaotongTv ;// 底部4种图片名称Tv
	
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this ;
		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 定义全屏参数 
        // 设置全屏参数并标识该全屏选项将覆盖非全屏选项
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.yf_picture_view_activity) ;
		MainApplication.getInstance().addActivity(this);
		initViews() ;
	}
	
	/**
	 * initViews:初始化View. <br/>
	 */
	private void initViews(){
		// Read from the default display at creation, so later changes in orientation are not
		// reflected here.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth()  ;
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight() ;
		titleTv = (TextView) findViewById(R.id.yf_title_tv) ; 
		currentPicIndexTv = (TextView) findViewById(R.id.yf_currentpic_index_tv) ;
		totelpicNumTv = (TextView) findViewById(R.id.yf_totelpic_num_tv) ;
		picXuanchuanTv = (TextView) findViewById(R.id.yf_pic_xuanchuan_tv) ;
		picXiaoguoTv = (TextView) findViewById(R.id.yf_pic_xiaoguo_tv) ;
		picHuxingTv = (TextView) findViewById(R.id.yf_pic_huxing_tv) ;
		picJiaotongTv = (TextView) findViewById(R.id.yf_pic_jiaotong_tv) ;
		
		picXuanchuanTv.setOnClickListener(this) ;
		picXiaoguoTv.setOnClickListener(this) ;
		picHuxingTv.setOnClickListener(this) ;
		picJiaotongTv.setOnClickListener(this) ;
	}
	
	/**
	 * back:返回. <br/>
	 *	@param v
	 */
	public void back(View v){
		finish() ;
	}
	
	
	
	public int getCurrentFlag() {
		return currentFlag;
	}

	public void setCurrentFlag(int currentFlag) {
		this.currentFlag = currentFlag;
	}

	/**
	 * updateBottomTag:更新底部状态. <br/>
	 * @param flag 图片类型
	 */
	public void updateBottomTag(int flag){
		
		// Every label is reset to gray (170,170,170) first, then the matching one is set to white.
		// A flag outside 10 to 13 therefore leaves all four gray.
		clearBottomTag() ;
		switch (flag) {
		case IS_XUANCHUAN_FLAG: // 宣传图
			picXuanchuanTv.setTextColor(Color.rgb(255, 255, 255)) ;
			break;
		case IS_XIAOGUO_FLAG: // 效果
			picXiaoguoTv.setTextColor(Color.rgb(255, 255, 255)) ;
			break;
		case IS_HUXING_FLAG: // 户型
			picHuxingTv.setTextColor(Color.rgb(255, 255, 255)) ;
			break;
		case IS_JIAOTONG_FLAG: // 交通
			picJiaotongTv.setTextColor(Color.rgb(255, 255, 255)) ;
			break;
		default:
			break;
		}
	}
	
	/**
	 * clearBottomTag:清空标签颜色. <br/>
	 */
	private void clearBottomTag(){
		picXuanchuanTv.setTextColor(Color.rgb(170, 170, 170)) ;
		picXiaoguoTv.setTextColor(Color.rgb(170, 170, 170)) ;
		picHuxingTv.setTextColor(Color.rgb(170, 170, 170)) ;
		picJiaotongTv.setTextColor(Color.rgb(170, 170, 170)) ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yf_pic_xuanchuan_tv: // 宣传图
			// The gallery is treated as the categories laid end to end in the order xuanchuan,
			// xiaoguo, huxing, jiaotong. Each label's start index is the sum of the sizes before
			// it. For example, sizes 3, 5, 2 and 4 give starts 0, 3, 8 and 10. Both static
			// instances must already be set when a label is clicked.
			if(ProjectElectronicDetailNewActivity.instance.getXuanchuanSize() == 0){
				PromptManager.showToast(this, "没有宣传图") ;
			}else{
				PictureViewFragment.instance.getGallery().setSelection(0);
			}
			break;
		case R.id.yf_pic_xiaoguo_tv: // 效果图
			if(ProjectElectronicDetailNewActivity.instance.getXiaoguoSize() == 0){
				PromptManager.showToast(this, "没有效果图") ;
			}else{
				PictureViewFragment.instance.getGallery().setSelection(ProjectElectronicDetailNewActivity.instance.getXuanchuanSize());
			}
			break;
		case R.id.yf_pic_huxing_tv: // 户型
			if(ProjectElectronicDetailNewActivity.instance.getHuxingSize() == 0){
				PromptManager.showToast(this, "没有户型图") ;
			}else{
				// Skips past the xuanchuan and xiaoguo pictures; with sizes 3 and 5 this selects
				// position 8.
				PictureViewFragment.instance.getGallery().setSelection(ProjectElectronicDetailNewActivity.instance.getXuanchuanSize() + ProjectElectronicDetailNewActivity.instance.getXiaoguoSize());
			}
			break;
		case R.id.yf_pic_jiaotong_tv: // 交通
			if(ProjectElectronicDetailNewActivity.instance.getJiaotongSize() == 0){
				PromptManager.showToast(this, "没有交通图") ;
			}else{
				// Skips all three earlier categories; with sizes 3, 5 and 2 this selects position
				// 10.
				PictureViewFragment.instance.getGallery().setSelection(ProjectElectronicDetailNewActivity.instance.getXuanchuanSize() + ProjectElectronicDetailNewActivity.instance.getXiaoguoSize() + ProjectElectronicDetailNewActivity.instance.getHuxingSize());
			}
			break;
		default:
			break;
		}
		
	}
	
	public void setTitleTv(String titleTv) {
		this.titleTv.setText(titleTv);
	}

	public void setTotalPicNum(int num){
		// Appending "" turns the int into text; setText(int) would instead treat the number as a
		// string resource id.
		this.totelpicNumTv.setText( num+ "") ;
	}
	
	public void setCurrentPicIndex(int index){
		// The index is shown exactly as passed; no offset is added here, so callers decide whether
		// counting starts at 0 or 1.
		this.currentPicIndexTv.setText(index + "") ;
	}
	
	/**
	 * Exposes the handler created with the activity so callers can post work to its thread.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void finish(){
		MainApplication.getInstance().removeActivity(this);
		super.finish() ;
	}

}
