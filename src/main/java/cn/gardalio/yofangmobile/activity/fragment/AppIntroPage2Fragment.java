/*
 * Supplies the second intro page by inflating its layout against the container without attaching
 * it, leaving the attach to the pager.
 */
package cn.gardalio.yofangmobile.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gardalio.yofangmobile.R;

public class AppIntroPage2Fragment extends Fragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.yf_appintro_page2_fragment, container, false);
	}
}
