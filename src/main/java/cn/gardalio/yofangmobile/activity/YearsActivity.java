/*
 * Lists the years from the current year down to 1980 as "N年" labels, reusing the house type
 * selection layout with its own title. It scrolls to the year passed in the "year" extra, or near
 * 2002 when none is given. A tap passes the label to the static instance of
 * EgistrationhouseActivity or EgistrationhouseUpdateActivity, chosen by the "from" extra, and then
 * closes.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class YearsActivity extends Activity {
	private ListView selectLv;
	private YearsAdapter adapter;
	private TextView titleTv;
	private String year ;
	private String from ;
	private int currentYear;
	private List<String> yearsList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_housetypeselect_activity);
		MainApplication.getInstance().addActivity(this);
		// Fills yearsList and currentYear before the adapter and the scroll position use them.
		initData();
		from = getIntent().getStringExtra("from"); 
		year = getIntent().getStringExtra("year"); 
		titleTv = (TextView) findViewById(R.id.yf_housetypesselect_title);
		titleTv.setText("请选择年代");
		selectLv = (ListView) findViewById(R.id.yf_housetype_select_lv);
		adapter = new YearsAdapter();
		selectLv.setAdapter(adapter);
		selectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Updating year first also moves the check mark to this row, since getView
				// compares against it.
				year = yearsList.get(position);
				if("egistrationhouse".equals(from)){
					EgistrationhouseActivity.instance.setYears(year);
				}else if("egistrationhouseUpdate".equals(from)){
					EgistrationhouseUpdateActivity.instance.setYears(year);
				}
				finish();
			}
		});
		if(!StringUtils.isEmpty(year)&&!StringUtils.equals("请选择", year)){
			// The list falls from currentYear at index 0, so a year's index is currentYear minus
			// that year; for example, a year five below the current one is at index 5. Text other
			// than "N年" makes Integer.valueOf throw.
			selectLv.setSelection((currentYear-Integer.valueOf(year.replace("年", ""))));
		}else{
			// Without a year, the list scrolls to 2002 at index currentYear - 2002, clamped to 0.
			selectLv.setSelection((currentYear-2002 < 0 ? 0 : (currentYear-2002)));
		}
	}
	private void initData() {
		currentYear = Calendar.getInstance().get(Calendar.YEAR) ;
		// The loop stops at 1980, so the list holds currentYear - 1979 entries.
		for(int i = currentYear ; i > 1979 ; i--)
			yearsList.add(i+"年");
	}
	/**
	 * Public so callers can move the scroll position from outside.
	 */
	public void updateListViewSelection(int position) {
		selectLv.setSelection(position);
	}

	private class YearsAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return yearsList.size();
		}

		@Override
		public Object getItem(int position) {
			return yearsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(YearsActivity.this, R.layout.yf_housetypeselect_item, null);
			TextView name = (TextView) view.findViewById(R.id.yf_housetype_name_tv);
			name.setText(yearsList.get(position));
			ImageView selectedIv = (ImageView) view.findViewById(R.id.yf_housetype_selected_iv);
			// StringUtils.equals handles a null year; only the matching label shows the check
			// mark.
			if(StringUtils.equals(year, yearsList.get(position))){
				selectedIv.setVisibility(View.VISIBLE);
			}else{
				selectedIv.setVisibility(View.INVISIBLE);
			}
			return view;
		}
		
	}
	@Override
	public void finish() {
		// Removes this activity from the application's list before the normal finish.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
