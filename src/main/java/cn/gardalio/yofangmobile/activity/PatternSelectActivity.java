/*
 * Shows a fixed list of room-count options, marks the one passed in the pattern extra, and hands
 * the tapped option back to the calling screen. The from extra picks the receiver: publish and
 * modify call setPattern on the static instance of PublishCooperationActivity or
 * ModifyCooperationActivity, and any other value just closes the screen.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;

import org.apache.commons.lang3.StringUtils;

/**
 * 户型选择页面
 *
 */
public class PatternSelectActivity extends Activity {

	private ListView selectLv;
	private TypeSelectAdapter adapter;
	/**
	 * List position indexes this array in both the adapter and the click handler, so tapping
	 * position 2 hands back 二室.
	 */
	private String[] patterns = {"未设置","一室","二室","三室","四室","四室以上"};
	//当前选择的户型
	private String pattern;
	private String from;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_patternselect_activity);
		MainApplication.getInstance().addActivity(this);
		//获取当前选择的户型
		pattern = getIntent().getStringExtra("pattern");
		//用来标识从哪个页面进入到本页面的数据
		from = getIntent().getStringExtra("from");
		selectLv = (ListView) findViewById(R.id.yf_pattern_select_lv);
		adapter = new TypeSelectAdapter();
		selectLv.setAdapter(adapter);
		
		selectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ("publish".equals(from)){
					PublishCooperationActivity.instance.setPattern(patterns[position]);
				}
				if ("modify".equals(from)){
					ModifyCooperationActivity.instance.setPattern(patterns[position]);
				}
				finish();
			}

		});
	}

	@Override
	public void finish() {
		// Removes the screen from the application's list that onCreate added it to.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
	private class TypeSelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return patterns.length;
		}

		@Override
		public Object getItem(int position) {
			return patterns[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(PatternSelectActivity.this, R.layout.yf_patternselect_item, null);
			TextView name = (TextView) view
					.findViewById(R.id.yf_pattern_name_tv);
			name.setText(patterns[position]);
			ImageView selectedIv = (ImageView) view.findViewById(R.id.yf_pattern_selected_iv);
			// StringUtils.equals accepts null, so with no pattern extra no row is marked;
			// INVISIBLE rather than GONE keeps the mark's space in every row.
			if (StringUtils.equals(pattern, patterns[position])){
				selectedIv.setVisibility(View.VISIBLE);
			}else{
				selectedIv.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}
}
