/*
 * Wraps an afinal FinalDb database named OrderDish that stores dish types, dishes, set-meal choice
 * groups and set-meal component dishes. Each save method first looks for an existing row by its
 * business key, then either updates the matched rows or inserts a new one, so repeated saves act
 * as an upsert. Queries build their WHERE clause by concatenation: text values go through
 * escapeQuotes, and numeric ids are inserted as-is. Dish and type getters return an empty list
 * when nothing matches, while the two group getters return null.
 */
package com.evsaria.orderdishapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evsaria.orderdishapp.bean.DishesInfo;
import com.evsaria.orderdishapp.bean.DishesTypeInfo;
import com.evsaria.orderdishapp.bean.GroupDishInfo;
import com.evsaria.orderdishapp.bean.GroupDishTypeInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class DBHelper implements FinalDb.DbUpdateListener {
    FinalDb db;

    public DBHelper(Context context) {
        // Opens or creates the database with debug logging off at schema version 20, registering
        // this object so that onUpgrade runs when the stored version is older.
        db = FinalDb.create(context, "OrderDish", false, 20, this);
    }

    /**
     * 删除DishesTypeInfo全表数据
     */
    public void delAllDishType() {
        List<DishesTypeInfo> ls = db.findAll(DishesTypeInfo.class);
        // deleteAll runs only when findAll returned at least one row, so an empty table is left
        // untouched.
        if (ls.size() > 0) {
            db.deleteAll(DishesTypeInfo.class);
        }
    }

    /**
     * 删除DishesInfo全表数据
     */
    public void delAllDish() {
        List<DishesInfo> ls = db.findAll(DishesInfo.class);
        if (ls.size() > 0) {
            db.deleteAll(DishesInfo.class);
        }
    }

    /**
     * 保存DishesTypeInfo信息 dishTypeId
     */
    public void saveDishType(DishesTypeInfo DishesTypeInfo) {
        List<DishesTypeInfo> lis = db.findAllByWhere(DishesTypeInfo.class,
                "dishTypeId = " + DishesTypeInfo.getDishTypeId());
        // A row with the same dishTypeId means the type is already stored, so it is overwritten
        // instead of inserted a second time.
        if (lis.size() > 0) {
            updateDishType(DishesTypeInfo);
        } else {
            db.save(DishesTypeInfo);
        }
    }

    /**
     * 修改DishesTypeInfo dishTypeId
     */
    public void updateDishType(DishesTypeInfo DishesTypeInfo) {
        db.update(DishesTypeInfo, "dishTypeId='" + DishesTypeInfo.getDishTypeId() + "'");
    }

    /**
     * 得到DishesTypeInfo表所有数据
     */
    public List<DishesTypeInfo> getDishTypeList() {
        List<DishesTypeInfo> ls = db.findAll(DishesTypeInfo.class);
        if (ls.size() <= 0) {
            ls = new ArrayList<DishesTypeInfo>();
        }
        return ls;
    }

    /**
     * 保存DishesInfo信息 dishid
     */
    public void saveDish(DishesInfo DishesInfo) {
        // A dish is keyed by dishId together with dishTypeId, so the same dishId under two types
        // yields two rows.
        List<DishesInfo> lis = db.findAllByWhere(DishesInfo.class,
                "dishId = " + DishesInfo.getDishId() + " and dishTypeId =" + DishesInfo.getDishTypeId());
        if (lis.size() > 0) {
            updateDish(DishesInfo);
        } else {
            db.save(DishesInfo);
        }
    }

    /**
     * 修改DishesInfo dishid
     */
    public void updateDish(DishesInfo DishesInfo) {
        db.update(DishesInfo,
                "dishId=" + DishesInfo.getDishId() + " and dishTypeId =" + DishesInfo.getDishTypeId());
    }


    /**
     * 根据typeid得到DishesInfo表所属菜品数据
     */
    public List<DishesInfo> getDishListByDishType(int id) {
        List<DishesInfo> ls = db.findAllByWhere(DishesInfo.class, "dishTypeId = " + id);
        if (ls.size() <= 0) {
            ls = new ArrayList<DishesInfo>();
        }
        return ls;
    }

    /**
     * 得到DishesInfo表所有数据
     */
    public List<DishesInfo> getDishList() {
        List<DishesInfo> ls = db.findAll(DishesInfo.class);
        if (ls.size() <= 0) {
            ls = new ArrayList<DishesInfo>();
        }
        return ls;
    }

    /**
     * 模糊查询菜品
     */
    public List<DishesInfo> getDishListByDishName(String name) {
        // 转义单引号，避免拼接进SQL时出错
        String escapedName = name == null ? null : name.replace("'", "''");
        // Matches any name containing the text; for example, input Joe's becomes name
        // like'%Joe''s%'. A null name is concatenated as the text null.
        List<DishesInfo> ls = db.findAllByWhere(DishesInfo.class, "name like" + ("'%" + escapedName + "%'"));
        if (ls.size() <= 0) {
            ls = new ArrayList<DishesInfo>();
        }
        return ls;
    }

    /**
     * 保存组合菜品选择类信息
     */
    public void saveGroupDishType(GroupDishTypeInfo groupDishTypeInfo) {
        // A like pattern without % or _ compares as equality but ignores ASCII case in SQLite, and
        // a % or _ inside groupName or dishId acts as a wildcard.
        List<GroupDishTypeInfo> lis = db.findAllByWhere(GroupDishTypeInfo.class,
                "groupName like '" + escapeQuotes(groupDishTypeInfo.getGroupName()) + "'" + "and dishId like '" + escapeQuotes(groupDishTypeInfo.getDishId())
                        + "'");
        if (lis.size() > 0) {
            updateGroupDishType(groupDishTypeInfo);
        } else {
            db.save(groupDishTypeInfo);
        }
    }

    /**
     * 修改组合菜品选择类信息
     */
    public void updateGroupDishType(GroupDishTypeInfo groupDishTypeInfo) {
        // Rows to overwrite are matched by groupName and dishId, as saveGroupDishType finds them.
        db.update(groupDishTypeInfo,
                "groupName like '" + escapeQuotes(groupDishTypeInfo.getGroupName()) + "'" + "and dishId like'" + escapeQuotes(groupDishTypeInfo.getDishId()) + "'");
    }

    /**
     * 查找单个组合菜品信息
     */
    public List<GroupDishTypeInfo> getGroupDishType(String dishId) {
        List<GroupDishTypeInfo> ls = db.findAllByWhere(GroupDishTypeInfo.class,
                "dishId like " + ("'" + escapeQuotes(dishId) + "'"));
        // No match yields null rather than an empty list, so callers must check for null before
        // iterating.
        if (ls.size() <= 0) {
            ls = null;
        }
        return ls;
    }

    /**
     * Same guard as delAllDishType: the table is cleared only if it holds rows.
     */
    public void delAllGroupDishType() {
        List<GroupDishTypeInfo> ls = db.findAll(GroupDishTypeInfo.class);
        if (ls.size() > 0) {
            db.deleteAll(GroupDishTypeInfo.class);
        }
    }

    /**
     * 保存组合明细信息
     */
    public void saveGroupDish(GroupDishInfo groupDishInfo) {
        // Component dishes are keyed by their set's groupId plus groupDishName, so two components
        // with the same name in one set collapse into one row.
        List<GroupDishInfo> lis = db.findAllByWhere(GroupDishInfo.class,
                "groupId like '" + escapeQuotes(groupDishInfo.getGroupId()) + "'" + "and groupDishName like '" + escapeQuotes(groupDishInfo.getGroupDishName()) + "'");
        if (lis.size() > 0) {
            updateGroupDish(groupDishInfo);
        } else {
            db.save(groupDishInfo);
        }
    }

    /**
     * 修改组合菜品明细信息
     */
    public void updateGroupDish(GroupDishInfo groupDishInfo) {
        db.update(groupDishInfo,
                "groupId like '" + escapeQuotes(groupDishInfo.getGroupId()) + "'" + "and groupDishName like '" + escapeQuotes(groupDishInfo.getGroupDishName()) + "'");
    }

    /**
     * 查找单个组合菜品明细信息
     */
    public List<GroupDishInfo> getGroupDish(String groupId) {
        List<GroupDishInfo> ls = db.findAllByWhere(GroupDishInfo.class,
                "groupId like " + ("'" + escapeQuotes(groupId) + "'"));
        // Logs the whole result list at verbose level on every call.
        Log.v("----", ls.toString());
        if (ls.size() <= 0) {
            ls = null;
        }
        return ls;
    }

    /**
     * 删除组合明细表所有数据
     */
    public void delAllGroupDish() {
        List<GroupDishInfo> ls = db.findAll(GroupDishInfo.class);
        if (ls.size() > 0) {
            db.deleteAll(GroupDishInfo.class);
        }
    }

    /**
     * Doubles each single quote so a value fits inside a quoted SQL literal; for example, O'Neil
     * becomes O''Neil. A null passes through and later concatenates as the text null.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion, int newVersion) {
        Log.v("database upgrade",
                "old database version:" + oldVersion + " new database version:" + newVersion);
        // Only DishesInfo is dropped on a version change; the other tables keep their rows, and
        // execSQL throws if DishesInfo does not exist.
        String sql = "drop table DishesInfo";
        db.execSQL(sql);
    }

}
