package cn.gardalio.yofangmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.gardalio.yofangmobile.activity.LoginActivity;
import cn.gardalio.yofangmobile.activity.MainActivity;
import cn.gardalio.yofangmobile.activity.SplashActivity;
import cn.gardalio.yofangmobile.activity.fragment.ChuzuTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.MyAppointmentListTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.OfficeTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.ProjectTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.ShopTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.UsersaleTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.YezhuEntrustListTabFragment;
import cn.gardalio.yofangmobile.activity.fragment.YoufangkeListTabFragment;
import cn.gardalio.yofangmobile.db.dbHelper.PublicDbOpenHelper;
import cn.gardalio.yofangmobile.db.dbHelper.UserInfoDbOpenHelper;
import stubs.server.ReplacementServer;

/**
 * Base of the app's tests: the replacement server runs in the same JVM on the port that host_name
 * names; screens are started as Android starts them and the main looper is idled until they show
 * an answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	@Before
	public void startServer() throws Exception
	{
		ReplacementServer.start();
		ReplacementServer.reset();
		com.easemob.chat.EMChatManager.reset();
		Gallery.path = null;
		// the storage the app fixed its file paths under when it first loaded stays its storage
		// and starts empty
		Path storage = Paths.get(ConstantsValues.FILE_CACHE_PATH).getParent().getParent();
		if (Files.exists(storage))
			try (Stream<Path> files = Files.walk(storage))
			{
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		Files.createDirectories(storage);
		ShadowEnvironment.setExternalStorageDirectory(storage);
		// the app's process-wide state goes back to its defaults, as on a new process
		for (Field field : GlobalParameters.class.getFields())
		{
			Class<?> type = field.getType();
			field.set(null, type == boolean.class ? (Object) false : type == int.class ? (Object) 0
					: type == long.class ? (Object) 0L : "");
		}
		// so do the static handles of the last process: screens, fragments, database helpers, lists
		Path classes = Paths.get(GlobalParameters.class.getResource("GlobalParameters.class").toURI()).getParent()
				.getParent().getParent().getParent();
		try (Stream<Path> files = Files.walk(classes))
		{
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator)
			{
				String name = classes.relativize(file).toString().replace(".class", "").replace('/', '.');
				Class<?> type = Class.forName(name, false, GlobalParameters.class.getClassLoader());
				if (!Activity.class.isAssignableFrom(type) && !Fragment.class.isAssignableFrom(type)
						&& !SQLiteOpenHelper.class.isAssignableFrom(type)) continue;
				for (Field field : type.getDeclaredFields())
					if (field.getName().equals("instance") && Modifier.isStatic(field.getModifiers())
							&& !Modifier.isFinal(field.getModifiers()))
					{
						field.setAccessible(true);
						field.set(null, null);
					}
			}
		}
		// the database helpers are made with the application's context, as on their first use
		UserInfoDbOpenHelper.getInstance(RuntimeEnvironment.getApplication());
		PublicDbOpenHelper.getInstance(RuntimeEnvironment.getApplication());
		ProjectTabFragment.cleanProjectElectronicAdapter();
		UsersaleTabFragment.cleanProjectUsersaleAdapter();
		ChuzuTabFragment.cleanProjectChuzuAdapter();
		ShopTabFragment.cleanProjectShopAdapter();
		OfficeTabFragment.cleanProjectOfficeAdapter();
		MyAppointmentListTabFragment.cleanMyAppointmentListAdapter();
		YezhuEntrustListTabFragment.cleanYezhuEntrustListAdapter();
		YoufangkeListTabFragment.cleanYoufangkeListAdapter();
	}
	
	/**
	 * Starts the app from its launcher after the first-run guide was seen, as a later start does:
	 * SplashActivity copies the data files and opens the login screen, which is returned.
	 */
	public static LoginActivity startApp()
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("cn.gardalio.yofangmobile_preferences", 0)
				.edit().putInt("isfirstuse", 1).commit();
		open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		return (LoginActivity) follow(LoginActivity.class);
	}
	
	/** Waits until the app starts an activity of the given type and opens it with its intent. */
	public static Activity follow(Class<? extends Activity> type)
	{
		final Intent[] next = new Intent[1];
		if (!waitFor(() -> (next[0] = nextStarted()) != null && type.getName().equals(next[0].getComponent().getClassName())))
			throw new AssertionError(type.getSimpleName() + " not started");
		return open(type, next[0]);
	}
	
	/** Starts the app and logs in through the login screen, as a user does; returns the main screen. */
	public static MainActivity login(String account, String password)
	{
		LoginActivity login = startApp();
		((EditText) login.findViewById(R.id.yf_username_et)).setText(account);
		((EditText) login.findViewById(R.id.yf_password_et)).setText(password);
		login.findViewById(R.id.yf_confirm_btn).performClick();
		return (MainActivity) follow(MainActivity.class);
	}
	
	/** Logs in on the login screen that a screen started for a result, and hands the result back to that screen. */
	public static LoginActivity loginFor(Activity starter, Intent toLogin, String account, String password)
	{
		LoginActivity login = open(LoginActivity.class, new Intent(toLogin));
		((EditText) login.findViewById(R.id.yf_username_et)).setText(account);
		((EditText) login.findViewById(R.id.yf_password_et)).setText(password);
		login.findViewById(R.id.yf_confirm_btn).performClick();
		if (!waitFor(() -> login.isFinishing())) throw new AssertionError("login did not finish");
		shadowOf(starter).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return login;
	}
	
	/** Starts an activity with the given intent, as Android would, and idles until it settles. */
	public static <T extends Activity> T open(Class<T> type, Intent intent)
	{
		if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), type);
		else intent.setClass(RuntimeEnvironment.getApplication(), type);
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle(300);
		return activity;
	}
	
	/** Idles the main looper for a while, letting background threads post their results. */
	public static void idle(long millis)
	{
		long end = System.currentTimeMillis() + millis;
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
		}
		while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static boolean waitFor(Callable<Boolean> condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				if (Boolean.TRUE.equals(condition.call())) return true;
				Thread.sleep(20);
			}
			catch (Exception e)
			{
				throw new AssertionError(e);
			}
		}
		return false;
	}
	
	/** Drags a pull-to-refresh list down from its top or up at its end, as a finger does. */
	public static void pull(PullToRefreshListView list, boolean down)
	{
		ListView rows = list.getRefreshableView();
		for (int round = 0; round < 2; round++) // to the edge, again once late pictures have grown the rows
		{
			idle(150);
			rows.setSelection(down ? 0 : rows.getCount() - 1);
			idle(50);
			if (!down) rows.scrollListBy(100000);
		}
		idle(50);
		float from = down ? 10 : 400, to = down ? 400 : 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (from + to) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, to, 0));
		idle(500);
	}

	/** Types a text into an edit field of a screen. */
	public static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The text of the latest toast. */
	public static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextStarted()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
	
	/** The texts of the visible text views of a screen, in layout order. */
	public static List<String> texts(Activity activity)
	{
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}
	
	private static void collect(View view, List<String> texts)
	{
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView)
		{
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
		}
	}

	/** The phone's gallery as the media store answers it: the picture at path, or else a new JPEG file at each pick. */
	public static class Gallery extends ContentProvider
	{
		public static String path;

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			try
			{
				String picture = path;
				if (picture == null)
				{
					File photo = File.createTempFile("photo", ".jpg");
					ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
					picture = photo.getPath();
				}
				cursor.addRow(new Object[] { picture });
			}
			catch (IOException e)
			{
				throw new AssertionError(e);
			}
			return cursor;
		}

		public boolean onCreate()
		{
			return true;
		}

		public String getType(Uri uri)
		{
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}
}
