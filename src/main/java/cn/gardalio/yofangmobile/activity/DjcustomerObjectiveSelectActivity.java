/*
 * Picker for a customer's purpose. Rows come from the customer purpose string array, and the
 * "purpose" extra marks the current choice with a check mark. A tap hands the selection through
 * setObjective to the static instance of the customer registration or edit screen, chosen by
 * "from", then closes the picker.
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
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 客源目的
 * 
 *
 */
public class DjcustomerObjectiveSelectActivity extends Activity {

	private TextView titleTv ;
	private ListView selectLv ;
	private OrientationAdapter adapter ;
	
	private String from ;
	private String purpose ;
	
	private List<String> purposeList = new ArrayList<String>() ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_housetypeselect_activity);
		MainApplication.getInstance().addActivity(this);
		
		// Rows are loaded from resources first; the extras read next only decide which row is
		// checked and where the choice goes.
		initData() ;
		
		from = getIntent().getStringExtra("from") ;
		purpose = getIntent().getStringExtra("purpose") ;

		titleTv = (TextView) findViewById(R.id.yf_housetypesselect_title) ;
		// Uses the same layout as the other pickers, so this title text is what tells the screen
		// apart.
		titleTv.setText("请选择目的") ;
		selectLv = (ListView) findViewById(R.id.yf_housetype_select_lv) ;
		adapter = new OrientationAdapter() ;
		selectLv.setAdapter(adapter) ;
		selectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				purpose = purposeList.get(position) ;
				// Only the two customer screens receive the purpose; any other "from" value closes
				// the picker without passing it on.
				if ("egistrationCustomer".equals(from)) {//登记客源
					EgistratedCustomerActivity.instance.setObjective(purpose);
				} else if ("egistrationupdateCustomer".equals(from)) {//编辑客源
					EgistratedCustomerUpdateActivity.instance.setObjective(purpose);
				}
				finish() ;
			}
		});
		
	}
	
	
	private void initData(){
		String[] purposes = getResources().getStringArray(R.array.yf_djcustomer_purpose) ;
		for (int i = 0; i < purposes.length; i++) {
			purposeList.add(purposes[i]) ;
		}
	}
	
	
	@Override
	public void finish() {
		// Unregisters from the application's activity list before the normal finish.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
	
	/**
	 * Adapter over purposeList; each row shows one entry, and its position doubles as the item id.
	 */
	private class OrientationAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return purposeList.size();
		}

		@Override
		public Object getItem(int position) {
			return purposeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(DjcustomerObjectiveSelectActivity.this, R.layout.yf_housetypeselect_item, null) ;
			TextView name = (TextView) view.findViewById(R.id.yf_housetype_name_tv) ;
			name.setText(purposeList.get(position)) ;
			ImageView selectedIv = (ImageView) view.findViewById(R.id.yf_housetype_selected_iv) ;
			// Matched with StringUtils.equals, so a null purpose checks nothing; INVISIBLE keeps
			// the icon's width so unchecked rows line up with the checked one.
			if (StringUtils.equals(purpose, purposeList.get(position))) {
				selectedIv.setVisibility(View.VISIBLE) ;
			} else {
				selectedIv.setVisibility(View.INVISIBLE) ;
			}
			
			return view;
		}
		
	}
	
}
