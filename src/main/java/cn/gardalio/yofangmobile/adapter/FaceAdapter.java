/*
 * Grid of face images in which each item is a drawable resource name, looked up by name in the
 * app's own package every time a cell is bound.
 */
package cn.gardalio.yofangmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.gardalio.yofangmobile.R;

import java.util.List;

/**
 * 表情网格Adapter,每项为表情图片的资源名
 */
public class FaceAdapter extends ArrayAdapter<String> {

	public FaceAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Every cell uses the fixed face item layout; the resource id given to the constructor
			// only goes to the superclass.
			convertView = View.inflate(getContext(), R.layout.yf_row_face_item, null);
		}
		ImageView faceIv = (ImageView) convertView.findViewById(R.id.yf_face_iv);
		// getIdentifier returns 0 when no drawable has that name.
		faceIv.setImageResource(getContext().getResources().getIdentifier(getItem(position), "drawable",
				getContext().getPackageName()));
		return convertView;
	}
}
