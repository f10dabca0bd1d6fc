/*
 * Lets a user publish a member sale by picking one of five term options and typing up to 50
 * characters of rules, then submitting them. onCreate reads memberSaleId from the launching intent
 * before building the views, then routes clicks on the five option rows and the submit button to
 * onClick. Option clicks clear all five image views before selecting one, so the selected flags
 * act as a single choice. On submit the input is validated, then a MyHttpTask builds a request map
 * from the chosen option and the text and passes it to OwnerhouseEngineImpl. onPostExecute shows a
 * success dialog or the engine's error message.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.dialog.CustomBaseDialog;
import cn.gardalio.yofangmobile.engine.OwnerhouseEngineImpl;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 类描述：发布会员特卖界面
 * 
 */

public class PublishMemberSaleActivity extends Activity implements View.OnClickListener{

	
	
	/**
	 * Tappable rows, one per term option; a click on a row selects the image view at the same
	 * position below.
	 */
	private LinearLayout check1Ll,check2Ll,check3Ll,check4Ll,check5Ll;
	
	/**
	 * The chosen term is kept only in these views' selected flags; no other field records it, so
	 * the request reads the choice back from here.
	 */
	private ImageView check1Iv,check2Iv,check3Iv,check4Iv,check5Iv;
	
	private EditText inputEt;
	
	private Button submitBtn;
	
	/**
	 * Read from the intent extra memberSaleId and sent unchanged in the request; it is null if the
	 * extra is absent.
	 */
	private String memberSaleId;
	
    /**
     * Held in a field so that the dialog's own button listeners can dismiss it.
     */
    private CustomBaseDialog customBaseDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_pulish_membersale_activity);
		MainApplication.getInstance().addActivity(this);
		// initData only reads the intent, so it can run before any view is looked up.
		initData();
		initView();
		setListener();
	}
	
	
	
	//初始化
	private void initView(){
		check1Ll=(LinearLayout) findViewById(R.id.yf_publishmembersale_check1_ll);
		check2Ll=(LinearLayout) findViewById(R.id.yf_publishmembersale_check2_ll);
		check3Ll=(LinearLayout) findViewById(R.id.yf_publishmembersale_check3_ll);
		check4Ll=(LinearLayout) findViewById(R.id.yf_publishmembersale_check4_ll);
		check5Ll=(LinearLayout) findViewById(R.id.yf_publishmembersale_check5_ll);
		
		check1Iv=(ImageView) findViewById(R.id.yf_publishmembersale_check1_iv);
		check2Iv=(ImageView) findViewById(R.id.yf_publishmembersale_check2_iv);
		check3Iv=(ImageView) findViewById(R.id.yf_publishmembersale_check3_iv);
		check4Iv=(ImageView) findViewById(R.id.yf_publishmembersale_check4_iv);
		check5Iv=(ImageView) findViewById(R.id.yf_publishmembersale_check5_iv);
		
		inputEt=(EditText) findViewById(R.id.yf_publishmembersale_input_et);
		
		//限制输入长度
		inputEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		
		submitBtn=(Button) findViewById(R.id.yf_publishmembersale_submit_btn);
	}
	
	//设置监听器
	private void setListener(){
		check1Ll.setOnClickListener(this);
		check2Ll.setOnClickListener(this);
		check3Ll.setOnClickListener(this);
		check4Ll.setOnClickListener(this);
		check5Ll.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}
	
	//初始化data 
	private void initData()
	{
		Intent intent=getIntent();
		memberSaleId=intent.getStringExtra("memberSaleId");
	}

	@Override
	public void onClick(View v) {
		// Each row click first clears all five selections, so at most one term is selected at a
		// time; tapping the row that is already selected leaves it selected.
		switch(v.getId())
		{
			case R.id.yf_publishmembersale_check1_ll:
				clearAllCheck();
				check1Iv.setSelected(true);
				break;
				
			case R.id.yf_publishmembersale_check2_ll:
				clearAllCheck();
				check2Iv.setSelected(true);
				break;
				
			case R.id.yf_publishmembersale_check3_ll:
				clearAllCheck();
				check3Iv.setSelected(true);
				break;
				
			case R.id.yf_publishmembersale_check4_ll:
				clearAllCheck();
				check4Iv.setSelected(true);
				break;
				
			case R.id.yf_publishmembersale_check5_ll:
				clearAllCheck();
				check5Iv.setSelected(true);
				break;
				
			case R.id.yf_publishmembersale_submit_btn:
				requestPublishMemberSale();
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Validation comes first: it needs one selected term and non-empty trimmed rule text, so text
	 * made only of spaces counts as empty. Each failure shows an error dialog and returns before
	 * any request is sent.
	 */
	private void requestPublishMemberSale(){
		//校验数据
		if(!check1Iv.isSelected()&&!check2Iv.isSelected()&&!check3Iv.isSelected()&&!check4Iv.isSelected()&&!check5Iv.isSelected())
		{
			PromptManager.showErrorDialog(PublishMemberSaleActivity.this, "请选择合作期限!", false);
			return;
		}
		if(StringUtils.isEmpty(inputEt.getText().toString().trim()))
		{
			PromptManager.showErrorDialog(PublishMemberSaleActivity.this, "请填写合作规则!", false);
			return;
		}
		
		// The progress dialog opened here is closed at the top of onPostExecute, whatever the
		// outcome.
		PromptManager.showProgressDialog(PublishMemberSaleActivity.this, "请稍等...");
		new MyHttpTask<Object>(PublishMemberSaleActivity.this){
			
			private OwnerhouseEngineImpl ownerhouseEngineImpl;
			

			@Override
			protected Object doInBackground(Object... params) {
				// The engine is kept in a field of the anonymous task so that onPostExecute can
				// read its error code and message after the request.
				ownerhouseEngineImpl=new OwnerhouseEngineImpl();
				
				Map<String, String> requestDataMap = new HashMap<String, String>();
				requestDataMap.put("userId", MainApplication.getInstance().getUserName());
				requestDataMap.put("memberSaleId", memberSaleId);
				// The rule text is sent under the key yongjin, trimmed the same way as in
				// validation.
				requestDataMap.put("yongjin",inputEt.getText().toString().trim() );
				requestDataMap.put("device", "1");
				requestDataMap.put("version", CommonUtils.getAppVersion(PublishMemberSaleActivity.this));
				
				// Maps the selected row to validityDate by position; for example, selecting the
				// third row sends "3". The first selected view in order wins, and the click
				// handler keeps only one of them selected.
				if(check1Iv.isSelected())
				{
					requestDataMap.put("validityDate", "1");
				}else if(check2Iv.isSelected())
				{
					requestDataMap.put("validityDate", "2");
				}else if(check3Iv.isSelected())
				{
					requestDataMap.put("validityDate", "3");
				}else if(check4Iv.isSelected())
				{
					requestDataMap.put("validityDate", "4");
				}else if(check5Iv.isSelected())
				{
					requestDataMap.put("validityDate", "5");
				}
				
				// The task itself returns null; the outcome is read from the engine's error code
				// and message afterwards.
				ownerhouseEngineImpl.requestPublishMemberSale(requestDataMap,PublishMemberSaleActivity.this);
				return null;
			}
			
			/**
			 * 网络加载完成之后的
			 */
			@Override
			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				// An error code of 1 means the sale was published; any other value shows the
				// engine's error message instead.
				if (ownerhouseEngineImpl.getErrorCode() == 1) {
					customBaseDialog = new CustomBaseDialog(PublishMemberSaleActivity.this);
					customBaseDialog.setTitle("示例应用");
					customBaseDialog.setMessage("合作发布成功,可前往合作专区查看.");
					// Both buttons set RESULT_TO_PUBLISH_MEMBERSALE_FLAG before finishing. The
					// caller gets the same result whether the user stays or goes on to
					// CooperationActivity.
					customBaseDialog.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customBaseDialog.dismiss();
							PublishMemberSaleActivity.this.setResult(MyhousingDetailActivity.RESULT_TO_PUBLISH_MEMBERSALE_FLAG);
							PublishMemberSaleActivity.this.finish();
						}
					});
					customBaseDialog.setNeutralButton("查看", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							customBaseDialog.dismiss();
							Intent intent = new Intent(PublishMemberSaleActivity.this, CooperationActivity.class);
							startActivity(intent);
							PublishMemberSaleActivity.this.setResult(MyhousingDetailActivity.RESULT_TO_PUBLISH_MEMBERSALE_FLAG);
							finish();
						}
					});
					// The dialog is not cancelable, so the user must press one of its two buttons,
					// and each of them finishes the activity.
					customBaseDialog.setCancelable(false);
					customBaseDialog.show();
				} else {
                   PromptManager.showErrorDialog(PublishMemberSaleActivity.this, ownerhouseEngineImpl.getErrorMessage(), false);
				}
			}
		}.executeProxy();
	}
	
	
	/**
	 * Called before every new selection so that the single-choice rule holds.
	 */
	private void clearAllCheck(){
		check1Iv.setSelected(false);
		check2Iv.setSelected(false);
		check3Iv.setSelected(false);
		check4Iv.setSelected(false);
		check5Iv.setSelected(false);
	}
	
	/**
	 * Has the public View-parameter signature that a layout onClick attribute requires.
	 */
	public void back(View view) {
		finish();
	}
	
	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

}
