/*
 * Tests OrderActivity, TableDishActivity and the path from a free desk to a sent order, checking
 * every send against the local PosServer through post() and the server's records of urges and
 * retreats. Desk A2 (id 2) starts with order 1000, which holds two old dishes worth 62.00.
 * orderIntent builds the extras OrderActivity reads, and rice() builds an added dish. Dialogs are
 * driven through ShadowAlertDialog or latestDialog, and alertOk idles the main looper so that work
 * posted by a button runs before the next step.
 */
package com.evsaria.orderdishapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.evsaria.orderdishapp.activity.DishActivity;
import com.evsaria.orderdishapp.activity.OrderActivity;
import com.evsaria.orderdishapp.activity.TableActivity;
import com.evsaria.orderdishapp.activity.TableDishActivity;
import com.evsaria.orderdishapp.bean.DesksInfo;
import com.evsaria.orderdishapp.bean.SelectedDishInfo;
import com.evsaria.orderdishapp.bean.TableDishInfo;
import com.evsaria.orderdishapp.internet.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** Opening a new order from a free desk, and the order screen of an occupied desk. */
public class OrderTest extends AppTest {

    /**
     * Asks the server for an order's details and returns its menu array, which has one entry per
     * dish line.
     */
    private static JSONArray menuOf(int orderId) throws Exception {
        return new JSONObject(post("getorderdetail.ashx", "orderId=" + orderId)).getJSONObject("result").getJSONArray("menu");
    }

    /**
     * relOrderId 0 means a desk with no order, which then carries no order code; otherwise the
     * code is D plus the id, e.g. D1000. selectList is only added when dishes are given.
     */
    private static Intent orderIntent(int deskId, String deskName, int relOrderId, SelectedDishInfo... dishes) {
        ArrayList<DesksInfo> desks = new ArrayList<>();
        DesksInfo desk = new DesksInfo();
        desk.setDeskId(deskId);
        desk.setName(deskName);
        desks.add(desk);
        Intent intent = new Intent().putExtra("deskList", desks).putExtra("relOrderId", relOrderId)
                .putExtra("orderCodeStr", relOrderId == 0 ? null : "D" + relOrderId);
        if (dishes.length > 0) {
            intent.putExtra("selectList", new ArrayList<>(java.util.Arrays.asList(dishes)));
        }
        return intent;
    }

    /**
     * Builds an added line for rice: id 201 at 2.00 per bowl, with a single unit.
     */
    private static SelectedDishInfo rice(double count) {
        SelectedDishInfo rice = new SelectedDishInfo();
        rice.setId(201);
        rice.setName("米饭");
        rice.setPrice(2);
        rice.setCount(count);
        rice.setTaste("");
        rice.setUnitCodename("碗");
        rice.setUnitsNameByCode("碗");
        return rice;
    }

    private static View dialogView() {
        return latestDialog().getWindow().getDecorView();
    }

    private static void alertOk() {
        // Idling the main looper lets whatever the positive button posted run before the caller
        // goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens occupied desk A2 with order 1000 and waits until both old dishes are listed.
     */
    private OrderActivity occupiedA2() {
        OrderActivity o = launch(OrderActivity.class, orderIntent(2, "A2", 1000));
        ListView old = (ListView) o.findViewById(R.id.listView2);
        waitFor(() -> old.getAdapter().getCount() == 2);
        return o;
    }

    @Test
    public void newOrderFromAFreeDeskThroughMemberDishesAndSubmit() throws Exception {
        // Starts from the desk grid: choosing free desk A1 and then table_dish leads to
        // TableDishActivity, launched with the intent the grid screen started.
        TableActivity t = TableTest.loaded(launch(TableActivity.class, null));
        GridView grid = TableTest.grid(t);
        clickItem(grid, TableTest.A1);
        click(t, R.id.table_dish);
        TableDishActivity td = launch(TableDishActivity.class, next(t));
        // A blank key is refused locally. C001 is a known member and the phone number below is
        // not.
        setText(td, R.id.customer_key, "  ");
        click(td, R.id.customer_search_btn);
        assertEquals("请输入电话或卡号", toast());
        setText(td, R.id.customer_key, "C001");
        click(td, R.id.customer_search_btn);
        waitFor(() -> text(td, R.id.customer_msg).equals("王先生 13800000001"));
        setText(td, R.id.customer_key, "13900000000");
        click(td, R.id.customer_search_btn);
        waitFor(() -> text(td, R.id.customer_msg).equals("该会员不存在"));
        // An out-of-range people count is refused before anything is sent.
        setText(td, R.id.dish_people_quantity, "99999999999");
        click(td, R.id.table_dish_btn);
        assertEquals("请输入正确的人数", toast());
        setText(td, R.id.dish_people_quantity, "3");
        setText(td, R.id.table_dish_remark, "靠窗");
        click(td, R.id.table_dish_btn);
        Intent toDishes = next(td);
        // The last search found no member, so the info handed on carries member id 0.
        assertEquals(0, ((TableDishInfo) toDishes.getSerializableExtra("tableDishInfo")).getMid());
        DishActivity d = launch(DishActivity.class, toDishes);
        DishTest.pick(d, 0, 0);
        // Submitting the one picked dish shows the order screen for A1, which finishes once the
        // order is sent. The server then marks A1 as in use, and its new order holds that dish.
        OrderActivity o = submit(d);
        assertEquals("A1", text(o, R.id.order_zuohao));
        assertTrue(o.isFinishing());
        JSONObject a1 = new JSONObject(post("getdesks.ashx", "")).getJSONArray("result").getJSONObject(0);
        assertEquals(1, a1.getInt("useState"));
        assertEquals("宫保鸡丁", menuOf(a1.getInt("relOrderId")).getJSONObject(0).getString("menuName"));
    }

    @Test
    public void aDeskWithAnOrderOffersAddingToIt() throws Exception {
        // Desk A2 is opened as if it had no order, although the server knows order 1000 for it.
        OrderActivity o = launch(OrderActivity.class, orderIntent(2, "A2", 0, rice(2)));
        click(o, R.id.send_order_btn);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The second choice adds the lines to the existing order, so order 1000 grows from 2 to 3
        // lines, and the new line counts 2.
        clickItem(choice.getListView(), 1);
        alertOk();
        waitForToast("成功");
        JSONArray menu = menuOf(1000);
        assertEquals(3, menu.length());
        assertEquals(2.0, menu.getJSONObject(2).getDouble("dishCountNum"), 0);
    }

    @Test
    public void retreatWithReasonAndAmountThenUrge() throws Exception {
        OrderActivity o = occupiedA2();
        assertEquals("合计62.00元", text(o, R.id.textView1));
        ListView old = (ListView) o.findViewById(R.id.listView2);
        clickItem(old, 0);
        alertOk();
        View retreat = dialogView();
        // Chooses a reason, raises the amount to 2 and lowers it to 1. Retreating one 28.00 dish
        // gives 62.00 − 28.00 = 34.00.
        click(retreat, R.id.tui_cuo);
        click(retreat, R.id.tui_jia);
        click(retreat, R.id.tui_jia);
        assertEquals("2", text(retreat, R.id.tui_count));
        click(retreat, R.id.tui_jian);
        click(retreat, R.id.positiveButton);
        assertEquals("合计34.00元", text(o, R.id.textView1));
        click(o, R.id.send_order_btn);
        waitForToast("成功");
        // After sending, the first line still exists with 1 of its 2 left.
        waitFor(() -> old.getAdapter().getCount() == 2 && text(old.getAdapter().getView(0, null, old), R.id.old_fenshu).equals("1份"));

        clickItem(old, 1);
        // The second list choice marks the line for urging, shown as 催 on its button, and sending
        // posts one urge that names the desk and the dish id.
        clickItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
        alertOk();
        assertEquals("催", text(old.getAdapter().getView(1, null, old), R.id.button_tui));
        click(o, R.id.send_order_btn);
        waitFor(() -> server.urges().size() == 1);
        assertEquals("A2: 201", server.urges().get(0));
    }

    @Test
    public void staffWithoutTheRightNeedsAManagersLoginToRetreat() {
        // With isManger 1 and manager id 2 stored, a retreat first asks for a login that holds the
        // retreat right.
        Constants.isManger = 1;
        app.getSharedPreferences("sharecheak", android.content.Context.MODE_PRIVATE).edit().putString("manager_id", "2").commit();
        OrderActivity o = occupiedA2();
        clickItem((ListView) o.findViewById(R.id.listView2), 0);
        alertOk();
        Dialog login = latestDialog();
        // The login dialog refuses empty fields in the same order as LoginActivity.
        click(login.getWindow().getDecorView(), R.id.positiveButton);
        assertEquals("对不起!用户名不能为空", toast());
        setText(login.getWindow().getDecorView(), R.id.ed_account, "1002");
        click(login.getWindow().getDecorView(), R.id.positiveButton);
        assertEquals("对不起!密码不能为空", toast());
        setText(login.getWindow().getDecorView(), R.id.ed_pwd, "654321");
        click(login.getWindow().getDecorView(), R.id.positiveButton);
        // User 1002 lacks the right, so no retreat dialog follows.
        waitForToast("该账户没有退菜权限，");

        clickItem((ListView) o.findViewById(R.id.listView2), 0);
        alertOk();
        Dialog manager = latestDialog();
        // Manager 1001 has the right, and the retreat dialog with tui_count opens.
        setText(manager.getWindow().getDecorView(), R.id.ed_account, "1001");
        setText(manager.getWindow().getDecorView(), R.id.ed_pwd, "123456");
        click(manager.getWindow().getDecorView(), R.id.positiveButton);
        waitFor(() -> latestDialog().findViewById(R.id.tui_count) != null);
        click(dialogView(), R.id.positiveButton);
        clickItem((ListView) o.findViewById(R.id.listView2), 0);
        clickItem((ListView) o.findViewById(R.id.listView2), 0);
        alertOk();
        click(dialogView(), R.id.positiveButton);
        click(o, R.id.send_order_btn);
        waitFor(() -> server.retreatedBy().size() == 1);
        // The server records the retreat as done by id 1, the manager id that login 1001 gives,
        // not the stored 2.
        assertEquals("1", server.retreatedBy().get(0));
    }

    @Test
    public void addedDishesAreSentDeletedAndAskedAboutOnBack() throws Exception {
        // Two rice lines of 1 and 2 bowls add 3 × 2.00 to the old 62.00, giving 68.00.
        OrderActivity o = launch(OrderActivity.class, orderIntent(2, "A2", 1000, rice(1), rice(2)));
        ListView added = (ListView) o.findViewById(R.id.listView1);
        waitFor(() -> ((ListView) o.findViewById(R.id.listView2)).getAdapter().getCount() == 2);
        assertEquals("合计68.00元", text(o, R.id.textView1));
        View second = added.getAdapter().getView(1, null, added);
        Thread.sleep(600);
        // Deleting the second line after its confirm removes 2 bowls: 68.00 − 4.00 = 64.00.
        click(second, R.id.button_delete);
        click(dialogView(), R.id.positiveButton);
        assertEquals(1, added.getAdapter().getCount());
        assertEquals("合计64.00元", text(o, R.id.textView1));

        // While added dishes are unsent, both the back button and the system back key ask before
        // abandoning, and the negative button keeps the screen open.
        click(o, R.id.order_back);
        assertEquals("是否要放弃本次点菜？", text(dialogView(), R.id.message));
        click(dialogView(), R.id.negativeButton);
        pressBack(o);
        assertTrue(!o.isFinishing());
        click(dialogView(), R.id.negativeButton);
        click(o, R.id.send_order_btn);
        waitForToast("成功");
        // Once the order is sent, the added list hides and order 1000 holds 3 lines.
        waitFor(() -> added.getVisibility() == View.GONE);
        assertEquals(3, menuOf(1000).length());

        // With nothing unsent, back finishes at once and starts TableActivity with exactly
        // FLAG_ACTIVITY_CLEAR_TOP.
        click(o, R.id.order_back);
        assertTrue(o.isFinishing());
        Intent back = shadowOf(o).getNextStartedActivity();
        assertEquals(TableActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
    }

    @Test
    public void nothingChangedOrNothingChosenIsNotSent() {
        OrderActivity o = occupiedA2();
        // An occupied desk with nothing added or changed is not sent. A free desk with nothing
        // chosen gets a different toast and starts nothing.
        click(o, R.id.send_order_btn);
        assertEquals("菜单没有变化!", toast());
        OrderActivity empty = launch(OrderActivity.class, orderIntent(1, "A1", 0));
        click(empty, R.id.send_order_btn);
        assertEquals("请选择菜单...", toast());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }
}
