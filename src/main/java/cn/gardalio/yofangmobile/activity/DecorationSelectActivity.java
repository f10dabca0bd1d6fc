/*
 * Decoration-level picker shared by the house and customer screens. Rows come from the house
 * decoration string array, and the value in the "decoration" extra is shown with a check mark. A
 * tap sends the choice to one of four static screen instances, picked by the "from" extra, and
 * then closes the picker. House registration and edit receive the choice through setDecoration;
 * customer registration and edit receive it through setZhuangxiu.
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
 * 装修程度
 * 
 *
 */
public class DecorationSelectActivity extends Activity {

	private TextView titleTv ;
	private ListView selectLv ;
	private DecorationAdapter adapter ;
	
	private String from ;
	private String decoration ;
	
	private List<String> decorationList = new ArrayList<String>() ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_housetypeselect_activity);
		MainApplication.getInstance().addActivity(this);
		
		// Loads the rows from resources before the intent extras are read and the adapter is
		// attached.
		initData() ;
		from = getIntent().getStringExtra("from") ;
		decoration = getIntent().getStringExtra("decoration") ;

		titleTv = (TextView) findViewById(R.id.yf_housetypesselect_title) ;
		titleTv.setText("请选择装修程度") ;
		selectLv = (ListView) findViewById(R.id.yf_housetype_select_lv) ;
		adapter = new DecorationAdapter() ;
		selectLv.setAdapter(adapter) ;
		selectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen text is passed on as is; any "from" other than the four below only
				// closes the picker.
				decoration = decorationList.get(position) ;
				if ("egistrationhouse".equals(from)) {//登记房源
					EgistrationhouseActivity.instance.setDecoration(decoration);
				} else if ("egistrationhouseUpdate".equals(from)) {//编辑房源
					EgistrationhouseUpdateActivity.instance.setDecoration(decoration);
				} else if ("egistrationCustomer".equals(from)) {//登记客源
					EgistratedCustomerActivity.instance.setZhuangxiu(decoration);
				} else if ("egistrationupdateCustomer".equals(from)) {//编辑客源
					EgistratedCustomerUpdateActivity.instance.setZhuangxiu(decoration);
				}
				finish() ;
			}
		});
		
	}
	
	
	private void initData(){
		// Reads the house decoration array, a different resource from the one the customer-only
		// decoration picker reads.
		String[] decorations = getResources().getStringArray(R.array.yf_djhouse_decoration) ;
		for (int i = 0; i < decorations.length; i++) {
			decorationList.add(decorations[i]) ;
		}
	}
	
	
	@Override
	public void finish() {
		// Removes this screen from the application's activity list before finishing.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
	
	private class DecorationAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return decorationList.size();
		}

		@Override
		public Object getItem(int position) {
			return decorationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(DecorationSelectActivity.this, R.layout.yf_housetypeselect_item, null) ;
			TextView name = (TextView) view.findViewById(R.id.yf_housetype_name_tv) ;
			name.setText(decorationList.get(position)) ;
			ImageView selectedIv = (ImageView) view.findViewById(R.id.yf_housetype_selected_iv) ;
			// A null-safe match against the current value: a missing extra checks no row, and
			// INVISIBLE keeps the icon's space so the row text stays aligned.
			if (StringUtils.equals(decoration, decorationList.get(position))) {
				selectedIv.setVisibility(View.VISIBLE) ;
			} else {
				selectedIv.setVisibility(View.INVISIBLE) ;
			}
			
			return view;
		}
		
	}
	
}
