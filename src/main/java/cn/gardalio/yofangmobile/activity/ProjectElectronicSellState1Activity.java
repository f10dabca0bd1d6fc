/*
 * Shows the sale state of units in each building by floor, from randomly generated values.
 * setupData fills a three-level map (building → floor → unit → value) in a background task.
 * setupView then binds the first building to the ListView through ProjectSellState1Adapter and
 * fills the building and floor spinners. onCreate calls initView before setupData because
 * setupView reads the views looked up there. Choosing a building rebuilds the list adapter and
 * refills the floor spinner. Choosing a floor scrolls the list. The activity registers with
 * MainApplication when created and removes itself when finishing or destroyed.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.adapter.ProjectSellState1Adapter;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.MyHttpTask;
import cn.gardalio.yofangmobile.utils.PromptManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class ProjectElectronicSellState1Activity extends Activity {
	
	/**
	 * Spinner adapters are only set in setupView, after the data is built, so the listeners wired
	 * in setListener have no items to report before then.
	 */
	private Spinner buildingNumSelectSp, floorNumSelectSp;
	
	private ListView sellStateLv;
	
	/**
	 * These lists back the spinner adapters. floorNums is cleared and refilled in place on each
	 * building change rather than replaced, because floorAdapter keeps a reference to this exact
	 * list.
	 */
	private ArrayList<String> buildingNums;
	private ArrayList<String> floorNums;
	private ArrayAdapter<String> buildingAdapter;
	private ArrayAdapter<String> floorAdapter;
	
	/**
	 * Keyed by building label, then floor label, then unit number. TreeMap keeps each level in
	 * string order, and index-based lookups into buildingNums depend on that order.
	 */
	private TreeMap<String, Map<String, Map<String, String>>> buildings;
	
	/**
	 * Filled only inside doInBackground and read on the UI thread afterwards.
	 */
	private TreeMap<String, Map<String, String>> building1;
	private TreeMap<String, Map<String, String>> building2;
	private TreeMap<String, Map<String, String>> building3;
	
	
	// building1
	private TreeMap<String, String> b1Floor1;
	private TreeMap<String, String> b1Floor2;
	private TreeMap<String, String> b1Floor3;
	private TreeMap<String, String> b1Floor4;
	private TreeMap<String, String> b1Floor5;
	
	// building2
	private TreeMap<String, String> b2Floor1;
	private TreeMap<String, String> b2Floor2;
	private TreeMap<String, String> b2Floor3;
	private TreeMap<String, String> b2Floor4;
	private TreeMap<String, String> b2Floor5;
	private TreeMap<String, String> b2Floor6;
	
	// building3
	private TreeMap<String, String> b3Floor1;
	private TreeMap<String, String> b3Floor2;
	private TreeMap<String, String> b3Floor3;
	private TreeMap<String, String> b3Floor4;
	private TreeMap<String, String> b3Floor5;
	private TreeMap<String, String> b3Floor6;
	
	/**
	 * Replaced by a new instance each time a building is selected.
	 */
	private ProjectSellState1Adapter sellStateAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_projectelectronic_selstate_activity);
		MainApplication.getInstance().addActivity(this);
		initData();
		initView();		
		setupData();
		setListener();
	}
	
	private void initData() {
		
	}

	private void initView() {
		sellStateLv = (ListView) findViewById(R.id.yf_sellstate_lv);
		buildingNumSelectSp = (Spinner) findViewById(R.id.yf_building_num_select_sp);
		floorNumSelectSp = (Spinner) findViewById(R.id.yf_floor_num_select_sp);
	}
	
	private void setupData() {
		// Closed again in onPostExecute once the data is ready.
		PromptManager.showProgressDialog(ProjectElectronicSellState1Activity.this, "请稍后...");
		new MyHttpTask<Object>(ProjectElectronicSellState1Activity.this) {

			@Override
			protected Object doInBackground(Object... params) {
				// Each map is created fresh here, so running setupData again would swap in a new
				// set of random values.
				buildings = new TreeMap<String, Map<String, Map<String, String>>>();
				
				building1 = new TreeMap<String, Map<String, String>>();
				
				b1Floor1 = new TreeMap<String, String>();
				// Unit keys are the floor digit, then the unit index padded to three digits. For
				// floor 1, i=3 gives "1003" and i=10 gives "1010". All keys stay four characters
				// long, so TreeMap string order matches numeric order. The padding holds only
				// while a floor has fewer than 100 units.
				for (int i = 1; i <= 10; i++) {
					// Each value is (nextInt(5)+1)*100 stored as text, so it is one of 100, 200,
					// 300, 400 or 500. For example, nextInt returning 2 gives "300".
					if (i < 10)
						b1Floor1.put("100" + i, (new Random().nextInt(5) + 1) * 100 + "");
					else
						b1Floor1.put("10" + i, (new Random().nextInt(5) + 1) * 100 + "");
				}
				b1Floor2 = new TreeMap<String, String>();
				for (int i = 1; i <= 13; i++) {
					if (i < 10)
						b1Floor2.put("200" + i, (new Random().nextInt(5) + 1) * 100 + "");
					else
						b1Floor2.put("20" + i, (new Random().nextInt(5) + 1) * 100 + "");
				}
				b1Floor3 = new TreeMap<String, String>();
				for (int i = 1; i <= 7; i++) {
					if (i < 10)
						b1Floor3.put("300" + i, (new Random().nextInt(5) + 1) * 100 + "");
					else
						b1Floor3.put("30" + i, (new Random().nextInt(5) + 1) * 100 + "");
				}
				b1Floor4 = new TreeMap<String, String>();
				for (int i = 1; i <= 11; i++) {
					if (i < 10)
						b1Floor4.put("400" + i, (new Random().nextInt(5) + 1) * 100 + "");
					else
						b1Floor4.put("40" + i, (new Random().nextInt(5) + 1) * 100 + "");
				}
				b1Floor5 = new TreeMap<String, String>();
				for (int i = 1; i <= 8; i++) {
					if (i < 10)
						b1Floor5.put("500" + i, (new Random().nextInt(5) + 1) * 100 + "");
					else
						b1Floor5.put("50" + i, (new Random().nextInt(5) + 1) * 100 + "");
				}
				
				// Floor labels sort as strings, so "1层" through "6层" stay in order. A tenth floor,
				// "10层", would sort before "2层".
				building1.put("1层", b1Floor1);
				building1.put("2层", b1Floor2);
				building1.put("3层", b1Floor3);
				building1.put("4层", b1Floor4);
				building1.put("5层", b1Floor5);

				
				building2 = new TreeMap<String, Map<String, String>>();
				
				b2Floor1 = new TreeMap<String, String>();
				for (int i = 1; i <= 7; i++) {
					if (i < 10)
						b2Floor1.put("100" + i, (new Random().nextInt(5) + 1) * 100 + "");
					else
						b2Floor1.put("10" + i, (new Random().nextInt(5) + 1) * 100 + "");
				}
				b2Floor2 = new TreeMap<String, String>();
				for (int i = 1; i <= 15; i++) {
					if (i < 10)
						b2Floor2.put("200" + i, (new Random().nextInt(5) + 1) * 100 + "");
					else
						b2Floor2.put("20" + i, (new Random().nextInt(5) + 1) * 100 + "");
				}
				b2Floor3 = new TreeMap<String, String>();
				for (int i = 1; i <= 17; i++) {
					if (i < 10)
						b2Floor3.put("300" + i, (new Random().nextInt(5) + 1) * 100 + "");
					else
						b2Floor3.put("30" + i, (new Random().nextInt(5) + 1) * 100 + "");
				}
				b2Floor4 = new TreeMap<String, String>();
				for (int i = 1; i <= 12; i++) {
					if (i < 10)
						b2Floor4.put("400" + i, (new Random().nextInt(5) + 1) * 100 + "");
					else
						b2Floor4.put("40" + i, (new Random().nextInt(5) + 1) * 100 + "");
				}
				b2Floor5 = new TreeMap<String, String>();
				for (int i = 1; i <= 6; i++) {
					if (i < 10)
						b2Floor5.put("500" + i, (new Random().nextInt(5) + 1) * 100 + "");
					else
						b2Floor5.put("50" + i, (new Random().nextInt(5) + 1) * 100 + "");
				}
				b2Floor6 = new TreeMap<String, String>();
				for (int i = 1; i <= 10; i++) {
					if (i < 10)
						b2Floor6.put("600" + i, (new Random().nextInt(5) + 1) * 100 + "");
					else
						b2Floor6.put("60" + i, (new Random().nextInt(5) + 1) * 100 + "");
				}
				
				building2.put("1层", b2Floor1);
				building2.put("2层", b2Floor2);
				building2.put("3层", b2Floor3);
				building2.put("4层", b2Floor4);
				building2.put("5层", b2Floor5);
				building2.put("6层", b2Floor6);

	
				building3 = new TreeMap<String, Map<String, String>>();
				
				b3Floor1 = new TreeMap<String, String>();
				for (int i = 1; i <= 12; i++) {
					if (i < 10)
						b3Floor1.put("100" + i, (new Random().nextInt(5) + 1) * 100 + "");
					else
						b3Floor1.put("10" + i, (new Random().nextInt(5) + 1) * 100 + "");
				}
				b3Floor2 = new TreeMap<String, String>();
				for (int i = 1; i <= 13; i++) {
					if (i < 10)
						b3Floor2.put("200" + i, (new Random().nextInt(5) + 1) * 100 + "");
					else
						b3Floor2.put("20" + i, (new Random().nextInt(5) + 1) * 100 + "");
				}
				b3Floor3 = new TreeMap<String, String>();
				for (int i = 1; i <= 19; i++) {
					if (i < 10)
						b3Floor3.put("300" + i, (new Random().nextInt(5) + 1) * 100 + "");
					else
						b3Floor3.put("30" + i, (new Random().nextInt(5) + 1) * 100 + "");
				}
				b3Floor4 = new TreeMap<String, String>();
				for (int i = 1; i <= 3; i++) {
					if (i < 10)
						b3Floor4.put("400" + i, (new Random().nextInt(5) + 1) * 100 + "");
					else
						b3Floor4.put("40" + i, (new Random().nextInt(5) + 1) * 100 + "");
				}
				b3Floor5 = new TreeMap<String, String>();
				for (int i = 1; i <= 7; i++) {
					if (i < 10)
						b3Floor5.put("500" + i, (new Random().nextInt(5) + 1) * 100 + "");
					else
						b3Floor5.put("50" + i, (new Random().nextInt(5) + 1) * 100 + "");
				}
				b3Floor6 = new TreeMap<String, String>();
				for (int i = 1; i <= 9; i++) {
					if (i < 10)
						b3Floor6.put("600" + i, (new Random().nextInt(5) + 1) * 100 + "");
					else
						b3Floor6.put("60" + i, (new Random().nextInt(5) + 1) * 100 + "");
				}

				
				building3.put("1层", b3Floor1);
				building3.put("2层", b3Floor2);
				building3.put("3层", b3Floor3);
				building3.put("4层", b3Floor4);
				building3.put("5层", b3Floor5);
				building3.put("6层", b3Floor6);
				
				// Building labels sort as strings too, which makes "1号楼" the first key and so the
				// building shown at startup.
				buildings.put("1号楼", building1);
				buildings.put("2号楼", building2);
				buildings.put("3号楼", building3);
				
				// The result is not used. onPostExecute reads the fields filled above instead.
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				PromptManager.closeProgressDialog();
				
				buildingNums = new ArrayList<String>();
				// buildingNums follows the TreeMap key order, so spinner position n maps to the
				// n-th building key in both setupView and the building listener.
				for (String str : buildings.keySet()) {
					buildingNums.add(str);
				}
				
				// setupView touches views, so it is posted to the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setupView();
					}
				});
			}
		}.execute();
	}
	
	private void setupView() {
		
		// The first building, at index 0, is shown until the user picks another one.
		sellStateAdapter = new ProjectSellState1Adapter(
				ProjectElectronicSellState1Activity.this,
				buildings.get(buildingNums.get(0)),
				buildingNums.get(0));
		
		sellStateLv.setAdapter(sellStateAdapter);
		
		// 设置楼号选择spinner
		buildingAdapter = new ArrayAdapter<String>(
				ProjectElectronicSellState1Activity.this, R.layout.yf_myspinner_item, buildingNums);
		buildingAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
		buildingNumSelectSp.setAdapter(buildingAdapter);
		
		
		// 设置楼层数选择spinner
		floorNums = new ArrayList<String>();
		// The floor spinner starts with the floors of that same first building, so the two
		// spinners agree.
		for (String str : buildings.get(buildingNums.get(0)).keySet()) {
			floorNums.add(str);
		}
		
		floorAdapter = new ArrayAdapter<String>(
				ProjectElectronicSellState1Activity.this, R.layout.yf_myspinner_item, floorNums);
		floorAdapter.setDropDownViewResource(R.layout.alertdialog_sel_item);
		floorNumSelectSp.setAdapter(floorAdapter);
	}
	
	private void setListener() {
		
		// Looks up the chosen building by spinner position, through buildingNums.
		buildingNumSelectSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					final int position, long id) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Builds a new adapter for the chosen building instead of changing the
						// existing one, then attaches it to the ListView.
						sellStateAdapter = new ProjectSellState1Adapter(
								ProjectElectronicSellState1Activity.this,
								buildings.get(buildingNums.get(position)),
								buildingNums.get(position));
						
						sellStateLv.setAdapter(sellStateAdapter);
						sellStateAdapter.notifyDataSetChanged();
						
						
						
						// The list is refilled in place. notifyDataSetChanged then makes
						// floorAdapter show the chosen building's floors, for example six entries
						// for "2号楼" instead of five.
						floorNums.clear();
						
						for (String str : buildings.get(buildingNums.get(position)).keySet()) {
							floorNums.add(str);
						}
						
						floorAdapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});	
		
		floorNumSelectSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Scrolls the ListView to the row whose index equals the chosen floor's spinner
				// position. The floor stays highlighted only while the adapter's rows line up with
				// the floor order.
				sellStateLv.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {	
			}
			
		});	
		
		
	}
	
	/**
	 * The View parameter lets this method act as a click handler. The view itself is not read.
	 */
	public void back(View v) {
		finish();
	}
	
	@Override
	public void finish() {
		// Unregisters before the normal finish, so MainApplication no longer holds this activity
		// once it closes.
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// Also unregisters here, to cover the case where the activity is destroyed without going
		// through finish.
		MainApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
}
