/*
 * Lists orientation strings from a resource array and marks the one passed in the "orientation"
 * extra. Tapping a row stores that choice, pushes it to the screen named by the "from" extra
 * through that screen's static instance, and finishes. The house-type selection layouts are reused
 * with a different title.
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
 * 朝向
 */
public class OrientationSelectActivity extends Activity {

	private TextView titleTv ;
	private ListView selectLv ;

	private String from ;
	/**
	 * Holds the current choice: it starts from the intent extra, may be null, and is overwritten
	 * on each tap.
	 */
	private String orientation ;

	private String[] orientations ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_housetypeselect_activity);
		MainApplication.getInstance().addActivity(this);

		orientations = getResources().getStringArray(R.array.yf_djhouse_orientation) ;
		from = getIntent().getStringExtra("from") ;
		orientation = getIntent().getStringExtra("orientation") ;

		titleTv = (TextView) findViewById(R.id.yf_housetypesselect_title) ;
		titleTv.setText("请选择朝向") ;
		selectLv = (ListView) findViewById(R.id.yf_housetype_select_lv) ;
		selectLv.setAdapter(new OrientationAdapter()) ;
		selectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				orientation = orientations[position] ;
				// Only these two "from" values forward the choice; any other value, or none, just
				// finishes. The target screen's static instance must be non-null at this point.
				if ("egistrationhouse".equals(from)) {//登记房源
					EgistrationhouseActivity.instance.setOrientation(orientation);
				} else if ("egistrationhouseUpdate".equals(from)) {//编辑房源
					EgistrationhouseUpdateActivity.instance.setOrientation(orientation);
				}
				finish() ;
			}
		});
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}

	private class OrientationAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return orientations.length;
		}

		@Override
		public Object getItem(int position) {
			return orientations[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every position; convertView is not reused.
			View view = View.inflate(OrientationSelectActivity.this, R.layout.yf_housetypeselect_item, null) ;
			TextView name = (TextView) view.findViewById(R.id.yf_housetype_name_tv) ;
			name.setText(orientations[position]) ;
			ImageView selectedIv = (ImageView) view.findViewById(R.id.yf_housetype_selected_iv) ;
			// StringUtils.equals is null-safe, so when no orientation was passed in, no row is
			// marked.
			selectedIv.setVisibility(StringUtils.equals(orientation, orientations[position]) ? View.VISIBLE : View.INVISIBLE) ;
			return view;
		}
	}
}
