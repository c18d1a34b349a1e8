/*
 * Tests LoginActivity and its landscape twin against the local server, reading what they store in
 * the sharecheak preferences. Each successful login must end by starting TableActivity, which
 * waitForStart checks, and it sets static Constants fields that other tests read. The server
 * accepts users 1001 with 123456 and 1002 with 654321. A stored merchant id that differs from the
 * one a login brings makes the app empty its dish cache.
 */
package com.evsaria.orderdishapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;

import com.evsaria.orderdishapp.activity.LoginActivity;
import com.evsaria.orderdishapp.activity.LoginActivityLand;
import com.evsaria.orderdishapp.activity.TableActivity;
import com.evsaria.orderdishapp.bean.DishesInfo;
import com.evsaria.orderdishapp.db.DBHelper;
import com.evsaria.orderdishapp.internet.Constants;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class LoginTest extends AppTest {

    private SharedPreferences prefs() {
        return app.getSharedPreferences("sharecheak", Context.MODE_PRIVATE);
    }

    /**
     * Compares the class of the next activity started by a with the expected one; the check fails
     * if login started nothing.
     */
    private static void waitForStart(android.app.Activity a, Class<?> started) {
        assertEquals(started.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void serverPanelSavesTheAddressThatLoginUses() {
        // Clears any stored address, so the value checked below can only come from this panel.
        prefs().edit().remove("login_ip").commit();
        LoginActivity a = launch(LoginActivity.class, null);
        View panel = a.findViewById(R.id.login_setting_main);
        assertEquals(View.GONE, panel.getVisibility());
        click(a, R.id.login_setting);
        assertEquals(View.VISIBLE, panel.getVisibility());
        setText(a, R.id.login_setting_ip, "127.0.0.1");
        click(a, R.id.ip_setting_ok);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("127.0.0.1", prefs().getString("login_ip", ""));
        setText(a, R.id.editUser, "1001");
        setText(a, R.id.editPwd, "123456");
        click(a, R.id.login);
        waitForStart(a, TableActivity.class);
        // Login 1001 leaves manager id 1 in Constants.
        assertEquals("1", Constants.managerId);
    }

    @Test
    public void emptyFieldsAreRefusedAndAWrongPasswordShowsTheServersMessage() {
        LoginActivity a = launch(LoginActivity.class, null);
        // Fields are checked in order: an empty user is refused first, then an empty password,
        // both locally by toast.
        click(a, R.id.login);
        assertEquals("对不起!用户名不能为空", toast());
        setText(a, R.id.editUser, "1001");
        click(a, R.id.login);
        assertEquals("对不起!密码不能为空", toast());
        setText(a, R.id.editPwd, "wrong");
        click(a, R.id.login);
        // A wrong password shows the server's message in loginErr_text and starts no screen.
        waitFor(() -> text(a, R.id.loginErr_text).equals("用户名或密码错误"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void rememberedPasswordLogsInByItselfWhenAutoLoginIsOn() {
        LoginActivity first = launch(LoginActivity.class, null);
        ((android.widget.CheckBox) first.findViewById(R.id.cb_login)).setChecked(true);
        setText(first, R.id.editUser, "1002");
        setText(first, R.id.editPwd, "654321");
        click(first, R.id.login);
        waitForStart(first, TableActivity.class);
        assertEquals(1, Constants.isManger);
        assertEquals("1002", prefs().getString("NAME", ""));
        // The user name is stored as typed, and the password as the Base64 of its text.
        assertEquals("654321", new String(Base64.decode(prefs().getString("PWD", ""), Base64.DEFAULT)));

        LoginActivity again = launch(LoginActivity.class, null);
        // The next launch refills the password and logs in without a click.
        assertEquals("654321", text(again, R.id.editPwd));
        waitForStart(again, TableActivity.class);
    }

    @Test
    public void softKeyboardHidesTheIconWhileShown() {
        LoginActivity a = launch(LoginActivity.class, null);
        View root = a.findViewById(R.id.loginpage);
        // Shrinking the root's height from 800 to 400 is taken as the soft keyboard opening, which
        // hides the icon; restoring 800 shows it again.
        root.layout(0, 0, 480, 800);
        root.layout(0, 0, 480, 400);
        assertEquals(View.GONE, a.findViewById(R.id.login_icon).getVisibility());
        root.layout(0, 0, 480, 800);
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_icon).getVisibility());
    }

    @Test
    public void aNewMerchantClearsTheCachedDishes() {
        DBHelper db = new DBHelper(app);
        DishesInfo dish = new DishesInfo();
        dish.setDishId(9);
        dish.setName("旧店的菜");
        dish.setUnitsNameByCode("份");
        db.saveDish(dish);
        // Stored merchant 77 differs from the 88 this login brings, so the cached dish is deleted
        // and 88 is saved.
        prefs().edit().putString(LoginActivity.MERIDSTR, "77").commit();
        LoginActivity a = launch(LoginActivity.class, null);
        setText(a, R.id.editUser, "1001");
        setText(a, R.id.editPwd, "123456");
        click(a, R.id.login);
        waitForStart(a, TableActivity.class);
        assertTrue(db.getDishList().isEmpty());
        assertEquals("88", prefs().getString(LoginActivity.MERIDSTR, ""));
    }

    @Test
    @Config(qualifiers = "land")
    public void keypadFillsUserThenPasswordAndItsLoginKeyLogsIn() {
        DBHelper db = new DBHelper(app);
        DishesInfo dish = new DishesInfo();
        dish.setDishId(9);
        db.saveDish(dish);
        prefs().edit().putString(LoginActivityLand.MERIDSTR, "77").commit();
        LoginActivityLand a = launch(LoginActivityLand.class, null);
        // Keys 1 0 0 2 fill the user and 6 5 4 3 2 1 7 go to the password; my_key_d then removes
        // the trailing 7, leaving 654321.
        for (int key : new int[] {R.id.my_key_1, R.id.my_key_0, R.id.my_key_0, R.id.my_key_2,
                R.id.my_key_6, R.id.my_key_5, R.id.my_key_4, R.id.my_key_3, R.id.my_key_2, R.id.my_key_1, R.id.my_key_7,
                R.id.my_key_d}) {
            click(a, key);
        }
        assertEquals("1002", text(a, R.id.editUser));
        assertEquals("654321", text(a, R.id.editPwd));
        // The keypad's own login key runs the same login, including the merchant check that
        // empties the cache.
        click(a, R.id.my_key_login);
        waitForStart(a, TableActivity.class);
        assertTrue(db.getDishList().isEmpty());
        assertEquals(1, Constants.isManger);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePanelSavesLocalOrNetServer() {
        LoginActivityLand a = launch(LoginActivityLand.class, null);
        click(a, R.id.login_setting);
        ((android.widget.RadioButton) a.findViewById(R.id.login_setting_net)).setChecked(true);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.liner_ip).getVisibility());
        click(a, R.id.login_setting_ok);
        // Each default given to getInt is the opposite of the expected value, so a missing key
        // fails the check; net stores 1 and local stores 0.
        assertEquals(1, prefs().getInt("login_system", 0));
        assertEquals(View.GONE, a.findViewById(R.id.login_setting_main).getVisibility());
        LoginActivityLand again = launch(LoginActivityLand.class, null);
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.login_setting_net)).isChecked());
        ((android.widget.RadioButton) again.findViewById(R.id.login_setting_local)).setChecked(true);
        click(again, R.id.login_setting_ok);
        assertEquals(0, prefs().getInt("login_system", 1));
    }
}
