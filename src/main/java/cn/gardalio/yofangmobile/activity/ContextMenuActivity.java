/*
 * Shows a small menu for a chat message, contact, conversation, project or appointment, chosen by
 * the "type" extra. It reports the picked action to the caller as a result code and echoes the
 * "position" extra back. Message menus use EMMessage.Type ordinals as type values, and other menus
 * use the fixed values 100, 200, 300, 400 and 10000. Each action method sets its result and
 * finishes, and a touch no view handled finishes with no result.
 */
package cn.gardalio.yofangmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.application.MainApplication;
import cn.gardalio.yofangmobile.utils.PromptManager;

import com.easemob.chat.EMMessage;

public class ContextMenuActivity extends Activity {
	/**
	 * List position from the caller, -1 if absent, returned unchanged in every result intent.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		int type = getIntent().getIntExtra("type", -1);
		boolean from = getIntent().getBooleanExtra("from", false);
		// When "from" is false the resend divider and label are hidden, so only menus opened with
		// "from" true offer resend.
		if (type == EMMessage.Type.TXT.ordinal()) {
			setContentView(R.layout.yf_context_menu_for_text_activity);
			if (!from) {
				findViewById(R.id.yf_resend_v).setVisibility(View.GONE);
				findViewById(R.id.yf_resend_tv).setVisibility(View.GONE);
			}
		} else if (type == EMMessage.Type.LOCATION.ordinal()) {
			setContentView(R.layout.yf_context_menu_for_location_activity);
			if (!from) {
				findViewById(R.id.yf_resend_v).setVisibility(View.GONE);
				findViewById(R.id.yf_resend_tv).setVisibility(View.GONE);
			}
		} else if (type == EMMessage.Type.IMAGE.ordinal()) {
			setContentView(R.layout.yf_context_menu_for_image_activity);
			if (!from) {
				findViewById(R.id.yf_resend_v).setVisibility(View.GONE);
				findViewById(R.id.yf_resend_tv).setVisibility(View.GONE);
			}
		} else if (type == EMMessage.Type.VOICE.ordinal()) {
			setContentView(R.layout.yf_context_menu_for_voice_activity);
			if (!from) {
				findViewById(R.id.yf_resend_v).setVisibility(View.GONE);
				findViewById(R.id.yf_resend_tv).setVisibility(View.GONE);
			}

		} else if (type == 100) {// 好友菜单
			setContentView(R.layout.yf_context_menu_for_remove_friend_activity);

		} else if (type == 200) {// 消息菜单
			setContentView(R.layout.yf_context_menu_for_remove_message_activity);
		} else if (type == 300) {// 陌生人消息菜单
			setContentView(R.layout.yf_context_menu_for_remove_stranger_message_activity);
		} else if (type == 10000) {// 项目选项菜单
			setContentView(R.layout.yf_project_tab_dialog);
		}
		else if(type == 400){// 预约菜单
			setContentView(R.layout.yf_context_menu_for_remove_appointment_activity);
		}
		// A type that matches none of the branches sets no layout.
		position = getIntent().getIntExtra("position", -1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * The action methods take a View so they can act as click handlers. Their codes are copy 1,
	 * delete 2, forward 3, open 4, download 5, toCloud 6, resend 8, removeFriend 201,
	 * removeMessage 202, showUserDetail 303 and removeAppointment 402.
	 */
	public void copy(View view) {
		setResult(1, (new Intent()).putExtra("position", position));
		finish();
	}

	public void delete(View view) {
		setResult(2, (new Intent()).putExtra("position", position));
		finish();
	}

	public void forward(View view) {
		setResult(3, (new Intent()).putExtra("position", position));
		finish();
	}

	public void resend(View view) {
		// When "msg_state" is true the message was already sent, so a toast shows and the screen
		// closes without a result. Otherwise code 8 asks the caller to resend.
		boolean isSend = getIntent().getBooleanExtra("msg_state", false);
		if (isSend) {
			PromptManager.showToast(this, "该消息已经发送成功");
		} else {
			setResult(8, (new Intent()).putExtra("position", position));
		}
		finish();
	}

	public void open(View v) {
		setResult(4, (new Intent()).putExtra("position", position));
		finish();
	}

	public void download(View v) {
		setResult(5, (new Intent()).putExtra("position", position));
		finish();
	}

	public void toCloud(View v) {
		setResult(6, (new Intent()).putExtra("position", position));
		finish();
	}

	// 删除好友
	public void removeFriend(View v) {
		setResult(201, (new Intent()).putExtra("position", position));
		finish();
	}

	// 删除会话
	public void removeMessage(View v) {
		setResult(202, (new Intent()).putExtra("position", position));
		finish();
	}

	// 查看详细
	public void showUserDetail(View v) {
		setResult(303, (new Intent()).putExtra("position", position));
		finish();
	}

	// 进入办公室
	public void turnToOffice(View v) {
		// Opens ProjectOfficeActivity directly instead of returning a code, so the caller sees no
		// result for this choice.
		Intent intent = new Intent(this, ProjectOfficeActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void removeAppointment(View v){
		setResult(402, (new Intent()).putExtra("position", position));
		finish();
	}

	@Override
	public void finish() {
		MainApplication.getInstance().removeActivity(this);
		super.finish();
	}
}
