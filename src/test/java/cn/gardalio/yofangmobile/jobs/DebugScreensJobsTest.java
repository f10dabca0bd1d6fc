/*
 * Drives the developer test panel and several demo and placeholder screens through Robolectric,
 * then checks toasts, dialogs, list rows, stored data and the intents each screen starts. Most
 * tests log in and reach TestActivity through panel(). The rest call startApp() and open a screen
 * directly. Server tables are edited in place through ReplacementServer.table, so a test can take
 * a record away before a screen loads and put it back before opening the screen again. List-row
 * and for-result helpers are shared with AppointmentsContractsJobsTest.
 */
package cn.gardalio.yofangmobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.gardalio.yofangmobile.AppTestBase;
import cn.gardalio.yofangmobile.R;
import cn.gardalio.yofangmobile.activity.Login;
import cn.gardalio.yofangmobile.activity.LocationMapActivity;
import cn.gardalio.yofangmobile.activity.MainActivity;
import cn.gardalio.yofangmobile.activity.PictureViewActivity;
import cn.gardalio.yofangmobile.activity.ProjectElectronicSellState1Activity;
import cn.gardalio.yofangmobile.activity.ProjectSellStateDetailActivity;
import cn.gardalio.yofangmobile.activity.RegisteActivity;
import cn.gardalio.yofangmobile.activity.RegisteThr111Activity;
import cn.gardalio.yofangmobile.activity.SelectCompanyActivity;
import cn.gardalio.yofangmobile.activity.SelectPicActivity;
import cn.gardalio.yofangmobile.activity.StoreManageActivity;
import cn.gardalio.yofangmobile.activity.SubsidiaryUnitActivity;
import cn.gardalio.yofangmobile.activity.TestActivity;
import cn.gardalio.yofangmobile.activity.TestDemoActivity;
import cn.gardalio.yofangmobile.activity.TestListDeleteActivity;
import cn.gardalio.yofangmobile.activity.TestPicUploadActivity;
import cn.gardalio.yofangmobile.activity.TestProjectDetailActivity;
import cn.gardalio.yofangmobile.db.dao.BlackListDao;
import stubs.server.ReplacementServer;

/** Jobs: the developer test panel and the demo and placeholder screens. */
public class DebugScreensJobsTest extends AppTestBase
{
	/** Logs in and opens the test tile of the Work tab. */
	private static TestActivity panel()
	{
		MainActivity main = login("liming", "abc123");
		main.findViewById(R.id.yf_navigation_work_rl).performClick();
		// Runs the main looper for 200 ms so the Work tab can show its content before its test
		// tile is looked up and clicked.
		idle(200);
		main.findViewById(R.id.yf_project_tab_test).performClick();
		// The cast holds only if the activity that follow builds is of the class passed to it.
		return (TestActivity) follow(TestActivity.class);
	}


	@Test
	public void testPanel() throws Exception
	{
		TestActivity t = panel();
		// While a user is logged in, button 6 is disabled; the check at the end of the test sees
		// it enabled again after logout.
		assertFalse(t.findViewById(R.id.test_btn6).isEnabled());
		// seed 30 blacklist numbers; districts of city 2; requests against the server (login as test_user,
		// subscription settings, an empty URL) print their answers only
		t.findViewById(R.id.test_btn15).performClick();
		// Reads the local database that the button-15 click filled: 30 numbers are expected, and
		// two of them are checked by value.
		List<String> black = new BlackListDao(t).getBlackLists();
		assertEquals(30, black.size());
		assertTrue(black.containsAll(List.of("13900000003", "13900000025")));
		t.findViewById(R.id.test_btn5).performClick();
		// The dialog lists the districts of city 2 with a comma after each name, including the
		// last one.
		assertTrue(AppointmentsContractsJobsTest.viewTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("渝北,江北,渝中,南岸,沙坪坝,九龙坡,"));
		// These four buttons only print their answers, so nothing is asserted; the 1000 ms idle
		// lets their requests finish before the next step.
		for (int id : new int[] { R.id.test_btn10, R.id.test_btn14, R.id.test_btn8, R.id.test_btn9 })
			t.findViewById(id).performClick();
		idle(1000);
		// a group the chat service does not know; no file manager
		t.findViewById(R.id.test_btn26).performClick();
		// The join runs asynchronously, so this polls until a toast with the failure prefix
		// appears.
		assertTrue(waitFor(() -> toast() != null && toast().startsWith("加入群聊失败：")));
		// With checkActivities on, starting an activity that nothing resolves throws, which drives
		// the panel into its no-file-manager branch; it is switched off again right after so later
		// starts are only recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		t.findViewById(R.id.test_btn25).performClick();
		assertEquals("请安装文件管理器", toast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		// the picture upload test: nothing chosen, then a photo taken and uploaded
		t.findViewById(R.id.test_btn11).performClick();
		TestPicUploadActivity up = (TestPicUploadActivity) follow(TestPicUploadActivity.class);
		up.findViewById(R.id.upload_btn).performClick();
		assertEquals("请先选择图片", toast());
		// the picker (SelectPicActivity) hands back the path of the photo taken
		up.findViewById(R.id.getpic_btn).performClick();
		// The picker is not built here; only its start intent is needed, so its result can be
		// delivered against it.
		Intent pick = nextStarted();
		assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
		File photo = new File(up.getCacheDir(), "photo.png");
		try (FileOutputStream o = new FileOutputStream(photo))
		{
			// Writes a 40x30 PNG as the photo the picker would return.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// Passing the same intent that was started lets the shadow match the request code and call
		// onActivityResult with RESULT_OK and the photo_path extra.
		shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));
		up.findViewById(R.id.upload_btn).performClick();
		// The upload is asynchronous, so this polls for the success toast.
		assertTrue(waitFor(() -> "上传成功".equals(toast())));
		// log out from the panel
		t.findViewById(R.id.test_btn3).performClick();
		assertEquals("已经退出登录", toast());
		assertTrue(t.findViewById(R.id.test_btn6).isEnabled());
		// Logging out removes the stored user id from yf_userinfo_preferences.
		assertNull(t.getSharedPreferences("yf_userinfo_preferences", 0).getString("id", null));
	}

	/** The texts of the data rows of a list. */
	private static List<String> rows(ListView lv)
	{
		return AppointmentsContractsJobsTest.rows(lv);
	}

	@Test
	public void swipeDeleteDemo()
	{
		TestActivity t = panel();
		t.findViewById(R.id.test_btn13).performClick();
		TestListDeleteActivity demo = (TestListDeleteActivity) follow(TestListDeleteActivity.class);
		// The pull-to-refresh widget wraps a ListView, and the adapter of that inner view holds
		// the rows.
		ListView lv = ((PullToRefreshListView) demo.findViewById(R.id.test_listview_lv)).getRefreshableView();
		assertEquals(30, rows(lv).size());
		// Data row 0 is item0 while adapter position 0 belongs to the header, so adapter position
		// 3 below is data row 2 (item2).
		assertEquals("item0", rows(lv).get(0));
		// swipe row 2 sideways: its delete button shows; tap it
		View row = lv.getAdapter().getView(3, null, lv).findViewById(R.id.test_linearlayout_ll);
		long now = SystemClock.uptimeMillis();
		// A touch down at x 300 followed by a move to x 100 gives a 200 px leftward swipe with
		// only 2 px of vertical drift.
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 22, 0));
		// A new row view is built for position 3, so a visible delete button shows that the
		// adapter, not only the touched view, holds the swiped state.
		View delete = lv.getAdapter().getView(3, null, lv).findViewById(R.id.test_delete_btn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// Position 4 (item3) keeps its delete button invisible, so only the swiped row offers
		// deletion.
		assertEquals(View.INVISIBLE, lv.getAdapter().getView(4, null, lv).findViewById(R.id.test_delete_btn).getVisibility());
		delete.performClick();
		// Two seconds of looper time let the removal, which is not immediate, finish before the
		// rows are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(29, rows(lv).size());
		assertFalse(rows(lv).contains("item2 删除"));
		// long-press row 0 -> 删除
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.test_linearlayout_ll).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.yf_item_popup_delete_tv).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(28, rows(lv).size());
		assertEquals("item1", rows(lv).get(0));
	}

	@Test
	public void testProjectDetail()
	{
		startApp();
		// while the server lacks the fixed project, then with it
		Object project = ReplacementServer.table("projects").remove(0);
		assertEquals("538eb7e90cf25dda25c0b6e3", ((JSONObject) project).getString("id"));
		TestProjectDetailActivity d = open(TestProjectDetailActivity.class, null);
		assertTrue(waitFor(() -> "没拿到数据...".equals(toast())));
		// Calls the handler directly with a null view while no data is loaded.
		d.toPicShow(null);
		assertEquals("无数据，无法跳转!", toast());
		// Puts the record back at index 0 so the table keeps its earlier order.
		ReplacementServer.table("projects").add(0, project);
		TestProjectDetailActivity d2 = open(TestProjectDetailActivity.class, null);
		// Polls until the second screen has loaded its picture list.
		assertTrue(waitFor(() -> d2.getPicList().size() > 0));
		d2.toPicShow(null);
		assertEquals(PictureViewActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void demoTemplateAndPlaceholders()
	{
		startApp();
		// the template asks for layout 0, which no resource has
		try
		{
			// setup runs create, start and resume; inflating layout 0 throws NotFoundException,
			// and the AssertionError after it is reached only if inflation succeeded.
			Robolectric.buildActivity(TestDemoActivity.class).setup();
			throw new AssertionError("layout 0 inflated");
		}
		catch (Resources.NotFoundException e)
		{
			assertEquals("Resource ID #0x0", e.getMessage());
		}
		// a plain activity without a layout
		LocationMapActivity map = Robolectric.buildActivity(LocationMapActivity.class).setup().get();
		assertTrue(texts(map).isEmpty());
		// back opens the main screen when it is not running
		StoreManageActivity store = open(StoreManageActivity.class, null);
		// Because MainActivity is not running, back both finishes this screen and starts the main
		// screen.
		store.back(null);
		assertTrue(store.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void demoSalesControl()
	{
		startApp();
		ProjectElectronicSellState1Activity a = open(ProjectElectronicSellState1Activity.class, null);
		Spinner buildings = (Spinner) a.findViewById(R.id.yf_building_num_select_sp), floors = (Spinner) a.findViewById(R.id.yf_floor_num_select_sp);
		ListView lv = (ListView) a.findViewById(R.id.yf_sellstate_lv);
		// The buildings arrive asynchronously, so this polls for 3 entries; the first building
		// then has 5 floors.
		assertTrue(waitFor(() -> buildings.getCount() == 3));
		assertEquals(5, floors.getCount());
		assertTrue(rows(lv).get(0), rows(lv).get(0).startsWith("1号楼-1层 剩余面积:"));
		// Choosing the second building reloads both spinners: it has 6 floors, and the list shows
		// 6 rows.
		buildings.setSelection(1);
		idle(100);
		assertEquals(6, floors.getCount());
		assertEquals(6, lv.getAdapter().getCount());
		// Index 5 is the last of the 6 floors.
		floors.setSelection(5);
		idle(100);
		// a room opens the (empty) detail with its number as id and its area as size
		View floor = lv.getAdapter().getView(2, null, lv);
		AdapterView<?> rooms = (AdapterView<?>) floor.findViewById(R.id.yf_roomstate_egv);
		// Clicking room 0 of the floor row at adapter position 2 starts the detail screen with
		// that room's number and area as extras.
		rooms.performItemClick(rooms.getAdapter().getView(0, null, rooms), 0, 0);
		Intent room = nextStarted();
		assertEquals(ProjectSellStateDetailActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("3001", room.getStringExtra("roomId"));
		assertEquals(rooms.getAdapter().getItem(0), room.getStringExtra("roomSize"));
		// Opens the detail screen with those extras to show that it starts.
		open(ProjectSellStateDetailActivity.class, room);
	}

	@Test
	public void demoLoginAndRegister()
	{
		startApp();
		RegisteThr111Activity reg = open(RegisteThr111Activity.class, null);
		reg.findViewById(R.id.yf_register_end).performClick();
		assertEquals("注册成功，请登录", toast());
		Login login = (Login) follow(Login.class);
		login.findViewById(R.id.yf_login_confirm_btn).performClick();
		assertEquals("账号密码不能为空", toast());
		((EditText) login.findViewById(R.id.yf_login_username)).setText("13800138000");
		((EditText) login.findViewById(R.id.yf_login_pwd)).setText("abc123456789xyz");
		// The password field keeps at most 12 characters: the 15 typed, abc123456789xyz, are cut
		// to abc123456789.
		assertEquals("abc123456789", ((EditText) login.findViewById(R.id.yf_login_pwd)).getText().toString());
		login.findViewById(R.id.yf_login_confirm_btn).performClick();
		assertTrue(waitFor(() -> "登录成功".equals(toast())));
		// A successful login closes the login screen, yet its register button still starts
		// RegisteActivity.
		assertTrue(login.isFinishing());
		login.findViewById(R.id.yf_login_registe_btn).performClick();
		assertEquals(RegisteActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void picksAffiliatedCompany()
	{
		TestActivity t = panel();
		t.findViewById(R.id.test_btn23).performClick();
		SubsidiaryUnitActivity unit = (SubsidiaryUnitActivity) follow(SubsidiaryUnitActivity.class);
		assertTrue(texts(unit).contains("请选择您所在公司"));
		// forResult clicks the company row and runs the block on the SelectCompanyActivity it
		// opens; the check after it shows the chosen name reaching this screen.
		AppointmentsContractsJobsTest.forResult(unit, () -> unit.findViewById(R.id.yf_select_company_ll).performClick(), SelectCompanyActivity.class, pick -> {
			((EditText) pick.findViewById(R.id.yf_seleccompany_testactivity_et)).setText("渝信");
			pick.findViewById(R.id.yf_selectcompany_test_sure_tv).performClick();
			assertEquals("确定 : 渝信", toast());
			ListView lv = (ListView) pick.findViewById(R.id.yf_selectcompany_test_listView);
			assertEquals(15, lv.getAdapter().getCount());
			// A null view is enough for this click: position 3 sets result code 201, and this
			// screen then shows item 3.
			lv.performItemClick(null, 3, 3);
			assertEquals(201, shadowOf(pick).getResultCode());
		});
		assertTrue(texts(unit).contains("item 3"));
		// picking again opens the picker with the last choice
		unit.findViewById(R.id.yf_select_company_ll).performClick();
		// Opening the picker again passes the last choice as companyName.
		assertEquals("item 3", nextStarted().getStringExtra("companyName"));
	}
}
