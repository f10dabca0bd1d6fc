/*
 * Shows a swipeable gallery of large photos inside PictureViewActivity, filled by a PictureLoader
 * and zoomed by double tap. onViewCreated binds the gallery, creates the adapter with
 * PictureViewActivity's handler, wires the selection and gesture listeners, and starts loader 0.
 * onLoadFinished passes the list to the adapter and reports its size to the activity. Each
 * selection updates the activity's title and 1-based index. It also maps the position onto four
 * consecutive segments sized by ProjectElectronicDetailNewActivity's counts to pick the bottom
 * tag. Both activities' static instance fields must be set while this fragment is in use.
 */
package cn.gardalio.yofangmobile.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.PictureViewActivity;
import cn.gardalio.yofangmobile.activity.ProjectElectronicDetailNewActivity;
import cn.gardalio.yofangmobile.adapter.GalleryAdapter;
import cn.gardalio.yofangmobile.task.BigPhotoLoader;
import cn.gardalio.yofangmobile.task.PictureLoader;
import cn.gardalio.yofangmobile.widget.MyImageView;
import cn.gardalio.yofangmobile.widget.PicGallery;

import java.util.List;
import java.util.Map;

public class PictureViewYezhuFragment1 extends Fragment implements
		LoaderManager.LoaderCallbacks<List<Map<String, String>>> {
	/**
	 * Gallery from the inflated layout; it is assigned in onViewCreated and read by the gesture
	 * listener.
	 */
	private PicGallery gallery;
	private GalleryAdapter mAdapter;
	/**
	 * Static handle to the fragment whose view was created most recently; it is set in
	 * onViewCreated and never cleared in this class.
	 */
	public static PictureViewYezhuFragment1 instance = null;

	public GalleryAdapter getAdapter() {
		return mAdapter;
	}

	public PicGallery getGallery() {
		return gallery;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout parameters are not applied to the
		// root view.
		View view = inflater.inflate(R.layout.yf_picture_view_fragment, null);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		instance = this;
		gallery = (PicGallery) view.findViewById(R.id.pic_gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		// MySimpleGesture handles double tap zoom and consumes confirmed single taps.
		gallery.setDetector(new GestureDetector(this.getActivity(),
				new MySimpleGesture()));
		// The adapter flag here is the constant PHOTO_BIG_NEWHOUSE, not a value read from the activity.
		mAdapter = new GalleryAdapter(this.getActivity(), PictureViewActivity.instance.getHandler(),BigPhotoLoader.PHOTO_BIG_NEWHOUSE);
		gallery.setAdapter(mAdapter);
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// Returning false leaves the long press unconsumed.
				return false;
			}

		});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					final int position, long id) {
				// Position is zero-based while setCurrentPicIndex receives position + 1, so the
				// first photo shows as 1.
				final Map<String, String> item = mAdapter.getItem(position);
				PictureViewActivity.instance.runOnUiThread(new Runnable() {
					public void run() {
						PictureViewActivity.instance.setTitleTv(item
								.get("title"));
						PictureViewActivity.instance
								.setCurrentPicIndex(position + 1);
					}
				});
				// Example: with sizes 2, 3, 1 and 4, positions 0-1 pick IS_XUANCHUAN_FLAG, 2-4
				// IS_XIAOGUO_FLAG, 5 IS_HUXING_FLAG and 6-9 IS_JIAOTONG_FLAG, while 10 or more
				// changes no tag.
				if (position >= 0
						&& position < ProjectElectronicDetailNewActivity.instance
								.getXuanchuanSize()) {
					// updateBottomTag is posted only when the tag differs from the current one, so
					// moving within a segment does not repeat it.
					if (PictureViewActivity.instance.getCurrentFlag() != PictureViewActivity.IS_XUANCHUAN_FLAG) {
						PictureViewActivity.instance
								.runOnUiThread(new Runnable() {
									public void run() {
										PictureViewActivity.instance
												.updateBottomTag(PictureViewActivity.IS_XUANCHUAN_FLAG);
									}
								});
					}
				} else if (position >= ProjectElectronicDetailNewActivity.instance
						.getXuanchuanSize()
						&& position < ProjectElectronicDetailNewActivity.instance
								.getXuanchuanSize()
								+ ProjectElectronicDetailNewActivity.instance
										.getXiaoguoSize()) {
					if (PictureViewActivity.instance.getCurrentFlag() != PictureViewActivity.IS_XIAOGUO_FLAG) {
						PictureViewActivity.instance
								.runOnUiThread(new Runnable() {
									public void run() {
										PictureViewActivity.instance
												.updateBottomTag(PictureViewActivity.IS_XIAOGUO_FLAG);
									}
								});
					}
				} else if (position >= ProjectElectronicDetailNewActivity.instance
						.getXuanchuanSize()
						+ ProjectElectronicDetailNewActivity.instance
								.getXiaoguoSize()
						&& position < ProjectElectronicDetailNewActivity.instance
								.getXuanchuanSize()
								+ ProjectElectronicDetailNewActivity.instance
										.getXiaoguoSize()
								+ ProjectElectronicDetailNewActivity.instance
										.getHuxingSize()) {
					if (PictureViewActivity.instance.getCurrentFlag() != PictureViewActivity.IS_HUXING_FLAG) {
						PictureViewActivity.instance
								.runOnUiThread(new Runnable() {
									public void run() {
										PictureViewActivity.instance
												.updateBottomTag(PictureViewActivity.IS_HUXING_FLAG);
									}
								});
					}
				} else if (position >= ProjectElectronicDetailNewActivity.instance
						.getXuanchuanSize()
						+ ProjectElectronicDetailNewActivity.instance
								.getXiaoguoSize()
						+ ProjectElectronicDetailNewActivity.instance
								.getHuxingSize()
						&& position < ProjectElectronicDetailNewActivity.instance
								.getXuanchuanSize()
								+ ProjectElectronicDetailNewActivity.instance
										.getXiaoguoSize()
								+ ProjectElectronicDetailNewActivity.instance
										.getHuxingSize()
								+ ProjectElectronicDetailNewActivity.instance
										.getJiaotongSize()) {
					if (PictureViewActivity.instance.getCurrentFlag() != PictureViewActivity.IS_JIAOTONG_FLAG) {
						PictureViewActivity.instance
								.runOnUiThread(new Runnable() {
									public void run() {
										PictureViewActivity.instance
												.updateBottomTag(PictureViewActivity.IS_JIAOTONG_FLAG);
									}
								});
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		// 开始加载图片
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<List<Map<String, String>>> onCreateLoader(int arg0,
			Bundle arg1) {
		// The loader receives only the context; this fragment passes nothing that selects what it
		// loads.
		return new PictureLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<Map<String, String>>> arg0,
			final List<Map<String, String>> arg1) {
		// Replaces the adapter's data, then reports the list's size as the activity's total
		// picture count.
		mAdapter.setData(arg1);
		PictureViewActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				PictureViewActivity.instance.setTotalPicNum(arg1.size());
			}
		});
	}

	@Override
	public void onLoaderReset(Loader<List<Map<String, String>>> arg0) {
		// Drops the adapter's data when the loader is reset.
		mAdapter.setData(null);
	}

	@Override
	public void onDestroy() {
		// mAdapter exists only once onViewCreated has run, hence the null check before cancelling.
		if (mAdapter != null)
			mAdapter.cancelTask();
		super.onDestroy();
	}

	/**
	 * Zoom applies only when the gallery's selected view is a MyImageView.
	 */
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		// 双击时，在初始大小与最大之间切换
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View v = gallery.getSelectedView();
			if (v instanceof MyImageView) {
				MyImageView iv = (MyImageView) v;
				// 如果当前大小超过了初始大小，则恢复为初始大小
				if (iv.getScale() > iv.getMiniZoom()) {
					iv.zoomTo(iv.getMiniZoom());

				} else {
					// 否则放到最大
					iv.zoomTo(iv.getMaxZoom());

				}
			}

			// Returns true even when no MyImageView was selected, so the double tap is always
			// consumed.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Consumes confirmed single taps without doing anything.
			return true;
		}
	}
}
