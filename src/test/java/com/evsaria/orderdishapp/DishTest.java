/*
 * Drives DishActivity with Robolectric against the local PosServer and DBHelper. dishes() opens
 * the screen for desk A1, page() switches to a category and returns that category's grid, and
 * pick() and badge() build on page(). Selection state lives in the static DishActivity.maps, keyed
 * by dish id, and totals are read from the dish_pr text. Category indexes are 0-based while dish
 * type ids are 1-based, so category 0 holds type 1. One test stops the shared server and starts a
 * new one on port 50050 before it ends.
 */
package com.evsaria.orderdishapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.evsaria.orderdishapp.activity.DishActivity;
import com.evsaria.orderdishapp.adapter.OrderDishesAdapter;
import com.evsaria.orderdishapp.bean.DesksInfo;
import com.evsaria.orderdishapp.bean.DishesInfo;
import com.evsaria.orderdishapp.db.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import pos.PosServer;

/** Picking dishes: the catalogue, the unit and taste dialog, badges, totals, search and leaving. */
public class DishTest extends AppTest {

    /**
     * Builds the deskList extra with a single desk, id 1 named A1, which every DishActivity launch
     * in these tests is given.
     */
    private static Intent deskA1() {
        ArrayList<DesksInfo> desks = new ArrayList<>();
        DesksInfo a1 = new DesksInfo();
        a1.setDeskId(1);
        a1.setName("A1");
        desks.add(a1);
        return new Intent().putExtra("deskList", desks);
    }

    static DishActivity dishes() {
        return launch(DishActivity.class, deskA1());
    }

    /** The grid of a category, shown by its button as a person would. */
    static GridView page(DishActivity d, int category) {
        ViewPager pager = (ViewPager) d.findViewById(R.id.vPager);
        // The pager must first hold all three category pages; clicking a category button before
        // that would leave no grid to find.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        ((LinearLayout) d.findViewById(R.id.taking_orders_dishestypes_linear)).getChildAt(category).performClick();
        // Waits for the clicked category's grid rather than reading the current page, because
        // child order in the pager need not match page order.
        waitFor(() -> gridOf(pager, category) != null);
        return gridOf(pager, category);
    }

    /**
     * Scans the pager's child grids for the one whose first dish has type id category + 1. Empty
     * grids are skipped, so an empty category returns null and page() keeps waiting.
     */
    private static GridView gridOf(ViewPager pager, int category) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            OrderDishesAdapter adapter = (OrderDishesAdapter) ((GridView) pager.getChildAt(i)).getAdapter();
            if (adapter.getCount() > 0 && adapter.getItem(0).getDishTypeId() == category + 1) {
                return (GridView) pager.getChildAt(i);
            }
        }
        return null;
    }

    static void pick(DishActivity d, int category, int position) {
        clickItem(page(d, category), position);
    }

    static View badge(DishActivity d, int category, int position) {
        GridView grid = page(d, category);
        // Renders the row afresh with a null convertView, so the badge reflects the adapter's
        // current selection rather than a stale on-screen row.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.xuanzhong);
    }

    private static View unit(Dialog dialog, int index) {
        return ((LinearLayout) dialog.findViewById(R.id.choice)).getChildAt(index);
    }

    @Test
    public void catalogueComesFromTheServerOnceAndThenFromTheLocalDatabase() throws Exception {
        DishActivity first = dishes();
        // Category 0 shows 2 dishes, while the database holds all 4 after the first load from the
        // server.
        assertEquals(2, page(first, 0).getAdapter().getCount());
        assertEquals(4, new DBHelper(app).getDishList().size());
        // With the server stopped, the second screen can only get its catalogue from the database,
        // and rice must still head category 1.
        server.stop();
        DishActivity second = dishes();
        assertEquals("米饭", ((OrderDishesAdapter) page(second, 1).getAdapter()).getItem(0).getName());
        // A new server on the same port keeps the shared server field pointing at a running one.
        server = new PosServer(50050);
        server.start();
    }

    @Test
    public void unitAndTasteDialogSetsCountsBadgesAndTotals() {
        DishActivity d = dishes();
        // A first pick adds one of dish 101 without a dialog, which gives badge 1 and a total of
        // 28.00.
        pick(d, 0, 0);
        assertEquals("1", ((android.widget.TextView) badge(d, 0, 0)).getText().toString());
        assertEquals("1项，共1份，合计28.00元", text(d, R.id.dish_pr));

        // Picking an already chosen dish opens the unit dialog instead.
        pick(d, 0, 0);
        Dialog dialog = latestDialog();
        View only = unit(dialog, 0);
        // An empty count field is read as 0, so one plus gives 1; then +1 +1 −1 leaves 2.
        setText(only, R.id.dialog_num, "");
        click(only, R.id.dialog_jia);
        assertEquals("1", text(only, R.id.dialog_num));
        click(only, R.id.dialog_jia);
        click(only, R.id.dialog_jia);
        click(only, R.id.dialog_jian);
        assertEquals("2", text(only, R.id.dialog_num));
        ((LinearLayout) dialog.findViewById(R.id.dialog_addly)).getChildAt(1).performClick();
        assertEquals("#中辣", text(dialog.getWindow().getDecorView(), R.id.dialog_taste));
        click(dialog.getWindow().getDecorView(), R.id.positiveButton);
        assertEquals("#中辣", DishActivity.maps.get(101).getTaste());
        assertEquals("1项，共2份，合计56.00元", text(d, R.id.dish_pr));

        // Dish 102 is added at 1 by the first pick and opened by the second; its second unit row
        // is the smaller unit.
        pick(d, 0, 1);
        pick(d, 0, 1);
        View liang = unit(latestDialog(), 1);
        assertEquals("两", text(liang, R.id.unit));
        // Ten plus clicks stop at 9, the cap on that unit, and six minus clicks then bring it to
        // 3.
        for (int i = 0; i < 10; i++) {
            click(liang, R.id.dialog_jia);
        }
        assertEquals("9", text(liang, R.id.dialog_num));
        for (int i = 0; i < 6; i++) {
            click(liang, R.id.dialog_jian);
        }
        click(latestDialog().getWindow().getDecorView(), R.id.positiveButton);
        // The main count of 1 plus 3 of the smaller unit at a tenth each gives 1.3, so the total
        // is 56.00 + 1.3 × 68.00 = 144.40.
        assertEquals(1.3, DishActivity.maps.get(102).getCount(), 1e-9);
        assertEquals("2项，共3份，合计144.40元", text(d, R.id.dish_pr));

        pick(d, 0, 0);
        View again = unit(latestDialog(), 0);
        // Two minus clicks take dish 101 from 2 to 0. Confirming removes it, hides its badge and
        // leaves only dish 102's 88.40.
        click(again, R.id.dialog_jian);
        click(again, R.id.dialog_jian);
        click(latestDialog().getWindow().getDecorView(), R.id.positiveButton);
        assertEquals(View.INVISIBLE, badge(d, 0, 0).getVisibility());
        assertEquals("1项，共1份，合计88.40元", text(d, R.id.dish_pr));
    }

    @Test
    public void aDishSoldInThreeUnitsOpensAgainWithItsCount() {
        // The three-unit dish is saved before launch, so the screen reads it from the database as
        // the first dish of category 0.
        DishesInfo crab = new DishesInfo();
        crab.setDishId(103);
        crab.setName("大闸蟹");
        crab.setDishTypeId(1);
        crab.setTaste("");
        crab.setUnitCodename("斤");
        crab.setUnitsNameByCode("斤,两,钱");
        new DBHelper(app).saveDish(crab);
        DishActivity d = dishes();
        pick(d, 0, 0);
        pick(d, 0, 0);
        // The first pick put 1 in the main unit; reopening must show that count in row 0 and 0 in
        // the third unit's row.
        assertEquals("1", text(unit(latestDialog(), 0), R.id.dialog_num));
        assertEquals("0", text(unit(latestDialog(), 2), R.id.dialog_num));
    }

    @Test
    public void aRecreatedScreenKeepsTheSelectionUntilItFinishes() {
        // A controller is used so that the same screen can be recreated and then torn down step by
        // step.
        ActivityController<DishActivity> screen = Robolectric.buildActivity(DishActivity.class, deskA1()).setup();
        pick(screen.get(), 1, 0);
        // Recreation must not clear the static selection map; only finishing and destroying the
        // screen does.
        screen.recreate();
        assertTrue(DishActivity.maps.containsKey(201));
        screen.get().finish();
        screen.pause().stop().destroy();
        assertTrue(DishActivity.maps.isEmpty());
    }

    @Test
    public void nameSearchFindsDishesInTheLocalDatabase() {
        DishActivity d = dishes();
        page(d, 0);
        // The search dialog first lists every dish in the database, 4 here, before filtering by
        // name.
        click(d, R.id.search_img_btn);
        Dialog dialog = latestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.grid_dish);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        ((SearchView) dialog.findViewById(R.id.search_dish)).setQuery("鱼", false);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("清蒸鲈鱼", ((OrderDishesAdapter) grid.getAdapter()).getItem(0).getName());
        // Choosing a search result adds it to the selection, just as a grid pick does.
        clickItem(grid, 0);
        assertTrue(DishActivity.maps.containsKey(102));
        ((SearchView) dialog.findViewById(R.id.search_dish)).setQuery("'", false);
        waitFor(() -> grid.getAdapter().getCount() == 0);
        click(dialog.getWindow().getDecorView(), R.id.tv_return);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void backLeavesAtOnceButAsksFirstWithUnsentDishes() {
        // With nothing chosen, the back button finishes the screen at once.
        DishActivity empty = dishes();
        page(empty, 0);
        click(empty, R.id.dish_back);
        assertTrue(empty.isFinishing());

        DishActivity d = dishes();
        pick(d, 1, 0);
        // With a dish chosen, both the back button and the system back key show a confirm dialog,
        // and the screen stays open until its positive button is pressed.
        click(d, R.id.dish_back);
        assertTrue(!d.isFinishing());
        pressBack(d);
        assertTrue(!d.isFinishing());
        assertEquals("菜单还未提交，是否确认退出？", text(latestDialog().getWindow().getDecorView(), R.id.message));
        click(latestDialog().getWindow().getDecorView(), R.id.positiveButton);
        assertTrue(d.isFinishing());
    }
}
