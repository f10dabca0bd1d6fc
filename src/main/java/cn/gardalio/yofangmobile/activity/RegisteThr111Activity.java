/*
 * Shows the last registration screen: its end button shows a success toast and opens Login, and
 * the activity registers with MainApplication on creation and unregisters in finish.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;

public class RegisteThr111Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yf_register_third);
		MainApplication.getInstance().addActivity(this);
		findViewById(R.id.yf_register_end).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(RegisteThr111Activity.this, "注册成功，请登录", Toast.LENGTH_SHORT).show();
						 Intent intent = new Intent(RegisteThr111Activity.this, Login.class);
						 // This activity is not finished here, so it stays on the back stack
						 // beneath Login.
						 startActivity(intent);
					}
				});
	}
	@Override
    public void finish() {
        MainApplication.getInstance().removeActivity(this);
        super.finish();
    }

}
