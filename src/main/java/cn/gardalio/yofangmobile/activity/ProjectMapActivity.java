/*
 * Shows a Baidu map titled by the "electronicName" extra and pins a marker when the "baiduzuobiao"
 * extra holds at least two values. onPause, onResume and onDestroy are forwarded to the MapView so
 * it follows the activity's lifecycle.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * 楼盘位置:extras baiduzuobiao(纬度,经度), electronicName
 */
public class ProjectMapActivity extends Activity {

	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_project_map_activity);
		MainApplication.getInstance().addActivity(this);

		String name = getIntent().getStringExtra("electronicName");
		((TextView) findViewById(R.id.yf_project_map_title_tv)).setText(name);
		mMapView = (MapView) findViewById(R.id.bmapView);
		double[] zuobiao = getIntent().getDoubleArrayExtra("baiduzuobiao");
		// 没有坐标的楼盘只显示地图
		if (zuobiao != null && zuobiao.length > 1) {
			// Index 0 is used as latitude and index 1 as longitude, matching LatLng's argument
			// order; any further elements are ignored.
			mMapView.getMap().addOverlay(new MarkerOptions().position(new LatLng(zuobiao[0], zuobiao[1]))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.yf_map_tuding)).title(name));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView is destroyed after the superclass call, in the same order used for the pause
		// and resume forwarding.
		mMapView.onDestroy();
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
