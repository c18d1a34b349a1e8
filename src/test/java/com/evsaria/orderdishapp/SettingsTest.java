/*
 * Tests of the settings screen, each launched against the shared `server` (a PosServer on port
 * 50050) and the shared `app` context. The catalogue update runs in the background, so those tests
 * poll the local DBHelper and the `OtherUtil.isRun` flag rather than asserting right after the
 * click. Printer settings are checked both in SharedPreferences and on a fresh launch. The version
 * check is driven by what the server publishes. The failed-update test stops the shared server, so
 * it must start a new one before it ends.
 */
package com.evsaria.orderdishapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.evsaria.orderdishapp.activity.AboutActivity;
import com.evsaria.orderdishapp.activity.LoginActivity;
import com.evsaria.orderdishapp.activity.SettingSystemActivity;
import com.evsaria.orderdishapp.common.OtherUtil;
import com.evsaria.orderdishapp.db.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import pos.PosServer;

public class SettingsTest extends AppTest {

    @Test
    public void updateStoresTheWholeCatalogueWithSetMeals() {
        SettingSystemActivity s = launch(SettingSystemActivity.class, null);
        click(s, R.id.update_dish);
        DBHelper db = new DBHelper(app);
        // The wait needs both the four dishes and set meal "12" to be present, so it covers dishes
        // and set meals arriving at different moments.
        waitFor(() -> db.getDishList().size() == 4 && db.getGroupDish("12") != null);
        assertEquals(3, db.getDishTypeList().size());
        assertEquals(2, db.getGroupDishType("301").size());
        assertEquals(3, db.getGroupDish("12").size());
        // Expects the unit names of the second dish of type 1, joined by a comma.
        assertEquals("斤,两", db.getDishListByDishType(1).get(1).getUnitsNameByCode());
    }

    @Test
    public void eachUpdateStartsOverAndAFailedOneKeepsTheDishes() throws Exception {
        SettingSystemActivity s = launch(SettingSystemActivity.class, null);
        DBHelper db = new DBHelper(app);
        // Three updates in a row must each leave exactly 4 dishes, so an update replaces the
        // catalogue rather than appending. Waiting for `isRun` to clear keeps the next click from
        // landing on a running update.
        for (int i = 0; i < 3; i++) {
            click(s, R.id.update_dish);
            waitFor(() -> !OtherUtil.isRun && db.getDishList().size() == 4);
        }
        // With the server down the update fails. The dish count must still be 4, so a failed
        // update must not empty the table first.
        server.stop();
        click(s, R.id.update_dish);
        waitFor(() -> !OtherUtil.isRun);
        assertEquals(4, db.getDishList().size());
        // A new server on the same port replaces the stopped one in the shared field, so the test
        // ends with a live server again.
        server = new PosServer(50050);
        server.start();
    }

    @Test
    public void saveKeepsThePrinterAddressAndFrequency() {
        SettingSystemActivity s = launch(SettingSystemActivity.class, null);
        // Before anything is saved, the frequency field shows "24".
        assertEquals("24", text(s, R.id.edit_pinlv));
        setText(s, R.id.edit_adress, "127.0.0.1");
        setText(s, R.id.edit_pinlv, "30");
        click(s, R.id.setting_save);
        SharedPreferences saved = app.getSharedPreferences("setting_save", Context.MODE_PRIVATE);
        assertEquals("127.0.0.1", saved.getString("save_adress", ""));
        assertEquals("30", saved.getString("save_pinlv", ""));
        // A second launch must read both values back from the same preferences.
        SettingSystemActivity again = launch(SettingSystemActivity.class, null);
        assertEquals("127.0.0.1", text(again, R.id.edit_adress));
        assertEquals("30", text(again, R.id.edit_pinlv));
    }

    @Test
    public void versionCheckOffersANewerVersionOrSaysItIsNewest() {
        SettingSystemActivity s = launch(SettingSystemActivity.class, null);
        assertEquals("版本更新( v1.0)", text(s, R.id.update_btn));
        click(s, R.id.update_btn);
        // With no newer version published, the check ends in the newest-version toast.
        waitForToast("已是最新版本");
        // Publishes version code 2 named "2.0". The next check must offer it in a dialog that
        // names the version.
        server.publishVersion(2, "2.0");
        click(s, R.id.update_btn);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本 v2.0，是否下载？", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, so the started activity is recorded before it
        // is read.
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download opens an ACTION_VIEW intent whose URL ends in the apk name built from the
        // version name "2.0".
        assertTrue(download.getDataString().endsWith("orderdish-2.0.apk"));
    }

    @Test
    public void aboutShowsTheVersionAndLogoutTurnsAutoLoginOff() {
        SettingSystemActivity s = launch(SettingSystemActivity.class, null);
        click(s, R.id.about_btn);
        AboutActivity about = launch(AboutActivity.class, shadowOf(s).getNextStartedActivity());
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        click(about, R.id.about_back);
        assertTrue(about.isFinishing());

        // islogin is set to true first so the logout has something to change. Because the read
        // defaults to true, a removed key would also fail: the key must be stored as false.
        SharedPreferences login = app.getSharedPreferences("sharecheak", Context.MODE_PRIVATE);
        login.edit().putBoolean("islogin", true).commit();
        click(s, R.id.logout_btn);
        assertFalse(login.getBoolean("islogin", true));
        Intent next = shadowOf(s).getNextStartedActivity();
        // Logout must open LoginActivity and finish the settings screen.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(s.isFinishing());
    }
}
