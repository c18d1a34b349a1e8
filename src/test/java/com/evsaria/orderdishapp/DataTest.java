/*
 * Exercises DBHelper, NetworkPrinter and GetData directly, with no screen involved. The database
 * test saves dishes and set-meal groups twice. It shows that a save with an existing key updates
 * the row and a new key adds one, that lookups handle names containing a quote, and that deletes
 * empty the tables. The printer test sends lines to a PrinterStub and compares the exact bytes of
 * the resulting slip. The GetData test uses the PosServer that AppTest starts. It runs login,
 * table and menu lookups, then walks order 1000 through adding and returning dishes, and finally
 * calls the ordering and booking handlers, checking the codes and counts in each answer.
 */
package com.evsaria.orderdishapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsaria.orderdishapp.bean.DishesInfo;
import com.evsaria.orderdishapp.bean.GroupDishInfo;
import com.evsaria.orderdishapp.bean.GroupDishTypeInfo;
import com.evsaria.orderdishapp.db.DBHelper;
import com.evsaria.orderdishapp.internet.GetData;
import com.evsaria.orderdishapp.internet.Urls;
import com.evsaria.util.NetworkPrinter;
import com.evsaria.util.TextAlign;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import pos.PrinterStub;

/** The local dish database, printing, and GetData's calls that no screen makes. */
public class DataTest extends AppTest {

    /**
     * Only the ids, name and price are set; every other field keeps its default.
     */
    private static DishesInfo dish(int dishId, int typeId, String name, double price) {
        DishesInfo d = new DishesInfo();
        d.setDishId(dishId);
        d.setDishTypeId(typeId);
        d.setName(name);
        d.setPrice(price);
        return d;
    }

    @Test
    public void savesUpdateByTheirKeysAndNameSearchTakesAQuote() {
        DBHelper db = new DBHelper(app);
        // The second save has the same dishId and type and only changes the price, so it updates
        // the row. The third has a new type and adds a row, giving 2 in all.
        db.saveDish(dish(1, 1, "Joe's 鸡", 10));
        db.saveDish(dish(1, 1, "Joe's 鸡", 12));
        db.saveDish(dish(1, 2, "Joe's 鸡", 12));
        assertEquals(2, db.getDishList().size());
        // Delta 0 requires the updated price of exactly 12.
        assertEquals(12, db.getDishListByDishType(1).get(0).getPrice(), 0);
        // The search text contains a single quote. Both rows match, so the quote reaches the query
        // without breaking it.
        assertEquals(2, db.getDishListByDishName("'s").size());
        // A name with no match gives an empty list, not null.
        assertTrue(db.getDishListByDishName("鱼").isEmpty());

        GroupDishTypeInfo group = new GroupDishTypeInfo();
        group.setDishId("301");
        group.setGroupId("12");
        // The group name also contains a quote, so saving and matching on it are checked the same
        // way.
        group.setGroupName("饮料'");
        group.setNeedChooseNum(1);
        db.saveGroupDishType(group);
        group.setNeedChooseNum(2);
        // Same groupName and dishId, so this save updates needChooseNum from 1 to 2 instead of
        // adding a row.
        db.saveGroupDishType(group);
        assertEquals(2, db.getGroupDishType("301").get(0).getNeedChooseNum());
        group.setGroupId("13");
        // Changing only groupId still updates the same row, because the row is matched by name and
        // dish, not by groupId.
        db.saveGroupDishType(group);
        assertEquals("13", db.getGroupDishType("301").get(0).getGroupId());
        // An unknown dishId gives null here, unlike the empty list from the dish name search.
        assertEquals(null, db.getGroupDishType("999"));
        GroupDishInfo drink = new GroupDishInfo();
        drink.setGroupId("12");
        drink.setGroupDishName("可乐");
        drink.setChose(true);
        db.saveGroupDish(drink);
        // The chose flag survives a save and a read back.
        assertTrue(db.getGroupDish("12").get(0).isChose());

        db.delAllDish();
        db.delAllGroupDishType();
        assertTrue(db.getDishList().isEmpty());
        // After the delete, the group lookup is back to null.
        assertEquals(null, db.getGroupDishType("301"));
    }

    @Test
    public void printerReceivesSizesBoldAlignmentAndCut() throws Exception {
        // The stub listens on port 9100 on the local host, the port this test expects
        // NetworkPrinter to reach.
        PrinterStub printer = new PrinterStub(9100);
        try {
            NetworkPrinter p = new NetworkPrinter("127.0.0.1");
            // isValid is true once the connection to the stub succeeds.
            assertTrue(p.isValid());
            p.println("催菜", 3, true, TextAlign.CENTER);
            p.println("桌号：A1", 2);
            p.println("left");
            p.cutPaper();
            p.closeAfterDrawer();
            // The slip arrives on the stub's own thread, so the test polls until one slip is
            // recorded.
            waitFor(() -> printer.slips().size() == 1);
            // The expected stream is, in order: the command bytes before the first line, that line
            // in GBK, the command bytes before the second line, the remaining text in GBK, and the
            // closing command bytes. Chinese text must be GBK, not UTF-8, to match.
            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            expected.write(new byte[] {0x1D, 0x21, 0x22, 0x1B, 0x61, 0x01});
            expected.write("催菜\n".getBytes(Charset.forName("GBK")));
            expected.write(new byte[] {0x1D, 0x21, 0x11});
            expected.write("桌号：A1\nleft\n".getBytes(Charset.forName("GBK")));
            expected.write(new byte[] {0x1D, 0x56, 0x42, 0x00});
            // The whole slip must match byte for byte, so an extra or missing command fails.
            assertArrayEquals(expected.toByteArray(), printer.slips().get(0));
        } finally {
            // Stops the stub even when an assertion fails, so the port is free for later tests.
            printer.stop();
        }
        // Nothing listens at this address, so the printer reports itself invalid.
        assertFalse(new NetworkPrinter("127.0.0.2").isValid());
    }

    @Test
    public void getDataCallsPostToTheirHandlers() throws Exception {
        GetData data = new GetData(app);
        // Each lookup is checked by one value or a count from the server's answer: restaurant 88,
        // 3 remarks, 3 catalog entries and 5 desks.
        assertEquals("88", new JSONObject(data.getrestaurant()).getJSONObject("result").getString("restaurantId"));
        assertEquals(3, new JSONObject(data.getRemark(app)).getJSONArray("result").length());
        assertEquals(3, new JSONObject(data.getmenucatalog(app)).getJSONArray("result").length());
        assertEquals(5, new JSONObject(data.getzhuohao(new Urls(app).getUrl("getdesks.ashx"), 88)).getJSONArray("result").length());
        // The right password returns the user's realName. A wrong one returns code 0.
        assertEquals("李服务员", new JSONObject(data.getrestaurantinfo("1002", "654321")).getJSONObject("result").getString("realName"));
        assertEquals(0, new JSONObject(data.getrestaurantinfo("1002", "x")).getInt("code"));

        // Adds to order 1000, and the next call adds dish 101, so the order's menu then has 4
        // lines.
        data.foodadd("201", 2, 1000, "");
        data.menuchangeJia(1000, new JSONArray("[{\"dishId\":101,\"tastes\":\"\",\"nums\":\"1\"}]"), "", "28");
        JSONArray menu = new JSONObject(data.getorderdetail(1000)).getJSONObject("result").getJSONArray("menu");
        assertEquals(4, menu.length());
        // Takes the id of the last menu line, which the return call below needs.
        int lineId = menu.getJSONObject(3).getInt("id");
        // Returning one unit of that line removes it, so the menu goes back from 4 lines to 3.
        data.menuchangeTui(1000, new JSONArray("[{\"id\":" + lineId + ",\"nums\":\"1\"}]"), -1, "点错菜品");
        assertEquals(3, new JSONObject(data.getorderdetail(1000)).getJSONObject("result").getJSONArray("menu").length());

        // The same call with the first argument "2" gives code -1, and with "1" gives code 1.
        assertEquals(-1, new JSONObject(data.foodorder("2", "201", 0, "", "", 2, 2, "")).getInt("code"));
        assertEquals(1, new JSONObject(data.foodorder("1", "201", 0, "", "", 2, 2, "")).getInt("code"));
        assertEquals(1, new JSONObject(data.getFoodorderID("3", new JSONArray("[{\"dishId\":201}]"), "", "2", "")).getInt("code"));
        assertEquals(1, new JSONObject(data.upFoodorderToEvsaria("5", "B2", new JSONArray("[{\"dishId\":201}]"), "", "2", "")).getInt("code"));

        // Creates a booking and reads its orderId from the answer, so the finish call below
        // targets it.
        int booking = new JSONObject(data.bookadd(5, "101", 0, "王先生", "13800000001", 28, 0, 2, ""))
                .getJSONObject("result").getInt("orderId");
        assertEquals("预订已完成", new JSONObject(data.bookfinish(booking)).getString("msg"));
        // Finishing order 1000, which was not created by bookadd, gives code 0.
        assertEquals(0, new JSONObject(data.bookfinish(1000)).getInt("code"));
        // The menu for category 1 holds 2 dishes.
        assertEquals(2, new JSONObject(data.getmenu(1, app)).getJSONArray("result").length());
    }
}
