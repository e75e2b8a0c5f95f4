/*
 * Boots the splash screen in Robolectric against the stub server and waits for its login panel to
 * settle. It then prints the server port, the test driver's credentials and a text dump of the
 * whole view tree to standard output.
 */
package com.melrarel.driver;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start command (mvn -B test -Dtest=StartApp): opens the app on the stub server and prints its first screen. */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StartTest.waitForLoginPanel(splash);
        System.out.println("Stub server on 127.0.0.1:" + server.port() + ", driver " + EMAIL + " / " + PASSWORD);
        print(splash.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth-first in child order. TextInputLayout is tested before ViewGroup, so
     * its hint stands for the field inside it and that field is not printed again. EditText is
     * tested before TextView because an EditText is a TextView. Hints print in brackets even when
     * hidden, while plain text prints only when shown; views of any other kind print nothing.
     */
    private static void print(View view) {
        if (view instanceof TextInputLayout) {
            System.out.println("[" + ((TextInputLayout) view).getHint() + "]");
        } else if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
