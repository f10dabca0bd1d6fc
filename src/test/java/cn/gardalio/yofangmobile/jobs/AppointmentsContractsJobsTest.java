/*
 * Drives the agent's customer-report, appointment, deal-notice and contract-template jobs end to
 * end against ReplacementServer. Each test logs in or starts the app through AppTestBase, taps
 * through the screens as a user would, and checks both what the screens show and what the server's
 * tables hold afterwards. Lists are read through their adapters with rows and viewTexts. Screens
 * started for a result go through forResult, which plays the pause, result and resume steps around
 * them.
 */
package cn.gardalio.yofangmobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.gardalio.yofangmobile.AppTestBase;
import cn.gardalio.yofangmobile.ConstantsValues;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.AgreementActivity;
import cn.gardalio.yofangmobile.activity.AppointmentActivity;
import cn.gardalio.yofangmobile.activity.AppointmentEditActivity;
import cn.gardalio.yofangmobile.activity.AppointmentListServerActivity;
import cn.gardalio.yofangmobile.activity.ContractActivity;
import cn.gardalio.yofangmobile.activity.CustomerFollowUpActivity;
import cn.gardalio.yofangmobile.activity.MainActivity;
import cn.gardalio.yofangmobile.activity.MyAppointmentDetailActivity;
import cn.gardalio.yofangmobile.activity.MyAppointmentListActivity;
import cn.gardalio.yofangmobile.activity.ProjectElectronicDetailNewActivity;
import cn.gardalio.yofangmobile.activity.ProjectNewHouseActivity;
import cn.gardalio.yofangmobile.activity.UpdateAppointmentActivity;
import stubs.server.ReplacementServer;

/** Jobs: customers reported to new-build projects, their appointments and deal notices; contract templates. */
public class AppointmentsContractsJobsTest extends AppTestBase
{
	/** The texts of each data row of a list (header rows left out). */
	static List<String> rows(ListView lv)
	{
		List<String> out = new ArrayList<String>();
		// Builds each row anew from the adapter rather than reading on-screen children, so rows
		// scrolled out of view count too; starting at the header count skips the header positions.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++)
			out.add(String.join(" ", viewTexts(lv.getAdapter().getView(i, null, lv))));
		return out;
	}

	static List<String> viewTexts(View v)
	{
		List<String> out = new ArrayList<String>();
		// A hidden view adds nothing, and neither do its descendants.
		if (v.getVisibility() != View.VISIBLE) return out;
		// Texts are collected depth first; rows joins them with spaces, so one check can span
		// neighbouring views, as the contract test's title-and-type check does.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(viewTexts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** Taps the data row of a list that shows the given text. */
	static void tapRow(ListView lv, String text)
	{
		List<String> rows = rows(lv);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).contains(text))
			{
				// Adds the headers back, since performItemClick takes adapter positions while rows
				// numbers data rows from zero.
				int p = i + lv.getHeaderViewsCount();
				lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
				return;
			}
		// The failure lists every row, to show what was there instead.
		throw new AssertionError("no row " + text + " in " + rows);
	}

	/**
	 * Runs a screen the caller starts for a result, as Android does: the caller pauses, the screen
	 * is worked and finishes, the caller gets its result and resumes.
	 */
	static <T extends Activity> T forResult(Activity caller, Runnable tap, Class<T> type, Consumer<T> work)
	{
		// The caller is paused before the tap, as when another screen covers it, so its resume
		// work runs again after the result.
		new Instrumentation().callActivityOnPause(caller);
		tap.run();
		final Intent[] next = new Intent[1];
		// Each poll takes the next started intent off the queue, so an intent for another type is
		// consumed and skipped.
		assertTrue(type.getSimpleName(), waitFor(() -> (next[0] = nextStarted()) != null
				&& type.getName().equals(next[0].getComponent().getClassName())));
		T screen = open(type, next[0]);
		work.accept(screen);
		// The work must end with the screen finishing itself, or the wait fails after ten seconds.
		assertTrue(waitFor(screen::isFinishing));
		// The result is delivered with the request intent and the code and data the screen set.
		shadowOf(caller).receiveResult(next[0], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		new Instrumentation().callActivityOnResume(caller);
		// Gives the caller's reload, if any, time to reach the server and post back.
		idle(600);
		return screen;
	}

	private static MyAppointmentListActivity customers()
	{
		MainActivity main = login("liming", "abc123");
		main.findViewById(R.id.yf_navigation_work_rl).performClick();
		// Lets the work page come up before its customer entry is tapped.
		idle(200);
		main.findViewById(R.id.yf_project_tab_customer).performClick();
		return (MyAppointmentListActivity) follow(MyAppointmentListActivity.class);
	}

	private static ListView listOf(Activity a, int id)
	{
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static JSONObject customer(String name)
	{
		// Reads the server's stored record, so tests check what the app sent and not only what it
		// shows; null when no record has the name.
		for (Object o : ReplacementServer.table("cloudCustomers"))
			if (name.equals(((JSONObject) o).getString("name"))) return (JSONObject) o;
		return null;
	}

	@Test
	public void reportsCustomerToProject()
	{
		MainActivity main = login("liming", "abc123");
		main.findViewById(R.id.yf_main_newhouse_ll).performClick();
		ProjectNewHouseActivity list = (ProjectNewHouseActivity) follow(ProjectNewHouseActivity.class);
		ListView lv = listOf(list, R.id.dianshang_listV);
		// Waits for the first page of projects to arrive from the server.
		assertTrue(waitFor(() -> lv.getCount() > 1));
		tapRow(lv, "金域华府");
		ProjectElectronicDetailNewActivity detail = (ProjectElectronicDetailNewActivity) follow(ProjectElectronicDetailNewActivity.class);
		detail.findViewById(R.id.yf_project_electron_appoint_ll).performClick();
		AppointmentEditActivity edit = (AppointmentEditActivity) follow(AppointmentEditActivity.class);
		assertTrue(texts(edit).contains("金域华府"));
		View submit = edit.findViewById(R.id.yf_appointment_submit_btn);
		// the form's checks, in order: name, mobile, agreement
		submit.performClick();
		assertEquals("请输入客户姓名", toast());
		type(edit, R.id.yf_appointment_name_et, "张女士");
		// Too short, so the mobile check trips.
		type(edit, R.id.yf_appointment_phone_et, "1380013");
		submit.performClick();
		assertEquals("请输入正确的手机号码", toast());
		type(edit, R.id.yf_appointment_phone_et, "13800138000");
		submit.performClick();
		assertEquals("请同意并遵守《示例网服务协议》", toast());
		edit.findViewById(R.id.yf_appointment_agreement).performClick();
		// The agreement link opens its own screen over the form.
		assertTrue(texts(follow(AgreementActivity.class)).contains("报备协议"));
		((CheckBox) edit.findViewById(R.id.yf_appointment_negotiate_cb)).setChecked(true);
		// a customer already reported to this project is refused by the server; the form stays
		type(edit, R.id.yf_appointment_name_et, "王先生");
		submit.performClick();
		// Polled, because the reply arrives from the server after the click returns.
		assertTrue(waitFor(() -> "报备失败:该客户已在本项目报备".equals(toast())));
		assertFalse(edit.isFinishing());
		// the name box keeps five characters
		type(edit, R.id.yf_appointment_name_et, "欧阳小姐您好");
		type(edit, R.id.yf_appointment_phone_et, "13700002222");
		submit.performClick();
		assertTrue(waitFor(() -> "报备提交成功".equals(toast())));
		assertTrue(edit.isFinishing());
		// Looked up by the cut name, since the stored name is what the box kept.
		JSONObject c = customer("欧阳小姐您");
		assertEquals("13700002222", c.getString("mobile"));
		assertEquals("538eb7e90cf25dda25c0b6e3", c.getString("projectId"));
		assertEquals(1, c.getIntValue("progress"));
		// Counts the whole table, so a record left by the refused report would fail this.
		assertEquals(3, ReplacementServer.table("cloudCustomers").size());
	}

	@Test
	public void tracksReportedCustomers()
	{
		MyAppointmentListActivity list = customers();
		PullToRefreshListView plv = (PullToRefreshListView) list.findViewById(R.id.yf_appointment_list_lv);
		ListView lv = plv.getRefreshableView();
		assertTrue(waitFor(() -> rows(lv).size() == 2));
		assertTrue(rows(lv).get(0), rows(lv).get(0).contains("赵女士"));
		assertTrue(rows(lv).get(1), rows(lv).get(1).contains("13800138000"));
		// a state with customers, then one without
		list.findViewById(R.id.test_set_stateflag_iv).performClick();
		// The state filter opens as a popup window, reached through the latest popup.
		ListView states = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.yf_title_city_select_lv);
		// Filter entries are picked by index, so reordering them changes what this test selects.
		states.performItemClick(null, 3, 3);
		assertTrue(waitFor(() -> rows(lv).size() == 1 && rows(lv).get(0).contains("王先生")));
		list.findViewById(R.id.test_set_stateflag_iv).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.yf_title_city_select_lv)).performItemClick(null, 4, 4);
		assertTrue(waitFor(() -> texts(list).contains("当前状态无数据")));
		// back goes to all states first; a pull up past the last page finds nothing more
		list.back(null);
		assertTrue(waitFor(() -> rows(lv).size() == 2));
		assertFalse(list.isFinishing());
		pull(plv, false);
		assertTrue(waitFor(() -> "没有更多客户信息了".equals(toast())));
		// The empty page neither adds rows nor clears the list.
		assertEquals(2, rows(lv).size());

		tapRow(lv, "王先生");
		MyAppointmentDetailActivity detail = (MyAppointmentDetailActivity) follow(MyAppointmentDetailActivity.class);
		List<String> t = texts(detail);
		// On failure, the message prints all the texts.
		assertTrue(t.toString(), t.containsAll(List.of("王先生", "13800138000", "金域华府", "租赁", "预约", "跟进中", "2015-06-14 10:00")));
		ListView timeline = (ListView) detail.findViewById(R.id.yf_appointment_msg_lv);
		assertEquals(3, timeline.getCount());
		// a follow-up: empty is refused, then it is posted and heads the timeline
		forResult(detail, () -> detail.findViewById(R.id.yf_add_msg_tv).performClick(), CustomerFollowUpActivity.class, f -> {
			// Confirming with an empty box only toasts, and the screen stays open for the second
			// try.
			f.findViewById(R.id.yf_followup_confirm_btn).performClick();
			assertEquals("请填写跟进内容", toast());
			type(f, R.id.yf_followup_content_et, "客户周末带家人再看");
			// This confirm posts the follow-up and finishes the screen, which forResult waits for.
			f.findViewById(R.id.yf_followup_confirm_btn).performClick();
		});
		// Four entries once the detail reloads in its resume step.
		assertTrue(waitFor(() -> timeline.getCount() == 4));
		// Newest first, so the new entry is at position 0.
		assertTrue(rows(timeline).get(0), rows(timeline).get(0).contains("客户周末带家人再看"));
		// The last dealRemarks record is the one just posted, carrying the status the app sent.
		assertEquals(8, ((JSONObject) ReplacementServer.table("dealRemarks").get(ReplacementServer.table("dealRemarks").size() - 1))
				.getIntValue("dealStatus"));
	}

	@Test
	public void booksAndChangesAppointment()
	{
		MyAppointmentListActivity list = customers();
		ListView lv = listOf(list, R.id.yf_appointment_list_lv);
		assertTrue(waitFor(() -> rows(lv).size() == 2));
		tapRow(lv, "赵女士");
		MyAppointmentDetailActivity detail = (MyAppointmentDetailActivity) follow(MyAppointmentDetailActivity.class);
		ListView timeline = (ListView) detail.findViewById(R.id.yf_appointment_msg_lv);
		assertTrue(waitFor(() -> timeline.getCount() == 2));
		assertTrue(texts(detail).contains("配单"));
		Calendar day = Calendar.getInstance();
		// Tomorrow, so the picked time is in the future whatever hour the test runs.
		day.add(Calendar.DAY_OF_MONTH, 1);
		// The button comes from a row view the adapter builds anew, not the one on screen.
		forResult(detail, () -> timeline.getAdapter().getView(0, null, timeline).findViewById(R.id.yf_appointment_look_tv).performClick(),
				AppointmentActivity.class, a -> {
			EditText address = (EditText) a.findViewById(R.id.yf_appointment_address_et);
			// The address arrives from a server request, so the test waits for it.
			assertTrue(waitFor(() -> "重庆市渝北区新牌坊三路88号".equals(address.getText().toString())));
			assertTrue(texts(a).containsAll(List.of("BB201506100002", "赵女士", "刘洋", "13700001111")));
			// the time shown at first is now, already past when confirmed
			a.findViewById(R.id.yf_appointment_finish_btn).performClick();
			// This check answers with a dialog, not a toast.
			assertTrue(dialogTexts().contains("预约时间不能小于当前时间"));
			pickTime(a, R.id.yf_appointment_data_tv, day, 10, 0);
			// Cleared to reach the address check, which follows the time check.
			address.setText("");
			a.findViewById(R.id.yf_appointment_finish_btn).performClick();
			assertEquals("请输入预约地址", toast());
			address.setText("金域华府售楼部二楼");
			type(a, R.id.yf_appointment_contents_et, "客户带父母");
			a.findViewById(R.id.yf_appointment_finish_btn).performClick();
			assertTrue(waitFor(() -> "预约成功".equals(toast())));
			// The detail screen receives this code through forResult.
			assertEquals(103, shadowOf(a).getResultCode());
		});
		// The same yyyy-MM-dd form as the stored orderDate, before the time is appended.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		// Kept and reread after the change below, which relies on the server editing this stored
		// object in place.
		JSONObject c = customer("赵女士");
		assertEquals(date + " 10:00", c.getString("orderDate"));
		assertEquals("金域华府售楼部二楼", c.getString("orderAddress"));
		assertEquals("客户带父母", c.getString("orderRemark"));
		// the detail reloads: now at 预约, its newest entry offers the change
		assertTrue(waitFor(() -> texts(detail).contains(date + " 10:00") && timeline.getCount() == 3));
		forResult(detail, () -> timeline.getAdapter().getView(0, null, timeline).findViewById(R.id.yf_modify_appointment_time_tv).performClick(),
				UpdateAppointmentActivity.class, u -> {
			assertTrue(texts(u).containsAll(List.of(date + " 10:00", "金域华府售楼部二楼", "客户带父母")));
			// Same day, moved to 15:30.
			pickTime(u, R.id.yf_update_data_tv, day, 15, 30);
			type(u, R.id.yf_update_comments_et, "改到下午");
			u.findViewById(R.id.yf_sure_update_btn).performClick();
			assertTrue(waitFor(() -> "修改成功".equals(toast())));
		});
		assertEquals(date + " 15:30", c.getString("orderDate"));
		assertEquals("改到下午", c.getString("orderRemark"));
		assertTrue(waitFor(() -> texts(detail).contains(date + " 15:30")));
	}

	static List<String> dialogTexts()
	{
		// Reads the whole window of the newest dialog, so its title and its message both count.
		return viewTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Taps a time field and sets the picker dialog it opens to the given day and time. */
	private static void pickTime(Activity a, int field, Calendar day, int hour, int minute)
	{
		a.findViewById(field).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The picker's view is assumed to hold the DatePicker at child 0 and the TimePicker at
		// child 1.
		ViewGroup box = (ViewGroup) shadowOf(d).getView();
		((DatePicker) box.getChildAt(0)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		((TimePicker) box.getChildAt(1)).setCurrentHour(hour);
		((TimePicker) box.getChildAt(1)).setCurrentMinute(minute);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the field's update, posted by the dialog, run.
		idle(50);
	}

	@Test
	public void readsDealNotices()
	{
		login("liming", "abc123");
		// A null intent makes open build an explicit one for the class.
		AppointmentListServerActivity notices = open(AppointmentListServerActivity.class, null);
		PullToRefreshListView plv = (PullToRefreshListView) notices.findViewById(R.id.yf_appointment_list_listView);
		ListView lv = plv.getRefreshableView();
		assertTrue(waitFor(() -> rows(lv).size() == 2));
		assertTrue(rows(lv).get(0), rows(lv).get(0).contains("您报备的客户赵女士已被案场确认。"));
		assertTrue(rows(lv).get(1), rows(lv).get(1).contains("金域华府:配单"));
		TextView title = (TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.yf_title_tv);
		// The title colour is read from a fresh view of adapter position 1, before and after the
		// notice is opened.
		assertEquals(notices.getResources().getColor(R.color.yf_orange_text), title.getCurrentTextColor());
		// older notices past the last one: none
		pull(plv, false);
		assertTrue(waitFor(() -> "没有更多客户信息了".equals(toast())));
		// A pull down reloads from the first page, and the list settles back at two rows.
		pull(plv, true);
		assertTrue(waitFor(() -> rows(lv).size() == 2));
		// opening an unread notice marks it read on the server and grays its row
		tapRow(lv, "赵女士");
		MyAppointmentDetailActivity detail = (MyAppointmentDetailActivity) follow(MyAppointmentDetailActivity.class);
		assertTrue(waitFor(() -> texts(detail).contains("赵女士")));
		// Finds the notice by its customer record id and checks that the server stored read status
		// 2.
		JSONObject m = (JSONObject) ReplacementServer.table("dealMessages").stream()
				.filter(o -> "9b1e4c7a2f3d5e6b8a0c1d2e".equals(((JSONObject) o).getString("projectCustomerId"))).findFirst().get();
		assertEquals(2, m.getIntValue("readStatus"));
		TextView read = (TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.yf_title_tv);
		// Polled, since the list shows the new status only after it reloads.
		assertTrue(waitFor(() -> notices.getResources().getColor(R.color.yf_gray_text) == read.getCurrentTextColor()));
	}

	@Test
	public void browsesAndDownloadsContracts() throws Exception
	{
		// Only started, never logged in: the contract screen opens without an account.
		startApp();
		ContractActivity a = open(ContractActivity.class, null);
		ViewPager vp = (ViewPager) a.findViewById(R.id.yf_contract_content_vp);
		ListView lv = listOf(a, R.id.yf_documents_listview);
		assertTrue(waitFor(() -> rows(lv).size() == 4));
		// search: type 住宅类 and keyword 租赁, then a keyword without hits, then all types again
		a.findViewById(R.id.yf_contract_documents_search_img).performClick();
		((Spinner) a.findViewById(R.id.yf_contract_documents_type_spinner)).setSelection(2);
		// Lets the spinner's selection reach the screen before the search.
		idle(50);
		type(a, R.id.yf_contract_documents_search_input_et, "租赁");
		a.findViewById(R.id.yf_contract_document_img).performClick();
		assertTrue(waitFor(() -> rows(lv).size() == 2));
		assertTrue(rows(lv).toString(), rows(lv).get(0).contains("房屋租赁合同 住宅类"));
		type(a, R.id.yf_contract_documents_search_input_et, "买卖");
		a.findViewById(R.id.yf_contract_document_img).performClick();
		assertTrue(waitFor(() -> texts(a).contains("未查到相关数据")));
		((Spinner) a.findViewById(R.id.yf_contract_documents_type_spinner)).setSelection(0);
		idle(50);
		// The keyword from the failed search stays; with the type reset, it matches one template.
		a.findViewById(R.id.yf_contract_document_img).performClick();
		assertTrue(waitFor(() -> rows(lv).size() == 1 && rows(lv).get(0).contains("房屋买卖合同(示范文本) 商业类")));
		// a row opens its preview on the server
		tapRow(lv, "房屋买卖合同");
		String url = nextStarted().getStringExtra("detailUrl");
		// host_name is the replacement server's address, so the next line reads the preview from
		// the in-JVM server.
		assertEquals(a.getString(R.string.host_name) + "/back/compact/preview?compactId=011861ae4f0f901b8cb32111", url);
		assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains("二手房买卖居间三方合同"));
		// 下载 saves the file where the download tab lists it
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.yf_contract_document_item_download).performClick();
		// Under FILE_CACHE_PATH, which AppTestBase empties before each test.
		File doc = new File(ConstantsValues.FILE_CACHE_PATH, "contract/房屋买卖合同(示范文本).doc");
		assertTrue(waitFor(doc::isFile));
		// The file may exist before its bytes are all written, so the test waits before reading
		// it.
		idle(300);
		assertTrue(new String(Files.readAllBytes(doc.toPath()), "UTF-8").contains("丙方(居间方)"));
		a.findViewById(R.id.yf_contract_documents_download_tab).performClick();
		idle(200);
		// The download tab's list sits in the pager's second child.
		ListView downloads = (ListView) vp.getChildAt(1).findViewById(R.id.yf_documents_listview);
		assertEquals(List.of("房屋买卖合同(示范文本).doc"), rows(downloads));
		// no app opens .doc files here
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		View row = downloads.getAdapter().getView(0, null, downloads);
		row.findViewById(R.id.yf_contract_down_rl).performClick();
		assertTrue(dialogTexts().contains("请先下载查看wps软件"));
		// long-press -> 删除
		row.findViewById(R.id.yf_contract_down_rl).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.yf_item_popup_delete_tv).performClick();
		assertTrue(waitFor(() -> !doc.exists()));
		// Advances the looper clock two seconds so that work posted with a delay runs before the
		// list is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(waitFor(() -> rows(downloads).isEmpty()));
	}
}
