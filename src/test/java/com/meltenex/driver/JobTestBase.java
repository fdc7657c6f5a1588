package com.meltenex.driver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.FreightServer;
import shy.zkwl.plug.Plug_Activity_Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against a fresh in-process stand-in server for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    public static final String PASSWORD = "123456";
    public static final String CONSIGNOR = "13800000001", DRIVER = "13800000002", OWNED_DRIVER = "13800000008",
            CARRIER = "13800000007";

    private static final String[] PER_PROCESS = {"com.meltenex.base.manage.dataForever.DataHelper",
            "com.meltenex.base.manage.dataForever.DB_Stata", "com.meltenex.base.manage.dataForever.DB_GPS_OffLineAll",
            "com.meltenex.base.manage.dataForever.DB_GPS_OffLine_WaitUp", "com.meltenex.base.manage.dataForever.Util_Shared_Manage",
            "shy.zkwl.plug.Plug_Dialog_Sheet_Car_Type", "shy.zkwl.plug.Plug_Dialog_Sheet_DateTime",
            "shy.zkwl.plug.Plug_Dialog_Login_List", "shy.zkwl.plug.Plug_Dialog_Add_Menus", "shy.zkwl.plug.Plug_Dialog_Share_QR",
            "com.meltenex.base.manage.util.Util_Dialog_Sheet", "com.meltenex.base.manage.util.Dialog_ProgressBar",
            "com.meltenex.base.manage.util.Util_Dialog_Map", "com.meltenex.base.manage.util.Dialog_Login_Again",
            "com.meltenex.base.manage.util.Util_Dialog_Image_Cut", "com.meltenex.base.manage.util.Util_Dialog_Car_Number",
            "com.meltenex.base.manage.util.Dialog_Tool", "com.meltenex.base.manage.base.Dialog_Sheet_PassSecurity"};

    protected FreightServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = FreightServer.start(0);
        BaseManage.setServer("http://localhost:" + server.port());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        for (int i = LAUNCHED.size() - 1; i >= 0; i--) {
            try {
                LAUNCHED.get(i).pause().stop().destroy();
            } catch (Throwable alreadyGone) {
                // finished or destroyed by the app itself
            }
        }
        LAUNCHED.clear();
        // The app keeps its database helpers and dialogs in static singletons, which would outlive this test's
        // application and hand its session, location and open dialogs to the next test: drop them, as a new
        // process would.
        for (String name : PER_PROCESS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                Class<?> t = f.getType();
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !t.isPrimitive() && !t.isArray()
                        && t != String.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, while network threads answer. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts an activity through its whole start-up, as the system would. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        LAUNCHED.add(c);
        return c.get();
    }

    /** Activities started in this test; closed after it, so their timers find no window in the next test. */
    private static final List<ActivityController<?>> LAUNCHED = new ArrayList<>();

    /** Waits until an activity of the given class is started from the app, and starts it. */
    public <T extends Activity> T next(Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return launch(type, found[0]);
    }

    /** Logs in from the login screen, as a user types it. */
    public Plug_Activity_Login login(String phone, String password) {
        Plug_Activity_Login login = launch(Plug_Activity_Login.class, new Intent(app, Plug_Activity_Login.class));
        type(login, shy.zkwl.plug.R.id.count, phone);
        type(login, shy.zkwl.plug.R.id.pass, password);
        click(login, shy.zkwl.plug.R.id.login_button);
        return login;
    }

    public static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        assertNotNull(e);
        e.setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        assertEquals(true, v.performClick());
        ShadowLooper.idleMainLooper();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** All texts shown in a view tree, one per line. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) b.append(texts(g.getChildAt(i)));
        }
        return b.toString();
    }

    /** Whether the transport-platform SDK (its stand-in logs each report) reported this, e.g. "start " + billNum. */
    public static boolean reported(String what) {
        return ShadowLog.getLogsForTag("LocationOpenApi").stream().anyMatch(l -> l.msg.startsWith(what + " "));
    }

    public static Looper main() {
        return Looper.getMainLooper();
    }
}
