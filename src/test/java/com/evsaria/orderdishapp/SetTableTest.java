/*
 * Tests SetTableActivity over the server's five desks: index 0 is A1 (free), 1 is A2 with order
 * 1000, and 3 is reserved. Selection is kept in the static SetTableActivity.deskid map, keyed by
 * desk id, and each row's select_view shows it. confirm_11 hands the selection on, and cuicai
 * prints urge slips to the printer address stored in the setting_save preferences. The urge test
 * runs a PrinterStub on port 9100 and stops it in finally, even when an assertion fails.
 */
package com.evsaria.orderdishapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.evsaria.orderdishapp.activity.DishActivity;
import com.evsaria.orderdishapp.activity.OrderActivity;
import com.evsaria.orderdishapp.activity.SetTableActivity;
import com.evsaria.orderdishapp.activity.SettingSystemActivity;
import com.evsaria.orderdishapp.bean.DesksInfo;
import com.evsaria.orderdishapp.db.DBHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import pos.PrinterStub;

/** The other desk screen: selection, reservations, confirm, urge slips and its menus. */
public class SetTableTest extends AppTest {

    private SetTableActivity desks() {
        SetTableActivity s = launch(SetTableActivity.class, null);
        // Waits until all five desks are listed.
        waitFor(() -> grid(s).getAdapter().getCount() == 5);
        return s;
    }

    private static GridView grid(SetTableActivity s) {
        return (GridView) s.findViewById(R.id.table_gridview);
    }

    private static boolean marked(SetTableActivity s, int desk) {
        GridView g = grid(s);
        // Renders the row afresh so that select_view reflects the current selection.
        return g.getAdapter().getView(desk, null, g).findViewById(R.id.select_view).getVisibility() == View.VISIBLE;
    }

    private void printerAt(String address) {
        app.getSharedPreferences("setting_save", Context.MODE_PRIVATE).edit().putString("save_adress", address).commit();
    }

    @Test
    public void selectConfirmAndHandOnTheDesks() {
        SetTableActivity s = desks();
        // Confirming with nothing selected only shows a toast.
        click(s, R.id.confirm_11);
        assertEquals("请选中桌号", toast());
        clickItem(grid(s), 0);
        assertTrue(marked(s, 0));
        clickItem(grid(s), 2);
        // A second click on a selected desk deselects it.
        clickItem(grid(s), 2);
        assertTrue(!marked(s, 2));
        // With only free A1 selected, confirm opens DishActivity and hands on that one desk.
        click(s, R.id.confirm_11);
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(DishActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<DesksInfo> handed = (ArrayList<DesksInfo>) next.getSerializableExtra("deskList");
        assertEquals(1, handed.size());
        assertEquals("A1", handed.get(0).getName());
        assertEquals(1, handed.get(0).getDeskId());

        // Adding A2, which has order 1000, makes confirm open OrderActivity with that order and
        // both desks.
        clickItem(grid(s), 1);
        click(s, R.id.confirm_11);
        Intent order = shadowOf(s).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1000, order.getIntExtra("relOrderId", 0));
        assertEquals(2, ((ArrayList<DesksInfo>) order.getSerializableExtra("deskList")).size());
    }

    @Test
    public void aReservedDeskCanBeSelectedOrItsBookingFinished() throws Exception {
        SetTableActivity s = desks();
        clickItem(grid(s), 3);
        AlertDialog booked = ShadowAlertDialog.getLatestAlertDialog();
        // A reserved desk shows its booking time; the neutral button selects it anyway, which adds
        // id 4 to deskid.
        assertEquals("18:30 起已被预订", shadowOf(booked).getMessage().toString());
        booked.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(SetTableActivity.deskid.containsKey(4));
        assertTrue(marked(s, 3));
        clickItem(grid(s), 3);

        clickItem(grid(s), 3);
        // The positive button of the booking dialog ends the reservation, and the server then
        // lists the desk as free.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("预订已完成");
        assertEquals(0, new JSONObject(post("getdesks.ashx", "")).getJSONArray("result").getJSONObject(3).getInt("useState"));
    }

    @Test
    public void urgePrintsASlipForEachSelectedDeskOnceAMinute() throws Exception {
        SetTableActivity s = desks();
        click(s, R.id.cuicai);
        // With no address stored, urging is refused; an address with no printer listening gives a
        // failure toast.
        assertEquals("没有配置催菜打印机地址", toast());
        printerAt("127.0.0.2");
        click(s, R.id.cuicai);
        waitForToast("打印机不可用");

        printerAt("127.0.0.1");
        s = desks();
        // A printer stub on port 9100 collects each slip, and the screen is reopened after the
        // address change.
        PrinterStub printer = new PrinterStub(9100);
        try {
            clickItem(grid(s), 0);
            clickItem(grid(s), 1);
            click(s, R.id.cuicai);
            waitForToast("催菜成功");
            // One slip is printed per selected desk, two here.
            waitFor(() -> printer.slips().size() == 2);
            List<String> slips = new ArrayList<>();
            for (byte[] slip : printer.slips()) {
                slips.add(PrinterStub.text(slip));
            }
            String all = String.join("\n", slips);
            assertTrue(all, all.contains("桌号：A1") && all.contains("桌号：A2") && all.contains("催菜"));
            // A second urge right away is refused with a toast, and the button stays enabled.
            click(s, R.id.cuicai);
            assertEquals("请歇一会儿，过会再催", toast());
            assertTrue(s.findViewById(R.id.cuicai).isEnabled());
        } finally {
            printer.stop();
        }
    }

    @Test
    public void popupMenuOpensSettingsAndBackAsksBeforeLeaving() {
        SetTableActivity s = desks();
        click(s, R.id.tab_more);
        // The more menu is a popup window; choosing settings opens SettingSystemActivity and
        // closes the popup.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.tab_set).performClick();
        assertEquals(SettingSystemActivity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!menu.isShowing());

        // onKeyDown returns true for back, consuming the key, and shows an exit confirm that
        // finishes the screen on its positive button.
        assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("您确定要退出吗？", text(latestDialog().getWindow().getDecorView(), R.id.message));
        click(latestDialog().getWindow().getDecorView(), R.id.positiveButton);
        assertTrue(s.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeButtonsUpdateTheDishesAndRefreshTheDesks() throws Exception {
        SetTableActivity s = desks();
        // The landscape layout has no more menu and uses its own buttons instead.
        assertEquals(View.GONE, s.findViewById(R.id.tab_more).getVisibility());
        // Refreshing dishes reloads 3 types and 4 dishes into the database.
        click(s, R.id.refurbish_dish);
        waitForToast("更新完成");
        DBHelper db = new DBHelper(app);
        assertEquals(3, db.getDishTypeList().size());
        assertEquals(4, db.getDishList().size());

        clickItem(grid(s), 0);
        // Ordering on desk 1 straight through the server makes A1 busy without the screen knowing.
        // Refreshing the desks then shows its new status text and clears the selection.
        post("foodorder.ashx", "deskId=1&menu=[{\"dishId\":201,\"nums\":\"1\"}]");
        Thread.sleep(600);
        click(s, R.id.refurbish_desk);
        waitFor(() -> {
            GridView g = grid(s);
            return text(g.getAdapter().getView(0, null, g), R.id.tab_zhuangtai).equals("忙");
        });
        assertTrue(SetTableActivity.deskid.isEmpty());
        // cuicai is hidden while no desk is selected and is shown once occupied A2 is selected.
        assertEquals(View.GONE, s.findViewById(R.id.cuicai).getVisibility());
        clickItem(grid(s), 1);
        assertEquals(View.VISIBLE, s.findViewById(R.id.cuicai).getVisibility());
    }
}
