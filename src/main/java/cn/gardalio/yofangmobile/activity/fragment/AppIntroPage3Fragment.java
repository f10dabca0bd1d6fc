/*
 * Last page of an app intro: its start button bumps a use counter stored in shared preferences,
 * opens MainActivity and finishes the host activity. The counter is read once when the view is
 * built and written back plus one on click.
 */
package cn.gardalio.yofangmobile.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.MainActivity;

public class AppIntroPage3Fragment extends Fragment{
	private Activity activity;
	private ImageView startExperienceBtn;
	private SharedPreferences sp;
	private int useNum=0;
	public AppIntroPage3Fragment(){};
	public AppIntroPage3Fragment(Activity activity){
		this.activity=activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The no-argument constructor leaves activity null, so the host is taken from getActivity
		// instead.
		if(activity==null){
			activity=getActivity();
		}
		sp=activity.getSharedPreferences("cn.gardalio.yofangmobile_preferences",Context.MODE_PRIVATE);
		// Reads 0 when the key is absent.
		useNum=sp.getInt("isfirstuse", 0);
		View v=inflater.inflate(R.layout.yf_appintro_page3_fragment, container, false);
		startExperienceBtn=(ImageView)v.findViewById(R.id.yf_startExperience_btn);
		startExperienceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFirstUseFlag();
				Intent intent=new Intent(activity,MainActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		});
		return v;
	}
	
	private void setFirstUseFlag(){
		SharedPreferences.Editor editor=sp.edit();
		// Stores the value read at view creation plus one, e.g. 0 becomes 1; commit writes
		// synchronously before the activity finishes.
		editor.putInt("isfirstuse", useNum+1);
		editor.commit();
	}
}
