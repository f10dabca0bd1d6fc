/*
 * Lets the user enter a xiaoqu name, with autocomplete from a per-city SQLite database, and
 * returns it to the caller. initData reads the pre-filled name and the caller's Intent and finds
 * the current city. Each onResume looks up the city's spelling in sqlite-init.db and attaches the
 * autocomplete adapter only if the matching sqlite-<spelling>.db file exists. On confirm, a
 * non-empty name and the passed position are returned with RESULT_SELECT_XIAOQU_FLAG.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.XiaoquAutoCompleteAdapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.db.dao.CitySelectDao;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class EgistratedXiaoquActivity extends Activity {

	private ImageView confirmIv;
	private AutoCompleteTextView xiaoquEt;
	private Handler handler;

	public static final int REQUEST_SELECT_XIAOQU_FLAG = 201;
	public static final int RESULT_SELECT_XIAOQU_FLAG = 202;
	private SQLiteDatabase db;
	private String city;
	private String xiaoquStr;
	private Intent lastIntent;
	private String xiaoquDbPath;
	/**
	 * Stays false until onResume finds the city database file, and while it is false no
	 * autocomplete adapter is set.
	 */
	private boolean hasXiaoquDbFlag = false;
	private XiaoquAutoCompleteAdapter cursorAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_djcustomer_xiaoqu_activity);

		// 添加activity至application以便统一管理
		MainApplication.getInstance().addActivity(this);

		// 初始化变量
		initData();
		// 初始化组件
		initView();
		// 为组件定义监听器
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The init database is opened and closed inside each onResume only to turn the city name
		// into its spelling.
		db = SQLiteDatabase.openDatabase(getFilesDir() + "/sqlite-init.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		String citySpell = CitySelectDao.getSpellByCityName(db, city);
		db.close();
		// When the spelling is empty, xiaoquDbPath and hasXiaoquDbFlag keep their earlier values
		// instead of being reset.
		if(StringUtils.isNotEmpty(citySpell)) {
			if(isFileExist(getFilesDir() + "/sqlite-" + citySpell +".db")){
				xiaoquDbPath = getFilesDir() + "/sqlite-" + citySpell +".db";
				hasXiaoquDbFlag = true;
			} else {
				xiaoquDbPath = "";
				hasXiaoquDbFlag = false;
			}
		}
		xiaoquEt.clearFocus();
		if(hasXiaoquDbFlag) {
			cursorAdapter  = new XiaoquAutoCompleteAdapter(EgistratedXiaoquActivity.this, R.layout.yf_autocomplete_item, null, "NAME", R.id.yf_email_item_tv, xiaoquDbPath, handler, "egistratedcustomer");
			xiaoquEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);
			// With a threshold of 1, suggestions are queried after the first typed character.
			xiaoquEt.setThreshold(1);
			xiaoquEt.setAdapter(cursorAdapter);
		}
	}

	private void setListener() {
		confirmIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This local shadows the field, so the field keeps the value that arrived in the
				// Intent.
				String xiaoquStr = xiaoquEt.getText().toString().trim();
				if(StringUtils.isEmpty(xiaoquStr)) {
					PromptManager.showToast(EgistratedXiaoquActivity.this, "请输入小区名称");
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(EgistratedXiaoquActivity.this.getWindow().getDecorView().getWindowToken(), 0);
					}
					// The caller's own Intent is returned, so its other extras come back too; the
					// position is echoed, with -1 written when none was passed.
					lastIntent.putExtra("position", lastIntent.getIntExtra("position",-1));
					lastIntent.putExtra("xiaoqu", xiaoquStr);
					EgistratedXiaoquActivity.this.setResult(RESULT_SELECT_XIAOQU_FLAG, lastIntent);
					EgistratedXiaoquActivity.this.finish();
				}
			}
		});
	}

	// 初始化组件
	private void initView() {
		confirmIv = (ImageView)findViewById(R.id.yf_djcustomer_xiaoqu_confirm_iv);
		xiaoquEt = (AutoCompleteTextView)findViewById(R.id.yf_djhouse_xiaoqu_et);
		// Names are capped at 30 characters.
		xiaoquEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		xiaoquEt.setText(xiaoquStr);
	}

	/** 初始化变量 */
	private void initData() {
		lastIntent = getIntent();
		xiaoquStr = lastIntent.getStringExtra("xiaoqu");
		// The city is read once here, so a city change is seen only when the activity is created
		// again.
		city = CommonUtils.appCity(getBaseContext());
	}

	// 后退
	public void back(View v) {
		this.finish();
	}

	/**
	 * Only checks that a file exists at the path, not that it can be opened as a database.
	 */
	private boolean isFileExist(String fileName){
		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * Both back and confirm end here, so the activity is always removed from MainApplication's
	 * list before it closes.
	 */
	@Override
	public void finish() {
		// 移除作用Activity
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
