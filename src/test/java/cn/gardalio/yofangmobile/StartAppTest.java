package cn.gardalio.yofangmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.gardalio.yofangmobile.activity.AppIntroVerticalActivity;
import cn.gardalio.yofangmobile.activity.LoginActivity;
import cn.gardalio.yofangmobile.activity.SplashActivity;

/**
 * The start command: runs the launcher as Android would (MainApplication created, then
 * SplashActivity from its launcher intent), follows it to the screens it opens and prints each
 * screen's visible texts; first a fresh start, then a later start once first use is recorded.
 */
public class StartAppTest extends AppTestBase
{
	@Test
	public void startsWithIntroThenLogin() throws Exception
	{
		Activity intro = launch();
		assertEquals(AppIntroVerticalActivity.class, intro.getClass());
		assertTrue(texts(intro).contains("新房楼盘 · 销控"));
		// the guide's start button, on its last page, records the first use and opens the login screen
		((ViewPager) intro.findViewById(R.id.yf_appintro_vp)).setCurrentItem(3);
		idle(100);
		intro.findViewById(R.id.yf_startExperience_btn).performClick();
		Intent next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		
		Activity login = launch();
		assertEquals(LoginActivity.class, login.getClass());
		assertTrue(texts(login).containsAll(Arrays.asList("确定", "忘记密码", "注册")));
	}
	
	/** Starts the launcher and follows it to the screen it opens; prints both screens. */
	private Activity launch() throws Exception
	{
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		Activity splash = open(SplashActivity.class, launcher);
		print(splash);
		assertEquals(Arrays.asList("有房"), texts(splash));
		final Intent[] next = new Intent[1];
		assertTrue(waitFor(() -> (next[0] = nextStarted()) != null));
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
		Activity screen = open(type, next[0]);
		print(screen);
		return screen;
	}
	
	private static void print(Activity activity)
	{
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity));
	}
}
