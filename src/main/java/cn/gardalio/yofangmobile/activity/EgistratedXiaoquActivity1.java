/*
 * Lets the user type a residential community name, with suggestions from a per-city SQLite
 * database, and returns the name to the screen that started it. onCreate reads the incoming
 * "xiaoqu" text and the app's current city before building the views. onResume looks up the city's
 * spelling in sqlite-init.db and attaches an autocomplete adapter only if sqlite-<spelling>.db
 * exists; without that file the field takes plain text. Confirming writes the name onto the
 * launching intent and returns it with RESULT_SELECT_XIAOQU_FLAG.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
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

/**
 * 小区选择类
 * 
 */
public class EgistratedXiaoquActivity1 extends Activity {

	private ImageView confirmIv;
	private AutoCompleteTextView xiaoquEt;
	private String xiaoquStr;
	private String xiaoquDbPath; // 小区数据库的路径
	private String city; // 当前城市
	private Handler handler;
	private XiaoquAutoCompleteAdapter cursorAdapter;
	/**
	 * Set in onResume from whether the city's database file exists; if the spelling lookup comes
	 * back empty it keeps its earlier value, which is false on the first resume.
	 */
	private boolean hasXiaoquDbFlag = false; // 标识是否具备相应的小区数据库

	private SQLiteDatabase db;
	/**
	 * The intent that launched this screen, reused as the result intent so the extras the caller
	 * sent travel back with the answer.
	 */
	private Intent lastIntent;

	public final static int REQUEST_SELECT_XIAOQU_FLAG = 201;

	public final static int RESULT_SELECT_XIAOQU_FLAG = 202;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_djcustomer_xiaoqu_activity);
		MainApplication.getInstance().addActivity(this);
		// initData must run before initView, which copies the incoming xiaoqu text into the field;
		// setListener needs the views that initView finds.
		initData();
		initView();
		setListener();
	}

	protected void onResume() {
		super.onResume();
		// Opened only for the city-to-spelling lookup and closed straight after; a spelling of
		// "hangzhou" would point at filesDir/sqlite-hangzhou.db.
		db = SQLiteDatabase.openDatabase(getFilesDir() + "/sqlite-init.db",
				null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		String citySpell = CitySelectDao.getSpellByCityName(db, city);
		db.close();
		if (StringUtils.isNotEmpty(citySpell)) {
			if (isFileExist(getFilesDir() + "/sqlite-" + citySpell + ".db")) {
				xiaoquDbPath = getFilesDir() + "/sqlite-" + citySpell + ".db";
				hasXiaoquDbFlag = true;
			} else {
				xiaoquDbPath = "";
				hasXiaoquDbFlag = false;
			}
		}

		xiaoquEt.clearFocus();

		if (hasXiaoquDbFlag) {
			cursorAdapter = new XiaoquAutoCompleteAdapter(this,
					R.layout.yf_autocomplete_item, null, "NAME",
					R.id.yf_email_item_tv, xiaoquDbPath, handler,
					"egistratedcustomer");
			xiaoquEt.setDropDownBackgroundResource(R.drawable.yf_dropdown_bg);
			// A threshold of 1 starts suggestions after the first typed character.
			xiaoquEt.setThreshold(1);
			xiaoquEt.setAdapter(cursorAdapter);
		}
	}

	private void setListener() {
		confirmIv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String xiaoquStr = xiaoquEt.getText().toString().trim();

				if (StringUtils.isEmpty(xiaoquStr)) {
					PromptManager.showToast(EgistratedXiaoquActivity1.this,
							"请输入小区名称");
				} else {
					// Writes the caller's "position" back onto the same intent; if the caller sent
					// none, -1 is stored.
					lastIntent
							.putExtra("position",
									lastIntent.getIntExtra("position", -1));

					lastIntent.putExtra("xiaoqu", xiaoquStr);
					setResult(RESULT_SELECT_XIAOQU_FLAG, lastIntent);
					finish();
				}

			}
		});
	}

	private void initView() {
		confirmIv = (ImageView) findViewById(R.id.yf_djcustomer_xiaoqu_confirm_iv);
		xiaoquEt = (AutoCompleteTextView) findViewById(R.id.yf_djhouse_xiaoqu_et);
		xiaoquEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) }); // 设置最大长度为30
		xiaoquEt.setText(xiaoquStr);
	}

	private void initData() {
		lastIntent = getIntent();
		xiaoquStr = lastIntent.getStringExtra("xiaoqu");

		city = CommonUtils.appCity(getBaseContext());
	}

	public void back(View v) {
		finish();
	}

	private boolean isFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
