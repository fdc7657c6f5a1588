package com.meltenex.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.meltenex.base.manage.BaseManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import shy.zkwl.plug.Plug_Activity_Login;
import shy.zkwl.plug.Plug_Activity_Splash;
import shy.zkwl.plug.PrivacyDialog;
import shy.zkwl.plug.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README), not part of the test run: starts the app as a phone would, under Robolectric,
 * against the server at -Dapp.server (default BaseManage.URL_P): Myapplication, then the launcher
 * Plug_Activity_Splash; accepts the privacy terms, logs in when -Dapp.login=phone:password is given, then writes
 * a PNG of the screen it reached (or stayed on) to target/app-screen.png and prints that screen's texts and the
 * last toast. -Dapp.debug=true starts the debug build (BaseManage.DEBUG).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BaseManage.setServer(System.getProperty("app.server", BaseManage.URL_P));
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Activity screen = JobTestBase.launch(Plug_Activity_Splash.class, new Intent(app, Plug_Activity_Splash.class));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy instanceof PrivacyDialog) {
            privacy.findViewById(R.id.btn_enter).performClick();
        }
        screen = next(app, 20000, screen);
        String login = System.getProperty("app.login", "");
        if (screen instanceof Plug_Activity_Login && login.contains(":")) {
            JobTestBase.type(screen, R.id.count, login.substring(0, login.indexOf(':')));
            JobTestBase.type(screen, R.id.pass, login.substring(login.indexOf(':') + 1));
            JobTestBase.click(screen, R.id.login_button);
            screen = next(app, 20000, screen);
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + screen.getClass().getName() + " (picture: " + png.getAbsolutePath() + ")");
        System.out.println(JobTestBase.texts(root));
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (cn.jpush.im.android.api.JMessageClient.getMyInfo() != null) {
            System.out.println("Chat: signed in as " + cn.jpush.im.android.api.JMessageClient.getMyInfo().getUserName());
        }
    }

    /** The next screen the app starts, or the current one when it starts none (2 s after a toast, or at the end). */
    private static Activity next(android.app.Application app, long millis, Activity current) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        String toast = ShadowToast.getTextOfLatestToast();
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null) {
                try {
                    return JobTestBase.launch(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            String shown = ShadowToast.getTextOfLatestToast();
            if (shown != null && !shown.equals(toast)) {
                toast = shown;
                end = Math.min(end, System.currentTimeMillis() + 2000);
            }
            Thread.sleep(20);
        }
        return current;
    }
}
