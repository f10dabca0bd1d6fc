/*
 * Shows a grid of listing pictures whose URLs arrive in the "sourceUrl" string-array extra, and
 * opens ShowcooImgActivity for the one tapped. Each cell sets the URL as its ImageView's tag and
 * hands the view to the loader from AsyncImageLruCacheLoader.getInstance, with a downscaled
 * default bitmap as placeholder. The loader is set up with this screen's handler and the app's
 * picture cache folder in initData, so initData must run before the adapter asks for views. On
 * destroy the loader's pending tasks are cancelled and the screen is removed from
 * MainApplication's list.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.AsyncImageLruCacheLoader;
import cn.gardalio.yofangmobile.utils.CommonUtils;
import cn.gardalio.yofangmobile.utils.ImageUtils;

/**
 * 房屋图片列表（合作详情）
 */
public class CooperationImgsViewActivity extends Activity {
	
	private GridView photoWallGv;
	private AsyncImageLruCacheLoader loader;
	private Bitmap defaultBitmap;
	private PhotoWallAdapter adapter;
	private TextView titleTv;
	private String[] photos;
	
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_picturegridview_activity);
		MainApplication.getInstance().addActivity(this);
		
		initData();
		initView();
		setListener();
	}

	
	private void initData() {

		loader = AsyncImageLruCacheLoader.getInstance();
		loader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(this));

		defaultBitmap = ImageUtils.getBitmapFromResource(this, R.drawable.yf_default_list_img, 4, true, 0);

		// The grid's size and contents come only from this extra; nothing else fills the array.
		photos = getIntent().getStringArrayExtra("sourceUrl");
	}
	
	private void initView() {

		photoWallGv = (GridView) findViewById(R.id.yf_photo_wall_gv);
		titleTv = (TextView) findViewById(R.id.yf_picture_title_tv);
		titleTv.setText("图片");
		adapter = new PhotoWallAdapter();
		photoWallGv.setAdapter(adapter);
	}

	private void setListener() {
		
		photoWallGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent = new Intent(CooperationImgsViewActivity.this, ShowcooImgActivity.class);
				// Only the tapped URL is passed on, under the same "sourceUrl" key but as a single
				// string.
				intent.putExtra("sourceUrl", photos[position]);
				startActivity(intent);
			}
		});
	}
	
	private class PhotoWallAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.length;
		}

		@Override
		public Object getItem(int position) {
			return photos[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = View.inflate(CooperationImgsViewActivity.this, R.layout.yf_picturegridview_item, null);
			}

			// The holder is kept in the row's tag so a reused row skips findViewById.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			
			if (holder == null) {
				holder = new ViewHolder();
				holder.photoIv = (ImageView) convertView.findViewById(R.id.yf_photo_iv);
				convertView.setTag(holder);
			}
			
			// The loader gets only the view, so the URL to load travels in its tag and must be set
			// first.
			holder.photoIv.setTag(photos[position]);

			loader.loadBitmap(holder.photoIv, defaultBitmap);
		
			return convertView;
		}

		//在activity的onDestroy()中调用，用来清除loader中的集合，任务队列。
		public void cancelTask() {
			// The loader is shared beyond this screen, so its pending work is dropped when the
			// screen is destroyed.
			loader.cancelTask();
		}
	
		private class ViewHolder {
			ImageView photoIv;
		}

	}
	
	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.cancelTask();
		}
		MainApplication.getInstance().removeActivity(this);
		super.onDestroy();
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
