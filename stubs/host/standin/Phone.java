/*
 * Stand-in for the phone: the start, not a test (mvn test does not run it). Runs the app under
 * Robolectric from its manifest, with the robot stand-in listening on loopback and the phone on the
 * robot's Wi-Fi, "MV" + its id (the system property robot.id), and takes commands one a line:
 *   tap ID | type ID TEXT | back | wifi SSID | start ACTIVITY | call METHOD [ARG...] | shot FILE.png | quit
 * After each command it lets the app's worker threads and the main looper finish, follows started
 * and finished activities, and prints the activity in front, its visible views and the newest toast.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Phone.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The activities started and not yet destroyed; the first is in front and resumed. */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	/** How many toasts had shown when the screen was last printed. */
	private int toasts;

	@Test
	public void run() throws Exception {
		int robotId = Integer.getInteger("robot.id");
		try (Robot robot = new Robot(robotId)) {
			joinWifi("MV" + robotId);
			Context app = RuntimeEnvironment.getApplication();
			open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			settle();
			print();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
				if (line.trim().isEmpty()) {
					continue;
				}
				try {
					command(line.trim().split(" ", 3));
				} catch (RuntimeException e) {
					System.out.println("! " + e);
				}
				settle();
				follow();
				if (stack.isEmpty()) {
					System.out.println("the app has closed");
					return;
				}
				print();
			}
		}
	}

	/** Moves the phone to the Wi-Fi network with this SSID. */
	public static void joinWifi(String ssid) {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** Lets the app's worker threads and the main looper finish what they have to do. */
	public static void settle() throws InterruptedException {
		List<Thread> workers;
		do {
			workers = new ArrayList<>();
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.isAlive() && thread.getClass().getName().startsWith("com.ralnoto.")) {
					workers.add(thread);
				}
			}
			for (Thread worker : workers) {
				worker.join();
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (!workers.isEmpty());
	}

	private void command(String[] words) {
		Activity front = stack.peek().get();
		switch (words[0]) {
			case "tap":
				view(words[1]).performClick();
				break;
			case "type":
				((TextView) view(words[1])).setText(words.length > 2 ? words[2] : "");
				break;
			case "back":
				Window.Callback window = dialog() != null ? dialog() : front;
				window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				break;
			case "wifi":
				joinWifi(words[1]);
				stack.peek().pause().resume();
				break;
			case "start":
				String name = words[1].contains(".") ? words[1] : front.getPackageName() + "." + words[1];
				front.startActivity(new Intent().setClassName(front, name));
				break;
			case "call":
				call(front, Arrays.copyOfRange(words, 1, words.length));
				break;
			case "shot":
				shot(front, words[1]);
				break;
			default:
				throw new IllegalArgumentException("unknown command " + words[0]);
		}
	}

	private static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The view with this id name, in the dialog on top if one shows, else in the front activity. */
	private View view(String name) {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Window window = dialog() != null ? dialog().getWindow() : stack.peek().get().getWindow();
		for (String pkg : new String[] {RuntimeEnvironment.getApplication().getPackageName(), "android"}) {
			int id = res.getIdentifier(name, "id", pkg);
			View view = id == 0 ? null : window.findViewById(id);
			if (view != null) {
				return view;
			}
		}
		throw new IllegalArgumentException("no view " + name);
	}

	/** Calls the front activity's public method of that name with the words after it as its Strings. */
	private static void call(Activity front, String[] words) {
		for (Method method : front.getClass().getMethods()) {
			if (method.getName().equals(words[0])) {
				int count = method.getParameterCount();
				String[] args = count == 0 ? new String[0] : words.length > 1 ? words[1].split(" ", count) : new String[] {""};
				try {
					method.invoke(front, (Object[]) args);
					return;
				} catch (ReflectiveOperationException | IllegalArgumentException e) {
					throw new IllegalArgumentException(method + " takes " + count + " words", e);
				}
			}
		}
		throw new IllegalArgumentException("no method " + words[0]);
	}

	/** Draws the front activity, and the dialog over it, at the screen's size into a PNG file. */
	private static void shot(Activity front, String file) {
		DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		View decor = front.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, screen.widthPixels, screen.heightPixels);
		decor.draw(canvas);
		if (dialog() != null) {
			View top = dialog().getWindow().getDecorView();
			top.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.AT_MOST));
			int left = (screen.widthPixels - top.getMeasuredWidth()) / 2;
			int upper = (screen.heightPixels - top.getMeasuredHeight()) / 2;
			top.layout(left, upper, left + top.getMeasuredWidth(), upper + top.getMeasuredHeight());
			canvas.translate(left, upper);
			top.draw(canvas);
		}
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.out.println("saved " + file);
	}

	/** Starts the activity that the intent names and brings it to the front. */
	private void open(Intent intent) {
		ActivityController<? extends Activity> below = stack.peek();
		if (below != null) {
			below.pause();
		}
		try {
			stack.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (below != null) {
			below.stop();
		}
	}

	/** Follows the activities that the app started and finished. */
	private void follow() {
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			open(next);
		}
		for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
			ActivityController<? extends Activity> controller = it.next();
			if (controller.get().isFinishing()) {
				boolean front = controller == stack.peek();
				if (front) {
					controller.pause().stop();
				}
				controller.destroy();
				it.remove();
				if (front && !stack.isEmpty()) {
					stack.peek().restart().resume();
				}
			}
		}
	}

	private void print() {
		System.out.println("== " + stack.peek().get().getClass().getName());
		print(stack.peek().get().getWindow().getDecorView());
		if (dialog() != null) {
			System.out.println("-- dialog");
			print(dialog().getWindow().getDecorView());
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Prints the shown views that have an id or a text, one a line. */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = view.getId() > 0 ? idName(view.getId()) : null;
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		if (view instanceof TextView && text.isEmpty() && ((TextView) view).getHint() != null) {
			text = "[" + ((TextView) view).getHint() + "]";
		}
		if (name != null || !text.isEmpty()) {
			System.out.println("  " + view.getClass().getSimpleName() + (name != null ? " " + name : "")
					+ (text.isEmpty() ? "" : ": " + text));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static String idName(int id) {
		try {
			return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}
}
