/*
 * Tests drive TableActivity's grid of desks against the ordering server and check both the screen
 * and the server's own data. The board and loaded helpers wait for the five seeded desks. state
 * renders one grid cell to read its status label. desks() reads desk data from getdesks.ashx, and
 * confirmAlert accepts the latest alert. Several tests first place orders through foodorder.ashx,
 * where deskId is the grid index plus one (deskId=3 is A3 at index 2).
 */
package com.evsaria.orderdishapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.evsaria.orderdishapp.activity.DishActivity;
import com.evsaria.orderdishapp.activity.OrderActivity;
import com.evsaria.orderdishapp.activity.TableActivity;
import com.evsaria.orderdishapp.activity.TableDishActivity;
import com.evsaria.orderdishapp.common.OtherUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The desk board: loading, selection rules, transfer, merging orders and merging a table. */
public class TableTest extends AppTest {
    // desks as the stand-in seeds them: A1 free, A2 occupied (order 1000), A3 free, B1 reserved, B2 free
    static final int A1 = 0, A2 = 1, A3 = 2, B1 = 3;

    private TableActivity board() {
        return loaded(launch(TableActivity.class, null));
    }

    /** Waits until the board shows the five seeded desks. */
    static TableActivity loaded(TableActivity t) {
        // Desks arrive asynchronously, so an assertion must not run before the adapter holds all
        // five.
        waitFor(() -> grid(t).getAdapter().getCount() == 5);
        return t;
    }

    static GridView grid(TableActivity t) {
        return (GridView) t.findViewById(R.id.table_gridview);
    }

    static String state(TableActivity t, int desk) {
        GridView g = grid(t);
        // A fresh cell is built with no view to reuse, so the label reflects the adapter's current
        // data whether or not that cell is on screen.
        return text(g.getAdapter().getView(desk, null, g), R.id.tab_zhuangtai);
    }

    private static JSONArray desks() throws Exception {
        // The tests index this array with the grid constants, so the server's desk order is
        // expected to match the grid's order.
        return new JSONObject(post("getdesks.ashx", "")).getJSONArray("result");
    }

    private static void confirmAlert() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive click posted, so its effect happens before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    private static int visible(TableActivity t, int id) {
        return t.findViewById(id).getVisibility();
    }

    @Test
    public void desksLoadWithTheirStatesAndRefresh() throws Exception {
        TableActivity t = board();
        assertEquals("空", state(t, A1));
        assertEquals("忙", state(t, A2));
        assertEquals("订", state(t, B1));
        // Puts an order on desk A1 from outside the app. Only the refresh button's reload can make
        // A1 show busy.
        post("foodorder.ashx", "deskId=1&menu=[{\"dishId\":201,\"nums\":\"1\"}]");
        click(t, R.id.main_refresh_btn);
        waitFor(() -> state(t, A1).equals("忙"));
        post("foodorder.ashx", "deskId=3&menu=[{\"dishId\":201,\"nums\":\"1\"}]");
        // After 59 seconds A3 still shows free; one more second, 60 in all, brings the automatic
        // reload that shows its new order.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals("空", state(t, A3));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> state(t, A3).equals("忙"));
    }

    @Test
    public void selectionGroupsDesksOfOneStateAndKeepsAReservationAlone() {
        TableActivity t = board();
        // A free desk gives a count of 1. The busy A2 is then not added, since it differs from the
        // selected free desk's state. A3, also free, raises the count to 2, and clicking both
        // again empties the selection and hides the operation bar.
        clickItem(grid(t), A1);
        assertEquals("已选 1", text(t, R.id.table_title));
        assertEquals(View.VISIBLE, visible(t, R.id.table_dish));
        clickItem(grid(t), A2);
        assertEquals("已选 1", text(t, R.id.table_title));
        clickItem(grid(t), A3);
        assertEquals("已选 2", text(t, R.id.table_title));
        clickItem(grid(t), A1);
        clickItem(grid(t), A3);
        assertEquals(View.GONE, visible(t, R.id.operate_ll));

        // After the reserved B1, clicking A2 still leaves the count at 1, so a reservation never
        // shares the selection with another desk.
        clickItem(grid(t), B1);
        clickItem(grid(t), A2);
        assertEquals("已选 1", text(t, R.id.table_title));
        assertEquals(View.VISIBLE, visible(t, R.id.change_table));
    }

    @Test
    public void aDeskWithSeveralOrdersAsksWhichOne() throws Exception {
        // isMerger=1 gives A2 a second order beside its seeded one. Clicking A2 must then list
        // both orders before the desk counts as selected.
        post("foodorder.ashx", "deskId=2&isMerger=1&menu=[{\"dishId\":201,\"nums\":\"1\"}]");
        TableActivity t = board();
        clickItem(grid(t), A2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        assertEquals(2, items.getAdapter().getCount());
        clickItem(items, 1);
        assertEquals("已选 1", text(t, R.id.table_title));
        assertEquals(View.VISIBLE, visible(t, R.id.table_detail));
    }

    @Test
    public void backAsksBeforeLeaving() {
        TableActivity t = board();
        // Back must not finish the board but ask first. Only the dialog's positive button finishes
        // it.
        pressBack(t);
        assertTrue(!t.isFinishing());
        View dialog = latestDialog().findViewById(R.id.message);
        assertEquals("是否要退出点菜宝？", ((android.widget.TextView) dialog).getText().toString());
        click(latestDialog().getWindow().getDecorView(), R.id.positiveButton);
        assertTrue(t.isFinishing());
    }

    @Test
    public void transferMovesTheOrderAndRefusesNoChangeOrNoTarget() throws Exception {
        // A controller is built so the test can pause and resume the screen.
        ActivityController<TableActivity> screen = Robolectric.buildActivity(TableActivity.class).setup();
        TableActivity t = loaded(screen.get());
        clickItem(grid(t), A2);
        click(t, R.id.change_table);
        // After the reload that follows pause and resume, and again after the refresh, A2 is
        // selected anew and the transfer button must be offered before transfer is reopened.
        screen.pause().resume();
        waitFor(() -> !OtherUtil.isRun);
        clickItem(grid(t), A2);
        assertEquals(View.VISIBLE, visible(t, R.id.change_table));
        click(t, R.id.change_table);
        click(t, R.id.main_refresh_btn);
        waitFor(() -> !OtherUtil.isRun);
        clickItem(grid(t), A2);
        assertEquals(View.VISIBLE, visible(t, R.id.change_table));
        click(t, R.id.change_table);
        // Confirming with no target desk is refused with a prompt to choose one. Confirming with
        // only the source desk is refused as no change.
        click(t, R.id.change_table_ok);
        assertEquals("请选择转入的桌子", toast());
        clickItem(grid(t), A2);
        click(t, R.id.change_table_ok);
        assertEquals("桌子无变化", toast());
        clickItem(grid(t), A2);
        clickItem(grid(t), A3);
        click(t, R.id.change_table_ok);
        confirmAlert();
        waitForToast("成功");
        // After the transfer, A2 is free on the server and A3 holds the moved order 1000.
        assertEquals(0, desks().getJSONObject(A2).getInt("useState"));
        assertEquals(1000, desks().getJSONObject(A3).getInt("relOrderId"));
        waitFor(() -> state(t, A3).equals("忙"));
    }

    @Test
    public void aDeskToReturnMustBeChosenFirst() {
        // With isDishChange the board only picks a desk to return. OK without a pick is refused,
        // and picking A3 returns result 102 with deskId 3.
        TableActivity t = loaded(launch(TableActivity.class, new Intent().putExtra("isDishChange", true)));
        click(t, R.id.change_table_ok);
        assertEquals("请选择转入的桌子", toast());
        clickItem(grid(t), A3);
        click(t, R.id.change_table_ok);
        assertEquals(102, shadowOf(t).getResultCode());
        assertEquals(3, shadowOf(t).getResultIntent().getIntExtra("deskId", 0));
    }

    @Test
    public void mergingOrdersOfSeveralDesksIntoAChosenDesk() throws Exception {
        post("foodorder.ashx", "deskId=1&menu=[{\"dishId\":102,\"nums\":\"1.5\"}]");
        // A1 and A3 get new orders, and A3's orderId is kept as the merge target.
        int target = new JSONObject(post("foodorder.ashx", "deskId=3&menu=[{\"dishId\":201,\"nums\":\"1\"}]"))
                .getJSONObject("result").getInt("orderId");
        TableActivity t = board();
        clickItem(grid(t), A1);
        clickItem(grid(t), A2);
        // With A1 and A2 both busy and selected, the merge-orders button is offered. OK without a
        // target desk is refused.
        assertEquals(View.VISIBLE, visible(t, R.id.merge_order));
        click(t, R.id.merge_order);
        click(t, R.id.change_table_ok);
        assertEquals("请选择并入的桌子", toast());
        clickItem(grid(t), A3);
        click(t, R.id.change_table_ok);
        confirmAlert();
        waitForToast("成功");
        JSONArray desks = desks();
        // Both source desks must now point at the target order, and the target's menu must list 4
        // lines, so the sources' lines were carried into it.
        assertEquals(target, desks.getJSONObject(A1).getInt("relOrderId"));
        assertEquals(target, desks.getJSONObject(A2).getInt("relOrderId"));
        JSONArray menu = new JSONObject(post("getorderdetail.ashx", "orderId=" + target))
                .getJSONObject("result").getJSONArray("menu");
        assertEquals(4, menu.length());
    }

    @Test
    public void mergingATableOpensASecondOrderOnTheDesk() throws Exception {
        TableActivity t = board();
        clickItem(grid(t), A2);
        click(t, R.id.merge_table);
        // Merging a table goes through TableDishActivity. Its cancel button goes on to
        // DishActivity with isMerge=1.
        Intent toTableDish = shadowOf(t).getNextStartedActivity();
        TableDishActivity td = launch(TableDishActivity.class, toTableDish);
        click(td, R.id.table_dish_cancel);
        Intent toDish = shadowOf(td).getNextStartedActivity();
        assertEquals(1, toDish.getIntExtra("isMerge", 0));
        DishActivity d = launch(DishActivity.class, toDish);
        DishTest.pick(d, 1, 0);
        submit(d);
        // The submitted dishes open a second order on A2, seen as two comma-separated entries in
        // its detail.
        assertEquals(2, desks().getJSONObject(A2).getString("detail").split(",").length);
    }
}
