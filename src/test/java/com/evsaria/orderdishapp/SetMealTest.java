/*
 * Tests the set-meal flow, from picking a set dish through GroupDishDialog and back into
 * DishActivity, then checks what the server stores for the sent order. The dialog is started for a
 * result with request code 100 and answers with code 101 and the chosen dishes, which the test
 * hands back through receiveResult. Each row's enabled state and radio options must follow that
 * row's data, even when row views are reused.
 */
package com.evsaria.orderdishapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.evsaria.orderdishapp.activity.DishActivity;
import com.evsaria.orderdishapp.activity.GroupDishDialog;
import com.evsaria.orderdishapp.activity.OrderActivity;
import com.evsaria.orderdishapp.bean.SelectedDishInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A set meal: a fixed group and a group to choose one drink from, sent with the order. */
public class SetMealTest extends AppTest {

    /** Rows as the list draws them: 主菜 title, its two dishes, 饮料 title, three drinks. */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void choicesAreCheckedAndReturnedToTheDishScreenAndSentWithTheOrder() throws Exception {
        DishActivity d = DishTest.dishes();
        DishTest.pick(d, 2, 0);
        // The set dish at position 0 of category 2 starts the dialog for a result, instead of
        // opening the unit dialog.
        ShadowActivity.IntentForResult request = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        assertEquals(request.intent, shadowOf(d).getNextStartedActivity());
        GroupDishDialog g = launch(GroupDishDialog.class, request.intent);
        ListView list = (ListView) g.findViewById(R.id.lv_dish);
        // The list has seven rows: two group titles, two fixed dishes and three drinks.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        assertEquals("1", text(g, R.id.dish_number));
        assertEquals("(已选且不可更改)", text(row(list, 0), R.id.dish_group_total_number));
        assertEquals("(可选1份)", text(row(list, 3), R.id.dish_group_total_number));

        // Confirming before the choice group is full is refused with a toast.
        click(g, R.id.ok);
        assertEquals("套餐菜品没有选够，请继续添加菜品", toast());

        row(list, 4).performClick();
        assertEquals("已选1份", text(row(list, 3), R.id.dish_group_choose));
        // With the one allowed drink chosen, the other drinks are disabled and the chosen one
        // stays enabled.
        assertFalse(row(list, 5).isEnabled());
        assertTrue(row(list, 4).isEnabled());
        // A disabled row's view is fed back as convertView: row 4 must come out enabled, and row 6
        // must have no leftover radio options.
        View recycled = row(list, 5);
        assertTrue(list.getAdapter().getView(4, recycled, list).isEnabled());
        list.getAdapter().getView(6, recycled, list);
        assertEquals(0, ((android.view.ViewGroup) recycled.findViewById(R.id.radio_group)).getChildCount());
        RadioButton roomTemperature = (RadioButton) ((android.view.ViewGroup) row(list, 4)
                .findViewById(R.id.radio_group)).getChildAt(1);
        // The chosen drink's second option becomes its taste, which is sent later as 常温 followed
        // by two spaces.
        roomTemperature.setChecked(true);

        click(g, R.id.plus);
        assertEquals("2", text(g, R.id.dish_number));
        // Reset sets the set count to 0 and clears the chosen drink.
        click(g, R.id.reset);
        assertEquals("0", text(g, R.id.dish_number));
        assertEquals("已选0份", text(row(list, 3), R.id.dish_group_choose));
        row(list, 4).performClick();
        click(g, R.id.plus);
        click(g, R.id.plus);
        click(g, R.id.reduce);
        // The count goes 0 → 2 → 1 before confirming, and the dialog finishes with result code
        // 101.
        click(g, R.id.ok);
        assertTrue(g.isFinishing());
        ShadowActivity result = shadowOf(g);
        assertEquals(101, result.getResultCode());

        shadowOf(d).receiveResult(request.intent, 101, result.getResultIntent());
        // One set at 88.00 is the whole selection.
        assertEquals("1项，共1份，合计88.00元", text(d, R.id.dish_pr));
        submit(d);
        int orderId = new JSONObject(post("getdesks.ashx", "")).getJSONArray("result").getJSONObject(0).getInt("relOrderId");
        String menu = new JSONObject(post("getorderdetail.ashx", "orderId=" + orderId)).getJSONObject("result")
                .getJSONArray("menu").toString();
        // The sent order lists the chosen drink with its taste and the fixed fish, and never the
        // unchosen 雪碧.
        assertTrue(menu, menu.contains("\"groupDishName\":\"可乐\"") && menu.contains("常温  "));
        assertTrue(menu, menu.contains("\"groupDishName\":\"清蒸鲈鱼\"") && !menu.contains("雪碧"));

        SelectedDishInfo fresh = new SelectedDishInfo();
        fresh.setId(301);
        // An executor that runs nothing keeps the groups unloaded, and reset must still show 0.
        ShadowPausedAsyncTask.overrideExecutor(groupsNotLoadedYet -> { });
        GroupDishDialog loading = launch(GroupDishDialog.class, new Intent().putExtra("SELECT_DISH", fresh));
        click(loading, R.id.reset);
        assertEquals("0", text(loading, R.id.dish_number));
    }
}
