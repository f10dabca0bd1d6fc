/*
 * Lets the user write a cooperation introduction of up to 500 characters, shows a live character
 * count, and hands the confirmed text back to the publish or modify screen named by the "from"
 * extra. onCreate reads the extras, binds the views, then attaches the listeners. onResume fills
 * the field once from the "introContent" extra and refreshes the count. Confirm rejects empty text
 * with an error dialog; otherwise it writes the text into the calling screen's static instance and
 * closes.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.PromptManager;

import org.apache.commons.lang3.StringUtils;

/**
 * 协作简介 
 * 
 */
public class CooperationIntroActivity extends Activity {

	private EditText introContentEt ;
	private Button introResetBtn ;
	private Button introConfirmBtn ;
	private TextView introCountTv ;
	
	private String from ;
	private String introContent ;
	private boolean introShown ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_cooperationintro_activity);
		MainApplication.getInstance().addActivity(this);
		// True when the activity is being recreated, so onResume leaves alone the text the
		// EditText restored itself instead of overwriting it with the original extra.
		introShown = savedInstanceState != null ;
		
		initData();
		initView();
		setListener();
	}
	
	
	private void initData() {
		introContent = getIntent().getStringExtra("introContent") ;
		from = getIntent().getStringExtra("from") ;
	}
	
	
	private void initView(){
		introContentEt = (EditText) findViewById(R.id.yf_cooperation_intro_content_et) ;
		// Caps input at 500 characters, so the counter never shows more than 500.
		introContentEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
		introCountTv = (TextView) findViewById(R.id.yf_cooperation_intro_count_tv) ;
		introResetBtn = (Button) findViewById(R.id.yf_cooperation_intro_reset_btn) ;
		introConfirmBtn = (Button) findViewById(R.id.yf_cooperation_intro_confirm_btn) ;
	}
	
	
	private void setListener(){
		introContentEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the whole current text, not just the change: typing "ab" into an empty
				// field shows "2", and the reset button's setText("") also fires this and shows
				// "0".
				int length = s.toString().length() ; 
				introCountTv.setText(length+"") ;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		introResetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				introContentEt.setText("") ;
			}
		});
		
		introConfirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				introContent = introContentEt.getText().toString() ;
				if (StringUtils.isEmpty(introContent)) {
					PromptManager.showErrorDialog(CooperationIntroActivity.this, "简介内容不能为空", false);
				}else {
					// Any other or missing "from" value closes the screen without handing the text
					// back.
					if ("publish".equals(from)) {
						PublishCooperationActivity.instance.setIntroContent(introContent);
					} else if ("modify".equals(from)) {
						ModifyCooperationActivity.instance.setIntroContent(introContent);
					} 
					finish() ;
				}
			}
		});
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on the first resume only. The field is set from introContent, which changes only on confirm,
		// and null shows as empty.
		if (!introShown) {
			introContentEt.setText(StringUtils.isEmpty(introContent) ? "" : introContent);
			introShown = true ;
		}
		introCountTv.setText(introContentEt.getText().toString().length()+"") ;
	}
	
	
	
	public void back(View view){
		finish() ;
	}
	
	
	@Override
	public void finish() {
		// Unregisters from the application's activity list before closing; back() and the default
		// back-key handling both end up here.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
}
