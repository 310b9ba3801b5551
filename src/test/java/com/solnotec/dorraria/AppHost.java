package com.solnotec.dorraria;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host the app runs in under Robolectric, shared by the start and the tests: the framework's own
 * tab and activity-group code (empty shadows), the system context, the SDK-sandbox activity flag off,
 * and a freshly seeded server stand-in for each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { AppHost.TabHostShadow.class, AppHost.TabSpecShadow.class,
		AppHost.TabActivityShadow.class, AppHost.ActivityGroupShadow.class, AppHost.ActivityShadow.class })
public abstract class AppHost {
	/** Robolectric casts a view's shadow to ShadowView and an activity's to ShadowActivity; these add nothing. */
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ActivityShadow {
	}

	/** ShadowActivity answers getParent() with null; a group's child needs the parent it was attached to. */
	@Implements(Activity.class)
	public static class ActivityShadow extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			// Reads the parent from the activity's own field, so a child of a tab or group sees
			// the activity it was attached to.
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	protected StubServer server;

	@Before
	public void setUpHost() throws Exception {
		// the phone's pictures (src/test/resources/phone), for the screens that pick pictures from it
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// The folder must exist before copying. The source folder must exist too, or listFiles
		// gives null.
		camera.mkdirs();
		for (File picture : new File("src/test/resources/phone").listFiles()) {
			// REPLACE_EXISTING keeps a second setup in the same storage from failing on files
			// already copied.
			java.nio.file.Files.copy(picture.toPath(), new File(camera, picture.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		ActivityThread.currentActivityThread().getSystemContext();
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		// The flag is replaced before any activity is launched, so launching reads the faked
		// value.
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// A fresh server for each test, so store changes made by one test never reach another.
		server = StubServer.start();
		// The native graphics look up java.nio's buffer classes once, on first use; only the main thread finds
		// them, so use them here before the app decodes images on its own threads.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible before returning.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Launches the activity that the given one started last, or returns null. */
	@SuppressWarnings("unchecked")
	protected static Activity next(Activity from) {
		// This takes the intent off the started queue, so each started activity is launched at
		// most once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// null means nothing was started, or the intent names no component.
		if (intent == null || intent.getComponent() == null) return null;
		try {
			return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper with its clock moved on, so delayed posts fall due as in real time. */
	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The class name of the activity the given one started last. */
	protected static String opened(Activity from) {
		// Consumes the started intent like next does, and fails if nothing was started.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** What the framework reports when the "reslist" list is scrolled to its end (the loading footer shown) and stops. */
	protected static void scrollToEnd(Activity activity) {
		AbsListView list = (AbsListView) find(activity, "reslist");
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		// Reports the last item as the only visible one, as the framework does at the end of the
		// list.
		listener.onScroll(list, list.getCount() - 1, 1, list.getCount());
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
	}

	/** Runs the main looper until the condition holds (background work and the server answer meanwhile). */
	protected static void waitFor(BooleanSupplier condition) {
		// Gives up after 10 s of real time.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Looper time moves on 20 ms per pass, and the sleep gives background threads and the
			// server real time to work.
			idle(20);
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting");
	}

	/** Lets background work and the server answer for the given time. */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle(20);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Runs whatever the last pass posted without moving the clock again.
		idle();
	}

	/** The root views on screen: the activity's window, then the latest dialog and popup. */
	protected static List<View> roots(Activity activity) {
		List<View> roots = new ArrayList<View>();
		roots.add(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog goes first, and the popup before it, so find prefers the top-most window.
		// Only the latest dialog and popup are searched.
		if (dialog != null && dialog.isShowing()) roots.add(0, dialog.getWindow().getDecorView());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) roots.add(0, popup.getContentView());
		return roots;
	}

	/** The texts of the shown views, in layout order. */
	protected static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		for (View root : roots(activity)) collect(root, texts, null, null);
		return texts;
	}

	/** The shown view whose text or id name is the given one, or null. */
	protected static View find(Activity activity, String textOrId) {
		for (View root : roots(activity)) {
			List<View> found = new ArrayList<View>();
			collect(root, null, textOrId, found);
			if (!found.isEmpty()) return found.get(0);
		}
		return null;
	}

	protected static void click(Activity activity, String textOrId) {
		View view = find(activity, textOrId);
		if (view == null) throw new AssertionError("nothing shown as " + textOrId + " in " + texts(activity));
		// Climbs to the nearest clickable ancestor, but stops at a list row so the list's item
		// click fires instead of the row's own.
		while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.getParent() instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		idle();
	}

	private static void collect(View view, List<String> texts, String wanted, List<View> found) {
		// A view that is not VISIBLE hides its whole subtree.
		if (view == null || view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString();
			// Texts are trimmed and blank ones skipped. Spaces inside a text are kept, so matches
			// must include them.
			if (texts != null && !text.trim().isEmpty()) texts.add(text.trim());
			if (wanted != null && text.trim().equals(wanted)) found.add(view);
		}
		// Ids of 0 or less, including NO_ID (-1), are skipped.
		if (wanted != null && view.getId() > 0) {
			try {
				if (view.getResources().getResourceEntryName(view.getId()).equals(wanted)) found.add(view);
			} catch (RuntimeException ignored) {
				// a view with an id of the framework or none
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts, wanted, found);
		}
	}

	protected static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Width and height are at least 1, because createBitmap throws on zero before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Has the server send its answers to the handler's matching requests in fifty pieces 20 ms apart, as over a poor network. */
	@SuppressWarnings("unchecked")
	protected void slow(String path, String key, java.util.function.Predicate<StubServer.Request> which) {
		StubServer.Handler handler = ((java.util.Map<String, java.util.Map<String, StubServer.Handler>>) ReflectionHelpers
				.getField(server, "routes")).get(path.toLowerCase(java.util.Locale.ROOT)).get(key);
		server.on(path, key, r -> {
			// The original handler always runs, so its store changes happen even for requests that
			// are not slowed.
			Object body = handler.handle(r);
			if (!which.test(r)) return body;
			byte[] bytes = String.valueOf(body).getBytes("UTF-8");
			StubServer.Reply reply = new StubServer.Reply(200, "text/plain; charset=utf-8", bytes);
			// Each piece is a fiftieth of the body and at least one byte. 1000 bytes gives 20-byte
			// pieces, and 30 bytes gives 1-byte pieces.
			ReflectionHelpers.setField(reply, "pace", Math.max(1, bytes.length / 50));
			return reply;
		});
	}

	/** Holds the server stand-in's answers on the path for the given key values until the latch is counted down. */
	@SuppressWarnings("unchecked")
	protected java.util.concurrent.CountDownLatch hold(String path, String... keys) {
		java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
		java.util.Map<String, StubServer.Handler> byKey = ((java.util.Map<String, java.util.Map<String, StubServer.Handler>>) ReflectionHelpers
				.getField(server, "routes")).get(path.toLowerCase(java.util.Locale.ROOT));
		for (String key : keys) {
			// The original handler is captured before it is replaced, so the held route still
			// answers with its normal reply.
			StubServer.Handler handler = byKey.get(key);
			byKey.put(key, r -> {
				// If the latch is never counted down, the answer still goes out after 5 s.
				latch.await(5, java.util.concurrent.TimeUnit.SECONDS);
				return handler.handle(r);
			});
		}
		return latch;
	}
}
