/*
 * Shows a grid of project pictures whose paths arrive in the launching Intent as a string array
 * under "recomendImg". Tapping a cell opens ShowBigImage1Activity with that cell's path under
 * "url". The shared AsyncImageLruCacheLoader is given this activity's handler and a cache
 * directory. Each cell then hands its ImageView and a placeholder bitmap to the loader. The
 * activity registers with MainApplication on create and unregisters in finish, and it cancels the
 * loader's tasks when destroyed.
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
 * ClassName:PictureGridViewActivity <br/>
 * Function: 项目图片网格展示界面
 */
public class PictureGridViewActivity extends Activity {

	/**
	 * Created as a field, so it is bound to the thread that builds the activity; it is passed to
	 * the shared loader in initData.
	 */
	private Handler handler = new Handler() ;
	
	private GridView photoWallGv; //网格视图
	private AsyncImageLruCacheLoader loader ; // 图片加载器
	private PhotoWallAdapter adapter; //适配器
	private Bitmap defaultBitmap ;
	private String []photos ;
	private TextView titleTv ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_picturegridview_activity) ;
		MainApplication.getInstance().addActivity(this);
		// Order matters: initData must fill photos and loader before initView builds the adapter,
		// whose getCount reads photos.length.
		initData() ;
		initView() ;
		setListener() ;
	}
	
	/**
	 * initData:初始化数据. <br/>
	 */
	private void initData() {
		
		loader = AsyncImageLruCacheLoader.getInstance() ;
		loader.setHandlerAndCachePath(handler, CommonUtils.getCachePicPath(this)) ;
		defaultBitmap = ImageUtils.getBitmapFromResource(this, R.drawable.yf_default_list_img, 4, true, 0) ;
		
		// Precondition: the launcher must supply this extra, because the adapter and the click
		// handler index this array directly.
		photos = getIntent().getStringArrayExtra("recomendImg") ;
	}
	
	/**
	 * initView:初始化View. <br/>
	 */
	private void initView() {
		photoWallGv = (GridView)findViewById(R.id.yf_photo_wall_gv) ;
		titleTv = (TextView) findViewById(R.id.yf_picture_title_tv) ;
		titleTv.setText("项目图片") ;
		
		adapter = new PhotoWallAdapter();
		photoWallGv.setAdapter(adapter) ;
	}
	
	/**
	 * 设置监听
	 */
	private void setListener(){
		photoWallGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PictureGridViewActivity.this, ShowBigImage1Activity.class) ;
				// The grid position maps one-to-one onto photos, since the adapter's items are
				// that array in order.
				intent.putExtra("url", photos[position]) ;
				startActivity(intent) ;
			}
		});
	}
	
	/**
	 * ClassName:PhotoWallAdapter
	 * Function: 网格视图适配器
	 */
	private class PhotoWallAdapter extends BaseAdapter{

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
			// Recycled cells arrive as convertView; only a brand-new cell is inflated from the
			// item layout.
			if(convertView == null){
				convertView = View.inflate(PictureGridViewActivity.this, R.layout.yf_picturegridview_item, null) ;
			}
			ViewHolder holder = (ViewHolder) convertView.getTag() ;
			// The holder is cached in the view's tag, so findViewById runs once per inflated cell
			// rather than on every scroll.
			if(holder == null){
				holder = new ViewHolder() ;
				holder.photoIv = (ImageView)convertView.findViewById(R.id.yf_photo_iv) ;
				convertView.setTag(holder) ;
			}

			// The tag is reset on every call, so a recycled ImageView carries the path of its
			// current position, not its previous one.
			holder.photoIv.setTag(photos[position]) ;
			loader.loadBitmap(holder.photoIv,defaultBitmap);
			return convertView ;
		}
		
		private class ViewHolder{
			private ImageView photoIv ;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Pending loads are cancelled before super.onDestroy so none keep working for this closed
		// screen.
		loader.cancelTask() ;
		super.onDestroy();
	}
	
	/**
	 * back:返回事件. <br/>
	 *	@param v View
	 */
	public void back(View v){
		finish() ;
	}
	
	public void finish(){
		MainApplication.getInstance().removeActivity(this);
		super.finish() ;
	}
}
