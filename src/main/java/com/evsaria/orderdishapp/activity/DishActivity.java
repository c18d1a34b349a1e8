/*
 * Runs the dish-picking step of an order. Categories come from the local database or, when none
 * are cached, from the server, and become a strip of buttons. Each category's dishes are loaded
 * the same way into one grid page of a ViewPager. Loading runs onCreate, then getDishesTypeList,
 * then setDishTypeView, then getDishList for each category, and each call ends in setGridView,
 * which installs the pager once every page is in. Taps on a set meal open GroupDishDialog and come
 * back through onActivityResult, while other dishes go through an in-place quantity and taste
 * dialog. Both paths write the shared static map `maps` and refresh the running totals, which
 * submitSelect later hands to OrderActivity.
 */
package com.evsaria.orderdishapp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.orderdishapp.R;
import com.evsaria.orderdishapp.adapter.MyPagerAdapter;
import com.evsaria.orderdishapp.adapter.OrderDishesAdapter;
import com.evsaria.orderdishapp.api.ApiParam;
import com.evsaria.orderdishapp.api.RequestAction;
import com.evsaria.orderdishapp.bean.DesksInfo;
import com.evsaria.orderdishapp.bean.DishesInfo;
import com.evsaria.orderdishapp.bean.DishesTypeInfo;
import com.evsaria.orderdishapp.bean.GroupDishInfo;
import com.evsaria.orderdishapp.bean.GroupDishTypeInfo;
import com.evsaria.orderdishapp.bean.SelectedDishInfo;
import com.evsaria.orderdishapp.bean.TableDishInfo;
import com.evsaria.orderdishapp.bean.TaskInfo;
import com.evsaria.orderdishapp.common.OtherUtil;
import com.evsaria.orderdishapp.db.DBHelper;
import com.evsaria.orderdishapp.internet.Urls;
import com.evsaria.orderdishapp.tools.Tools;
import com.evsaria.orderdishapp.view.CustomDialog;
import com.evsaria.orderdishapp.view.DiaItemView;
import com.evsaria.orderdishapp.view.MyDialog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the submit and back buttons; the category buttons and the
 * search button get their own listeners.
 */
@SuppressLint("UseSparseArrays")
public class DishActivity extends BaseActivity implements OnClickListener {
	private ViewPager mPager;
	private List<View> listViews;
	private com.evsaria.orderdishapp.adapter.OrderDishesAdapter adapter;
	private GridView mGridView = null;
	private ArrayList<Button> buttonlist;
	private Context context;
	private DBHelper dbHelper;
	private List<DesksInfo> desksInfos;
	private int relOrderId;
	/**
	 * Category position of each page in listViews, in the order the pages were added; setGridView
	 * uses it to put the pages back in category order.
	 */
	private List<Integer> viewSorts;
	/**
	 * Category ids in button order, so the index of an id here is the position of its button and
	 * its page.
	 */
	private ArrayList<Integer> tagList;
	private LinearLayout lineardts;
	/**
	 * Its size is the number of pages setGridView waits for before it builds the pager.
	 */
	private ArrayList<DishesTypeInfo> disheTypes;
	private ImageButton imgBtnSearch;
	/**
	 * Badge of the set-meal cell tapped last; onActivityResult updates it when GroupDishDialog
	 * returns.
	 */
	private TextView xuanzhongs;
	// 用于加菜的布局
	private LinearLayout addly;
	/**
	 * Current selection keyed by dish id. Being static, it outlives a single activity; it is
	 * cleared on submit and when the activity finishes, and submitSelect iterates it on a
	 * background thread.
	 */
	public static Map<Integer, SelectedDishInfo> maps = Collections
			.synchronizedMap(new HashMap<Integer, SelectedDishInfo>());
	/**
	 * Adapter of every category page, refreshed after each change to the selection.
	 */
	private List<OrderDishesAdapter> listAdapter;
	// 口味标签

	private String tasteString = "";
	private boolean tijiaos = true;
	/**
	 * Read from the launching intent and passed unchanged to OrderActivity, as are desksInfos,
	 * relOrderId and tableDishInfo.
	 */
	private int isMerge;
	private Dialog dialog ;
	private TableDishInfo tableDishInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dish);
		context = DishActivity.this;
		dbHelper = new DBHelper(this);

		listViews = new ArrayList<View>();
		viewSorts = new ArrayList<Integer>();
		listAdapter = new ArrayList<OrderDishesAdapter>();
		mPager = (ViewPager) findViewById(R.id.vPager);
		imgBtnSearch = (ImageButton) findViewById(R.id.search_img_btn);
		findViewById(R.id.dish_tijiao).setOnClickListener(this);
		findViewById(R.id.dish_back).setOnClickListener(this);
		lineardts = (LinearLayout) findViewById(R.id.taking_orders_dishestypes_linear);
		desksInfos = (ArrayList<DesksInfo>) getIntent().getSerializableExtra(
				"deskList");
		relOrderId = getIntent().getIntExtra("relOrderId", 0);
		tableDishInfo = (TableDishInfo) getIntent().getSerializableExtra("tableDishInfo");
		isMerge = getIntent().getIntExtra("isMerge", 0);
		getDishesTypeList();
		imgBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchDialog();
			}
		});
	}

	/**
	 * Category buttons carry their index as tag, so a tap shows the page at the same position.
	 */
	private void onclick(View v) {
		mPager.setCurrentItem((Integer) v.getTag());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 101) {
			SelectedDishInfo info = (SelectedDishInfo) data
					.getSerializableExtra("SELECT_DISH");
			if (info.getCount() < 1) {
				xuanzhongs.setVisibility(View.INVISIBLE);
				maps.remove(info.getId());

			} else {
				xuanzhongs.setVisibility(View.VISIBLE);
				xuanzhongs.setText(String.valueOf((int) info.getCount()));
				maps.put(info.getId(), info);

			}
			// Recomputes the totals over the whole selection. A dish whose unit list has a comma
			// adds one portion, since its count packs several units; others add their count. E.g.
			// 2 of a dish at 12.5 and 2.3 of a two-unit dish at 10 give c=3 and p=25+23=48, shown
			// as "2项，共3份，合计48.00元".
			double c = 0.0, p = 0.0;
			Iterator<Entry<Integer, SelectedDishInfo>> iter = maps.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Entry<Integer, SelectedDishInfo> entry = iter.next();
				SelectedDishInfo sinf = entry.getValue();
				if (sinf.getUnitsNameByCode().indexOf(",") != -1) {
					c += 1;
				} else {
					c += sinf.getCount();
				}
				BigDecimal b1 = new BigDecimal(sinf.getPrice());
				BigDecimal b2 = new BigDecimal(sinf.getCount());
				p += b1.multiply(b2).doubleValue();
			}

			TextView pri = (TextView) findViewById(R.id.dish_pr);
			// df always shows two decimals for money; df1 drops a trailing zero decimal, so 3.0
			// prints as "3" and 2.5 as "2.5".
			DecimalFormat df = new DecimalFormat("0.00");
			DecimalFormat df1 = new DecimalFormat("0.#");
			pri.setText(maps.size() + "项，共" + df1.format(c) + "份，合计"
					+ df.format(p) + "元");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			 if (maps.size() > 0) {
				 Tools.createExitDialog(this, "退出确认", "菜单还未提交，是否确认退出？");
			 } else {
			 finish();
			 }

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 提交和退出的按钮
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.dish_back:
			 if (maps.size() > 0) {
				 Tools.createExitDialog(this, "退出确认", "菜单还未提交，是否确认退出？");
			 } else {
			 finish();
			 }
			break;
		case R.id.dish_tijiao:
			new submitSelect().execute();
			break;
		default:
			break;
		}
	}

	// 获取菜品分类
	public void getDishesTypeList() {
		disheTypes = (ArrayList<DishesTypeInfo>) dbHelper.getDishTypeList();
		if (disheTypes.size() == 0) {
			TaskInfo taskinfo = ApiParam.getMenuType(false, context);
			Request(taskinfo, new RequestAction.IJSONtoObjectUtil() {

				@Override
				public void onStart() {
					OtherUtil.creatPD(context, "加载菜品分类");
				}

				@Override
				public void onClientError() {
					OtherUtil.stopPD();
				}

				@Override
				public void Response(JSONObject jsonobj) {
					OtherUtil.stopPD();
					try {
						if (1 == jsonobj.getInt("code")) {
							JSONArray jasonArray = jsonobj.getJSONArray("result");
							for (int i = 0; i < jasonArray.length(); i++) {
								DishesTypeInfo d = new DishesTypeInfo();
								JSONObject obj = jasonArray.getJSONObject(i);
								d.setDishTypeId(obj.getInt("cid"));
								d.setDishTypeName(obj.getString("cname"));
								dbHelper.saveDishType(d);
								disheTypes.add(d);
							}
						}
					} catch (JSONException e) {
						OtherUtil.stopPD();
						e.printStackTrace();
					}
					// This runs after the catch as well, so a reply that fails partway still shows
					// the categories parsed before the failure.
					setDishTypeView(disheTypes);
				}

			});

		} else {
			setDishTypeView(disheTypes);
		}

	}

	/**
	 * Rebuilds the category strip. It makes one button per category, tagged with its index, while
	 * tagList gets the matching id at the same index. Landscape uses fixed 80x70 pixel buttons
	 * with a bottom margin; portrait sizes them to their content. With at least one button it
	 * clears the page lists and loads each category's dishes; the pager itself is built later, in
	 * setGridView.
	 */
	public void setDishTypeView(
			final ArrayList<DishesTypeInfo> dishTypesList) {
		lineardts.removeAllViews();
		LayoutParams lp = null;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lp = new LayoutParams(80, 70);
			lp.bottomMargin = 10;
		} else {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
		}
		buttonlist = new ArrayList<Button>();
		tagList = new ArrayList<Integer>();
		for (int i = 0; i < dishTypesList.size(); i++) {
			DishesTypeInfo dt = dishTypesList.get(i);
			Button btn = new Button(this);
			btn.setLayoutParams(lp);
			btn.setGravity(Gravity.CENTER);
			btn.setText(dt.getDishTypeName());
			btn.setTextSize(18.0f);
			btn.setMaxLines(2);
			btn.setTextColor(Color.BLACK);
			btn.setBackgroundColor(getResources().getColor(R.color.dish_bg));
			btn.setTag(i);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onclick(v);
				}
			});
			lineardts.addView(btn);
			buttonlist.add(btn);
			tagList.add(dt.getDishTypeId());
		}
		if (buttonlist.size() == 0) {
			Toast.makeText(context, "没有获取到菜品分类的信息", Toast.LENGTH_SHORT)
					.show();
			if (dialog != null) {
				dialog.cancel();
				dialog.dismiss();
				dialog = null;
			}
		} else {
			// Clearing both lists lets setGridView count pages from zero for this set of
			// categories.
			if (listViews != null) {
				listViews.clear();
			}
			if (viewSorts != null) {
				viewSorts.clear();
			}
			for (int i = 0; i < dishTypesList.size(); i++) {
				getDishList(dishTypesList.get(i));

			}
		}
	}

	/**
	 * Looks up the category's page position in tagList and gives its dishes to setGridView, taking
	 * them from the database or, when none are cached, from the server. Each server reply that
	 * arrives adds exactly one page, empty when the code is not 1, the result is empty, or parsing
	 * fails, so the page count can reach the category count. A client error adds no page.
	 */
	public void getDishList(final DishesTypeInfo dt) {

		// Captured by the callback, so the page is recorded under its category's position whatever
		// order the pages are added in.
		int indexNumber = tagList.indexOf(dt.getDishTypeId());
		ArrayList<DishesInfo> dishListByDB = (ArrayList<DishesInfo>) dbHelper
				.getDishListByDishType(dt.getDishTypeId());
		if (dishListByDB.size() == 0) {
			TaskInfo taskinfo = ApiParam.getMenu(dt.getDishTypeId(), false,
					context);
			Request(taskinfo, new RequestAction.IJSONtoObjectUtil() {
				@Override
				public void onStart() {
					OtherUtil.creatPD(context, "加载" + dt.getDishTypeName() + "菜品");
				}

				@Override
				public void onClientError() {
					OtherUtil.stopPD();
				}

				@Override
				public void Response(JSONObject jsonobj) {
					try {
						if (1 == jsonobj.getInt("code")) {
							// An empty result array, compared as the literal text "[]", gives an
							// empty page without parsing.
							if(!jsonobj.getString("result").equals("[]")){
							JSONArray jasonArray = jsonobj
									.getJSONArray("result");

							ArrayList<DishesInfo> dishList = new ArrayList<DishesInfo>();
							for (int i = 0; i < jasonArray.length(); i++) {
								DishesInfo d = new DishesInfo();
								JSONObject obj = jasonArray.getJSONObject(i);
								d.setDishId(obj.getInt("menuId"));
								d.setName(obj.getString("menuName"));
								d.setIcon(obj.getString("picurl"));
								d.setDishType(obj.getInt("dishType"));
								d.setT9key(obj.getString("t9key"));
								// A big-picture URL equal to the bare server URL from
								// Urls.getUrl("") is treated as no picture, and icon_d instead
								// holds the resource id of the default picture as a string.
								String s = obj.getString("bigPicUrl").trim();
								if (s.equals(new Urls(context)
										.getUrl(""))) {
									s = String.valueOf(R.drawable.default_pic);
								}
								d.setTaste(obj.getString("tastes"));
								d.setIcon_d(s);
								d.setPrice(obj.getDouble("price"));
								d.setDishTypeId(dt.getDishTypeId());
								d.setUnitCodename(obj.getString("unitCodename"));
								d.setUnitsNameByCode(obj
										.getString("unitsNameByCode"));
								// Set meals (dishType 1) also carry their groups, which are saved
								// to the database; a JSONException there sends the whole category
								// to the catch.
								if (d.getDishType() == 1) {
									saveSetMealToDatabase(obj
											.getString("comboGroups"));
								}
								dishList.add(d);
								dbHelper.saveDish(d);
							}
							setGridView(indexNumber, dishList);
						}else{
							setGridView(indexNumber, null);
						}
						} else {
							setGridView(indexNumber, null);
						}
					} catch (JSONException e) {
						OtherUtil.stopPD();
						e.printStackTrace();
						// A malformed reply adds an empty page too, for the same count.
						setGridView(indexNumber, null);
					}
				}

			});
		} else {
			setGridView(indexNumber, dishListByDB);
		}
	}

	/**
	 * Handles taps on one grid; positions index the same list that was given to that grid's
	 * adapter. Set meals open GroupDishDialog for a result, and other dishes get a quantity and
	 * taste dialog built here.
	 */
	class mGridViewOnItemClickListener implements OnItemClickListener {
		private ArrayList<DishesInfo> dishes;

		public mGridViewOnItemClickListener(
				ArrayList<DishesInfo> dishes) {
			this.dishes = dishes;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// A set meal already in maps reopens with its stored selection; otherwise a new
			// SelectedDishInfo is filled from the dish, with its count taken from getDiscount.
			if (dishes.get(position).getDishType() == 1) {
				int dishId = dishes.get(position).getDishId();
				SelectedDishInfo selectDish = maps.get(dishId);
				Intent intent = new Intent(DishActivity.this,
						GroupDishDialog.class);
				if (selectDish != null) {
					intent.putExtra("SELECT_DISH", selectDish);
				} else {
					SelectedDishInfo info = new SelectedDishInfo();
					DishesInfo in = dishes.get(position);
					info.setCount(in.getDiscount());
					info.setDishType(in.getDishType());
					info.setName(in.getName());
					info.setUnitCodename(in.getUnitCodename());
					info.setUnitsNameByCode(in.getUnitsNameByCode());
					info.setPrice(in.getPrice());
					info.setId(in.getDishId());
					intent.putExtra("SELECT_DISH", info);

				}
				// Keeps the tapped cell's badge so onActivityResult can update it.
				xuanzhongs = (TextView) v.findViewById(R.id.xuanzhong);
				startActivityForResult(intent, 100);
			} else {
				TextView t = (TextView) v
						.findViewById(R.id.orderes_item_name);
				View myView = LayoutInflater.from(DishActivity.this).inflate(
						R.layout.dialog_view, null);
				EditText dialog_taste = (EditText) myView
						.findViewById(R.id.dialog_taste);
				TextView xuanzhong = (TextView) v
						.findViewById(R.id.xuanzhong);
				// One DiaItemView per comma-separated unit name; every unit after the first is set
				// to 0.
				String[] unitsNameByCode = dishes.get(position)
						.getUnitsNameByCode().split(",");
				LinearLayout choice = (LinearLayout) myView
						.findViewById(R.id.choice);
				ArrayList<DiaItemView> diaItemViewList = new ArrayList<DiaItemView>();
				int i;
				for (i = 0; i < unitsNameByCode.length; i++) {
					DiaItemView viead = new DiaItemView(context);
					viead.setTextView(unitsNameByCode[i]);
					viead.setJiajianOnclick();
					if (i > 0)
						viead.setEditText("0");
					choice.addView(viead);
					diaItemViewList.add(viead);
				}
				addly = (LinearLayout) myView.findViewById(R.id.dialog_addly);
				TextView dialog_name = (TextView) myView
						.findViewById(R.id.dialog_name);
				dialog_name.setText(t.getText().toString());
				if (t.getTag() != null)
					tasteString = (String) t.getTag();
				if (maps.containsKey(dishes.get(position).getDishId())) {
					String str = String.valueOf(maps.get(dishes.get(position)
							.getDishId()).getCount());
					// This splits the stored count back into per-unit fields at the decimal point,
					// reversing the encoding in MyDialogOnclick, so 2.3 gives "2" and "3". The split
					// gives two parts at most, so further units keep their 0.
					String[] arr = str.split("[.]");
					for (i = 0; i < diaItemViewList.size() && i < arr.length; i++) {
						diaItemViewList.get(i).setEditText(arr[i]);
					}
					dialog_taste.setText(maps.get(
							dishes.get(position).getDishId()).getTaste());
				}
				// i is reused as the index of each taste button among the non-empty tags, which is
				// also its slot in tasteStringList.
				i = 0;
				ArrayList<String> tasteStringList = new ArrayList<String>();
				// Empty entries, such as those from ",," or a leading comma, get no button.
				String[] tasteItems = tasteString.split(",");
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp.setMargins(10, 5, 10, 5);
				for (int j = 0; j < tasteItems.length; j++) {
					if (!tasteItems[j].equals("")) {
						Button b = new Button(context);
						b.setText(tasteItems[j]);
						b.setTextColor(Color.BLACK);
						b.setTag(false);
						b.setLayoutParams(lp);
						b.setBackgroundResource(R.drawable.reservations_gridview_item_nomal);
						b.setOnClickListener(new diaOnclick(i, tasteStringList,
								dialog_taste));
						addly.addView(b);
						tasteStringList.add("");
						i++;
					}
				}
				// A dish already selected shows the dialog, so its quantities and taste can be
				// changed. A first tap skips the dialog and commits at once with the unit fields
				// as set above, passing null as the dialog.
				if (maps.containsKey(dishes.get(position).getDishId())) {
					new CustomDialog.Builder(DishActivity.this)
							.setTitle("加菜  " + dishes.get(position).getName())
							.setContentView(myView)
							.setPositiveButton("确定",
									new MyDialogOnclick(position, dialog_taste,
											diaItemViewList, xuanzhong, dishes))
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											dialog.dismiss();
										}
									}).create().show();

				} else {
					new MyDialogOnclick(position, dialog_taste, diaItemViewList,
							xuanzhong, dishes).onClick(null, 0);
				}
			}
		}

	}

	/**
	 * Toggles one taste tag: the Boolean view tag holds whether it is on, and slot i of the shared
	 * list holds "#" plus the tag text, or "". The edit box is rewritten as the concatenation of
	 * all slots, replacing anything typed there; e.g. with tags 辣 and 甜 both on, it shows "#辣#甜".
	 */
	class diaOnclick implements android.view.View.OnClickListener {
		private int i;
		private ArrayList<String> tasteStringList;
		private EditText dialog_taste;

		diaOnclick(int i, ArrayList<String> tasteStringList, EditText dialog_taste) {
			this.i = i;
			this.tasteStringList = tasteStringList;
			this.dialog_taste = dialog_taste;
		}

		@Override
		public void onClick(View v) {
			Boolean b = (Boolean) v.getTag();
			String tastString;
			if (!b) {
				tastString = "#" + ((Button) v).getText().toString();
				v.setBackgroundResource(R.drawable.reservations_gridview_item_ed);
			} else {
				v.setBackgroundResource(R.drawable.reservations_gridview_item_nomal);
				tastString = "";
			}
			tasteStringList.set(i, tastString);
			String str = "";
			for (String s : tasteStringList) {
				str += s;
			}
			dialog_taste.setText(str);
			v.setTag(!b);

		}

	}

	/**
	 * Commits the choice for the dish at position arg. It rebuilds the count from the unit fields,
	 * stores or removes the dish in maps, updates the tapped cell's badge and the totals, then
	 * closes the dialog if there is one.
	 */
	class MyDialogOnclick implements DialogInterface.OnClickListener {
		private int arg;
		EditText dialog_taste;
		ArrayList<DiaItemView> diaItemViewList;
		TextView xuanzhong;
		ArrayList<DishesInfo> dishes;

		MyDialogOnclick(int arg, EditText dialog_taste,
				ArrayList<DiaItemView> diaItemViewList, TextView xuanzhong,
				ArrayList<DishesInfo> dishes) {
			this.arg = arg;
			this.dialog_taste = dialog_taste;
			this.diaItemViewList = diaItemViewList;
			this.xuanzhong = xuanzhong;
			this.dishes = dishes;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			int did = dishes.get(arg).getDishId();
			double price = dishes.get(arg).getPrice();
			String name1 = dishes.get(arg).getName();
			String kw = dishes.get(arg).getTaste();
			String taste = dialog_taste.getText().toString();
			SelectedDishInfo mi = maps.get(did);
			if (mi == null) {
				mi = new SelectedDishInfo();
			}
			double count = 0.0;
			// the first unit gives the whole count, further units add fractional parts
			for (int i = 0; i < diaItemViewList.size(); i++) {
				String s = diaItemViewList.get(i).getEditText().getText()
						.toString();
				// An empty unit field returns before maps, the badge or the totals change.
				if (TextUtils.isEmpty(s)) {
					return;
				}
				if (i == 0) {
					// The first field must parse as an integer, or Integer.parseInt throws
					// NumberFormatException. The second field adds its value divided by 10, so
					// fields 2 and 3 give 2.3.
					count = Integer.parseInt(s);
				} else {
					count += Double.parseDouble(s) / (i * 10);
				}
			}
			// A count of zero or less drops the dish and hides the badge. The badge shows only the
			// whole part, e.g. (int) 2.3 = 2.
			if (count > 0) {
				mi.setId(did);
				mi.setName(name1);
				mi.setPrice(price);
				mi.setCount(count);
				mi.setTaste(taste);
				mi.setKouwei(kw);
				mi.setUnitCodename(dishes.get(arg).getUnitCodename());
				mi.setUnitsNameByCode(dishes.get(arg).getUnitsNameByCode());
				maps.put(did, mi);
				xuanzhong.setVisibility(View.VISIBLE);
				xuanzhong.setText("" + (int) count);
			} else {
				if (maps.containsKey(did)) {
					maps.remove(did);
				}
				xuanzhong.setVisibility(View.INVISIBLE);
			}
			// Every page's adapter is refreshed, not only the tapped one.
			for (OrderDishesAdapter interable_element : listAdapter) {
				interable_element.notifyDataSetChanged();
			}
			double c = 0.0, p = 0.0;
			Iterator<Entry<Integer, SelectedDishInfo>> iter = maps.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Entry<Integer, SelectedDishInfo> entry = iter.next();
				SelectedDishInfo sinf = entry.getValue();
				if (sinf.getUnitsNameByCode().indexOf(",") != -1) {
					c += 1;
				} else {
					c += sinf.getCount();
				}
				BigDecimal b1 = new BigDecimal(sinf.getPrice());
				BigDecimal b2 = new BigDecimal(sinf.getCount());
				p += b1.multiply(b2).doubleValue();
			}

			TextView pri = (TextView) findViewById(R.id.dish_pr);
			DecimalFormat df = new DecimalFormat("0.00");
			DecimalFormat df1 = new DecimalFormat("0.#");
			pri.setText(maps.size() + "项，共" + df1.format(c) + "份，合计"
					+ df.format(p) + "元");
			// Null on a first tap, when no dialog was shown.
			if (dialogInterface != null) {
				dialogInterface.cancel();
				dialogInterface.dismiss();
			}
		}

	}

	/**
	 * Opens a search dialog over a dish grid. The grid starts with every cached dish, and each
	 * text change runs a new database search in its own SearchDishAsync. Taps on the grid use the
	 * same handler as the category pages, so choices land in maps.
	 */
	private void searchDialog() {
		final View view = LayoutInflater.from(context).inflate(R.layout.dialog_search_dish, null);
		GridView gridView = (GridView) view.findViewById(R.id.grid_dish);
		SearchView searchDish = (SearchView) view.findViewById(R.id.search_dish);
		Button btnReturn = (Button) view.findViewById(R.id.tv_return);
		final MyDialog dialogs = new MyDialog(context);

		dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialogs.setContentView(view, params);
		dialogs.setCancelable(true);
		dialogs.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		dialogs.show();
		searchDish.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				new SearchDishAsync(gridView).execute(newText);
				// Returning false leaves the default handling to the SearchView.
				return false;
			}
		});
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogs.dismiss();
			}
		});
		new SearchDishAsync(gridView).execute("");
	}
	/**
	 * Queries the local database in doInBackground and binds the result to the given grid in
	 * onPostExecute. An empty query lists all dishes; any other text searches by name.
	 */
	class SearchDishAsync extends AsyncTask<String,Void,ArrayList<DishesInfo>>{
		private GridView gridView;
		public SearchDishAsync(GridView gridView){
			this.gridView = gridView;
		}
		@Override
		protected ArrayList<DishesInfo> doInBackground(String... params) {
			String dishName  = params[0];
			ArrayList<DishesInfo> dishes ;
			if(params[0].equals("")) {
				dishes = (ArrayList<DishesInfo>) dbHelper.getDishList();
			}else {
				dishes = (ArrayList<DishesInfo>)dbHelper.getDishListByDishName(dishName);
			}
			return dishes;

		}

		@Override
		protected void onPostExecute(ArrayList<DishesInfo> dishesInfos) {
			super.onPostExecute(dishesInfos);
			// This adapter replaces the shared adapter field and is not added to listAdapter.
			adapter = new OrderDishesAdapter(DishActivity.this, dishesInfos);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new mGridViewOnItemClickListener(dishesInfos));
		}
	}

	/**
	 * Colours the button of the shown page white and resets the others to dish_bg; page i matches
	 * button i because setGridView orders the pages by category index.
	 */
	class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pos) {
			for (int i = 0; i < buttonlist.size(); i++) {
				buttonlist.get(i).setBackgroundColor(getResources()
						.getColor(R.color.dish_bg));
				if (pos == i) {
					buttonlist.get(i).setBackgroundColor(getResources()
							.getColor(R.color.white));
				}
			}

		}
	}

	/**
	 * Builds a three-column grid page for one category, with a null list when it has no dishes,
	 * and records it together with its category position. Once the page count equals the category
	 * count, it reorders the pages through viewSorts, installs the pager at page 0 and highlights
	 * the first button. E.g. pages added for positions 2, 0, 1 give viewSorts [2,0,1]; for i=0,
	 * indexOf gives k=1, so the page added second comes first.
	 */
	public void setGridView(int indexNumber, ArrayList<DishesInfo> dishes) {
		mGridView = new GridView(context);
		mGridView.setNumColumns(3);
		mGridView.setPadding(10, 10, 10, 0);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mGridView.setVerticalSpacing(8);
		mGridView.setHorizontalSpacing(8);
		mGridView.setLayoutParams(lp);
		adapter = new OrderDishesAdapter(this, dishes);
		listAdapter.add(adapter);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new mGridViewOnItemClickListener(dishes));
		listViews.add(mGridView);
		viewSorts.add(indexNumber);
		if (listViews.size() == disheTypes.size()) {
			OtherUtil.stopPD();
			ArrayList<View> views = new ArrayList<View>();
			for (int i = 0; i < listViews.size(); i++) {
				int k = viewSorts.indexOf(i);
				views.add(listViews.get(k));
			}
			mPager.setAdapter(new MyPagerAdapter(views));
			mPager.setCurrentItem(0);
			// buttonlist is non-empty here, because setDishTypeView only loads pages when it made
			// at least one button.
			buttonlist.get(0).setBackgroundColor(getResources().getColor(R.color.white));
			mPager.setOnPageChangeListener(new GuidePageChangeListener());
			if (dialog!=null){
				dialog.cancel();
				dialog.dismiss();
				dialog = null;
			}


		}

	}

	/**
	 * Copies the selection into a list on a background thread. On the main thread it then starts
	 * OrderActivity with that list and the extras read in onCreate, finishes this screen and
	 * clears maps. The list is a separate object, so clearing the map afterwards does not empty
	 * it.
	 */
	private class submitSelect extends
			AsyncTask<Void, Void, ArrayList<SelectedDishInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			OtherUtil.creatPD(context, "正在提交菜品");
		}

		@Override
		protected ArrayList<SelectedDishInfo> doInBackground(Void... arg0) {
			ArrayList<SelectedDishInfo> selectList = new ArrayList<SelectedDishInfo>();
			Iterator<Entry<Integer, SelectedDishInfo>> iterator = maps
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<Integer, SelectedDishInfo> entry = iterator.next();
				SelectedDishInfo info = entry.getValue();
				selectList.add(info);
			}
			return selectList;
		}

		@Override
		protected void onPostExecute(ArrayList<SelectedDishInfo> result) {
			OtherUtil.stopPD();
			Intent intent = new Intent(DishActivity.this, OrderActivity.class);
			intent.putExtra("selectList", result);
			intent.putExtra("deskList", (Serializable) desksInfos);
			intent.putExtra("relOrderId", relOrderId);
			intent.putExtra("tableDishInfo", tableDishInfo);
			intent.putExtra("isMerge", isMerge);
			startActivity(intent);
			DishActivity.this.finish();
            // Called right after finish, so the zoom animations apply to this transition.
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			maps.clear();
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the static map keeps this selection from appearing in the next order. A screen
		// that is only recreated, as on rotation, keeps it.
		if (isFinishing())
			maps.clear();
		super.onDestroy();
	}

	/**
	 * Parses a comboGroups JSON array: each group is saved as a GroupDishTypeInfo, then each entry
	 * of its groupDishes array as a GroupDishInfo. A null or empty string saves nothing. A missing
	 * key or bad JSON throws JSONException up to getDishList, which then gives the category an
	 * empty page, while rows saved before the failure stay in the database.
	 */
	private void saveSetMealToDatabase(String meal) throws JSONException {
		if (meal != null && !meal.equals("")) {
			Log.v("comboGroups", meal.toString());
			JSONArray array = new JSONArray(meal);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				GroupDishTypeInfo mealInfo = new GroupDishTypeInfo();
				mealInfo.setDishId(object.getString("dishId"));
				mealInfo.setGroupId(object.getString("groupId"));
				mealInfo.setGroupName(object.getString("groupName"));
				mealInfo.setNeedChooseNum(object.getInt("needChooseNum"));
				mealInfo.setTotalNum(object.getInt("totalNum"));
				dbHelper.saveGroupDishType(mealInfo);
				JSONArray array1 = object.getJSONArray("groupDishes");
				if (array1 != null) {
					for (int j = 0; j < array1.length(); j++) {
						JSONObject ob = array1.getJSONObject(j);
						GroupDishInfo info = new GroupDishInfo();
						info.setGroupId(ob.getString("groupId"));
						info.setGroupDishId(ob.getString("groupDishId"));
						info.setGroupDishName(ob.getString("groupDishName"));
						info.setGroupDishUnitName(ob
								.getString("groupDishUnitName"));
						info.setGroupDishNum(ob.getInt("groupDishNum"));
						info.setGroupDishTastes(ob
								.getString("groupDishTastes"));
						dbHelper.saveGroupDish(info);
					}
				}

			}
		}

	}

}
