/*
 * Base class for the Robolectric tests. Before each test it starts a PosServer on port 50050,
 * stores login settings and resets static screen state, and after each test it stops the server.
 * Helpers drive screens without a device: launch builds and resumes an activity, and click,
 * setText and text find views through the window. Each action then idles the main looper so posted
 * work runs. Requests answer on worker threads and post back, so waitFor polls until a condition
 * holds or a 15-second deadline passes. next, waitForToast and submit all build on waitFor. post
 * talks to the server over HTTP directly.
 */
package com.evsaria.orderdishapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;



import com.evsaria.orderdishapp.activity.DishActivity;
import com.evsaria.orderdishapp.activity.OrderActivity;
import com.evsaria.orderdishapp.activity.SetTableActivity;
import com.evsaria.orderdishapp.common.OtherUtil;
import com.evsaria.orderdishapp.internet.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import pos.PosServer;

/** Runs the app under Robolectric against the stand-in ordering server on 127.0.0.1:50050. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A new server is started for each test and stopped in stopServer, so no state carries over on
     * the server side.
     */
    protected PosServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port must match the one hard-coded in post. Two tests cannot run at once in one JVM,
        // because both would bind it.
        server = new PosServer(50050);
        server.start();
        // commit writes synchronously, so both values are stored before the test launches any
        // screen.
        app.getSharedPreferences("sharecheak", Context.MODE_PRIVATE).edit()
                .putString("login_ip", "127.0.0.1").putString("manager_id", "1").commit();
        // Static collections and flags outlive a single test in the same JVM. Clearing them keeps
        // one test's selections, tables and flags from leaking into the next.
        DishActivity.maps.clear();
        OrderActivity.newSelectList.clear();
        OrderActivity.oldSelectList.clear();
        SetTableActivity.deskid.clear();
        OtherUtil.isRun = false;
        // Sets the logged-in manager's name, id and role flag that screens read from Constants.
        Constants.realName = "张经理";
        Constants.managerId = "1";
        Constants.isManger = 0;
    }

    @After
    public void stopServer() {
        // Frees the port for the next test's startServer.
        server.stop();
    }

    /** Posts a form to the stand-in server directly, to set up state the way another terminal would. */
    protected static String post(String handler, String form) throws Exception {
        // Uses the same host and port as the server started in startServer, followed by the
        // handler name.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:50050/api/food/" + handler).openConnection();
        // Enabling output turns the request into a POST with the form as its body.
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the response sends the request and returns the whole body as UTF-8 text. An
        // error status throws instead.
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds, as requests answer on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 seconds; at about 20 ms per round, that is roughly 750 checks.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Callbacks that RequestAction posts to the main looper only run when the looper is
            // idled. Without this call, conditions that wait on answers would never become true.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Throws an AssertionError, so a stuck wait fails the test instead of hanging it.
        fail("condition not met in time");
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // A null intent builds the activity with a default intent.
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
                : Robolectric.buildActivity(type, intent);
        // setup drives create, start, postCreate, resume and makes the activity visible, so views
        // exist when this returns.
        return controller.setup().get();
    }

    /** The intent of the activity that the given one starts next, once it has. */
    protected static Intent next(Activity activity) {
        // A one-element array lets the lambda store the intent it found, because a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each intent is seen only once.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Submits the dish screen's selection and sends the order screen it opens. */
    protected static OrderActivity submit(DishActivity dishes) {
        // Tapping submit starts OrderActivity. Its intent is then launched by hand, because
        // Robolectric does not start activities by itself.
        click(dishes, R.id.dish_tijiao);
        OrderActivity order = launch(OrderActivity.class, next(dishes));
        click(order, R.id.send_order_btn);
        // Waits for the toast whose text is exactly "成功"; a toast with any other text keeps
        // waiting until the deadline.
        waitForToast("成功");
        return order;
    }

    protected static String toast() {
        // Idles first so a toast posted from a callback is already shown. Returns null if no toast
        // has appeared.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        // Calling equals on the expected text means a null latest toast simply does not match.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Dialog latestDialog() {
        // Returns the most recently shown dialog, or null if none has been shown.
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        // Searching the window's decor view reaches every view in the activity's layout.
        click(activity.getWindow().getDecorView(), id);
    }

    protected static void setText(Activity activity, int id, String value) {
        setText(activity.getWindow().getDecorView(), id, value);
    }

    protected static void setText(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static void click(View root, int id) {
        // Idling after the click runs whatever the handler posted, such as dialogs or callbacks.
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Presses and releases the back key, a key-down then a key-up, as a device sends them. */
    protected static void pressBack(Activity activity) {
        // Sends both halves of the key press, so code that reacts on either key-down or key-up
        // sees it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    protected static void clickItem(AdapterView<?> list, int position) {
        // Builds a fresh row with no view to recycle, then clicks it with the position passed as
        // both position and id.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        ShadowLooper.idleMainLooper();
    }
}
