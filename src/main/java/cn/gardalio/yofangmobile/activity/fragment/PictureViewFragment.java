/*
 * Shows a swipeable gallery of pictures, filled by a loader, and keeps the hosting picture
 * viewer's title, position counter, total count and group tab in step with the selected picture.
 * Picture data arrives through the LoaderManager callbacks and is handed to the gallery adapter.
 * Selection maps the picture's index onto four consecutive groups whose sizes come from the detail
 * screen's static instance, so both PictureViewActivity.instance and
 * ProjectElectronicDetailNewActivity.instance must be set before the view is created. A gesture
 * detector lets a double tap toggle the selected image between its smallest and largest zoom.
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

public class PictureViewFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<List<Map<String, String>>> {
	/**
	 * Set to the latest instance when its view is created.
	 */
	public static PictureViewFragment instance = null;
	private PicGallery gallery;
	private GalleryAdapter mAdapter;

	public GalleryAdapter getAdapter() {
		return mAdapter;
	}

	public PicGallery getGallery() {
		return gallery;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters from the container are not applied to
		// the root view.
		View view = inflater
				.inflate(R.layout.yf_picture_view_fragment, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		instance = this;
		gallery = (PicGallery) view.findViewById(R.id.pic_gallery);
		gallery.setVerticalFadingEdgeEnabled(false); // 取消竖直渐变边框
		gallery.setHorizontalFadingEdgeEnabled(false); // 取消水平渐变边框
		gallery.setDetector(new GestureDetector(getActivity(), new MySimpleGesture()));

		// The adapter is built with the viewer's handler, so PictureViewActivity.instance has to
		// exist before this view is created.
		mAdapter = new GalleryAdapter(getActivity(), PictureViewActivity.instance.getHandler(),
				BigPhotoLoader.PHOTO_BIG_NEWHOUSE);

		gallery.setAdapter(mAdapter);
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves long presses unconsumed.
				return false;
			}

		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					final int position, long id) {
				// adjust title and bottom bar
				final Map<String, String> item = mAdapter.getItem(position);

				// The counter shown is one-based, so position 0 appears as 1.
				PictureViewActivity.instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// update title and indicator of gallery
						PictureViewActivity.instance.setTitleTv(item
								.get("title"));
						PictureViewActivity.instance
								.setCurrentPicIndex(position + 1);
					}
				});

				// find out which group item selected belongs to
				if (position >= 0
						&& position < ProjectElectronicDetailNewActivity.instance
								.getXuanchuanSize()) { // xuanchuan
					// Groups are laid out back to back in the order xuanchuan, xiaoguo, huxing,
					// jiaotong. With sizes 3, 2, 4 and 1, positions 0–2 fall in the first group,
					// 3–4 in the second, 5–8 in the third and 9 in the last; a position past the
					// total changes no tag. In each group the tag is posted only when it differs
					// from the viewer's current flag.
					if (PictureViewActivity.instance.getCurrentFlag() != PictureViewActivity.IS_XUANCHUAN_FLAG) {
						PictureViewActivity.instance.runOnUiThread(new Runnable() {
							@Override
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
										.getXiaoguoSize()) { // xiaoguo
					if (PictureViewActivity.instance.getCurrentFlag() != PictureViewActivity.IS_XIAOGUO_FLAG) {
						PictureViewActivity.instance.runOnUiThread(new Runnable() {
							@Override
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
										.getHuxingSize()) { // huxing
					if (PictureViewActivity.instance.getCurrentFlag() != PictureViewActivity.IS_HUXING_FLAG) {
						PictureViewActivity.instance.runOnUiThread(new Runnable() {
							@Override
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
										.getJiaotongSize()) { // jiaotong
					if (PictureViewActivity.instance.getCurrentFlag() != PictureViewActivity.IS_JIAOTONG_FLAG) {
						PictureViewActivity.instance.runOnUiThread(new Runnable() {
							@Override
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

		// 开始加载数据
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<List<Map<String, String>>> onCreateLoader(int id, Bundle args) {
		// Created when initLoader with id 0 finds no existing loader for this fragment; the id and
		// arguments are not used.
		return new PictureLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<Map<String, String>>> loader,
			final List<Map<String, String>> data) {
		// New data replaces the adapter's contents, and the viewer's total is set from the same
		// list, so the list must be non-null here.
		mAdapter.setData(data);

		PictureViewActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PictureViewActivity.instance.setTotalPicNum(data.size());
			}
		});
	}

	@Override
	public void onLoaderReset(Loader<List<Map<String, String>>> loader) {
		// On reset the adapter's data is cleared, so it stops showing the old list.
		mAdapter.setData(null);
	}

	@Override
	public void onDestroy() {
		if (mAdapter != null) {
			// Cancels the adapter's pending work before the fragment goes away.
			mAdapter.cancelTask();
		}
		super.onDestroy();
	}

	// 接管双击操作
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

		// 双击的第二下Touch up时触发
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Zooming acts only on the selected view, and only when it is a MyImageView; any other
			// view is ignored.
			View view = gallery.getSelectedView();
			if (view instanceof MyImageView) {
				MyImageView imageView = (MyImageView) view;
				// Above the minimum zoom, a double tap returns to it; at the minimum, it jumps to
				// the maximum.
				if (imageView.getScale() > imageView.getMiniZoom()) {
					imageView.zoomTo(imageView.getMiniZoom());
				} else {
					imageView.zoomTo(imageView.getMaxZoom());
				}
			}
			// Returning true consumes the double tap whether or not a zoom happened.
			return true;
		}

		// 双击之后 单击, 仅仅响应一次单击
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Confirmed single taps are consumed here with no action.
			return true;
		}

	}

}
