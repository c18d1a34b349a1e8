/*
 * Shows the restaurant's desks in a grid loaded from the server, and lets the user select desks to
 * order dishes, open a desk's order, transfer an order to other desks, or merge orders into other
 * desks. The selected desks live in chooseList, and mStates holds one selection flag per grid
 * position for the adapter to draw; resetView clears both, and getDesksInfo rebuilds mStates with
 * the desk list. Transfer and merge take two steps: the first button stores the source in
 * changeDeskinfo or sharedeskList, clears the selection and shows confirm and cancel, and confirm
 * then opens a dialog that sends the request. When started with isDishChange, the screen only
 * picks one target desk and returns its id with result code 102. A timer started in onResume and
 * stopped in onPause reloads the desks while nothing is selected.
 */
package com.evsaria.orderdishapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.orderdishapp.R;
import com.evsaria.orderdishapp.api.ApiParam;
import com.evsaria.orderdishapp.api.RequestAction;
import com.evsaria.orderdishapp.bean.DesksInfo;
import com.evsaria.orderdishapp.bean.OrderDish;
import com.evsaria.orderdishapp.bean.TaskInfo;
import com.evsaria.orderdishapp.common.OtherUtil;
import com.evsaria.orderdishapp.common.StringUtils;
import com.evsaria.orderdishapp.common.Timer;
import com.evsaria.orderdishapp.view.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableActivity extends BaseActivity {

	private Context context;
	/**
	 * Holds entries taken from desksInfos, so contains and remove match the grid's own objects; it
	 * is cleared by resetView and on every resume or refresh.
	 */
	private List<DesksInfo> chooseList = new ArrayList<DesksInfo>(); // 已选择的条目
	private List<OrderDish> dishList = new ArrayList<OrderDish>(); // 已点的菜

	/**
	 * Non-null only while a merge is pending, with the desks whose orders are being merged;
	 * deskClick and the confirm button use its nullness as a mode flag.
	 */
	private List<DesksInfo> sharedeskList; // 并入的条目
	/**
	 * Non-null only while a transfer is pending, with the desk whose order is moved; like
	 * sharedeskList it also switches deskClick into plain toggle mode.
	 */
	private DesksInfo changeDeskinfo; // 转出的条目
	private int zDeskId;
	private String zDeskIds;
	private String zOrderCode;
	private boolean isZhuan;
	private boolean isDishZhuan;

	private GridView mDeskGrid;
	private GridView dishGrid;
	private SetTablesAdapter deskAdapter;
	private TextView title;
	private Button tableDishes, ztOk, deskOrder, shareDesk, changeTableOk,
			changeTableCancel, mergeBtn;
	private TextView txtTime, mStat;
	/**
	 * The adapter's backing list. getDesksInfo clears and refills this same object, so the adapter
	 * never needs a new reference.
	 */
	private ArrayList<DesksInfo> desksInfos = new ArrayList<DesksInfo>();
	/**
	 * Parallel to desksInfos by position, and getView reads mStates.get(p), so both lists must
	 * keep the same size.
	 */
	private ArrayList<Boolean> mStates = new ArrayList<Boolean>();

	/**
	 * Distinct order codes among the selected busy desks; more than one code means the selection
	 * spans several orders and only the merge-order button is offered.
	 */
	private ArrayList<String> ocList = new ArrayList<String>(); // 订单的List
	private String titleStr = "点 菜";
	private boolean isDishChange;
	private LinearLayout operateLl;
	private boolean mergering;
	/**
	 * State of the first desk picked in normal mode; later taps only take effect on desks with the
	 * same state, so free and busy desks are never selected together. -1 matches no desk until the
	 * first pick.
	 */
	private int fristStart = -1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tables_activity);
		context = this;
		// The adapter is bound to desksInfos before any data arrives; the grid stays empty until
		// getDesksInfo fills the list.
		deskAdapter = new SetTablesAdapter(context, desksInfos);
		Intent intent = getIntent();
		isDishChange = intent.getBooleanExtra("isDishChange", false);
		if (intent != null) {
			zDeskId = intent.getIntExtra("deskId", 0);
			zDeskIds = intent.getStringExtra("deskIds");
			zOrderCode = intent.getStringExtra("orderCode");
			dishList = (List<OrderDish>) intent
					.getSerializableExtra("dishList");
		}

	}

	public void onResume() {
		super.onResume();
		// Views and listeners are looked up and attached again on each resume, before setBtnShow
		// below uses them.
		initView();
		// Any selection from before the pause is dropped because the desk list is reloaded, and
		// so is a transfer or merge being picked, as setBtnShow hides its buttons.
		chooseList.clear();
		ocList.clear();
		changeDeskinfo = null;
		sharedeskList = null;
		if (isDishChange) {
			setBtnShow(4);
			title.setText("转(并)台");
		} else {
			setBtnShow(0);
		}
		// Loads asynchronously; the grid is refilled in the response callback, not before the
		// timer starts.
		getDesksInfo();
		tmrBlink.start();
	}

	public void onPause() {
		super.onPause();
		// Stopping the timer keeps periodic reloads from running while the screen is not shown.
		tmrBlink.stop();
	}

	private void initView() {
		mDeskGrid = (GridView) findViewById(R.id.table_gridview);
		mDeskGrid.setAdapter(deskAdapter);
		mDeskGrid.setOnItemClickListener(itemClick);
		title = (TextView) findViewById(R.id.table_title);
		title.setText(titleStr);
		tableDishes = (Button) findViewById(R.id.table_dish);
		tableDishes.setOnClickListener(click);
		ztOk = (Button) findViewById(R.id.change_table);
		ztOk.setOnClickListener(click);
		mergeBtn = (Button) findViewById(R.id.merge_order);
		mergeBtn.setOnClickListener(click);
		deskOrder = (Button) findViewById(R.id.table_detail);
		deskOrder.setOnClickListener(click);
		shareDesk = (Button) findViewById(R.id.merge_table);
		shareDesk.setOnClickListener(click);
		changeTableOk = (Button) findViewById(R.id.change_table_ok);
		changeTableOk.setOnClickListener(click);
		changeTableCancel = (Button) findViewById(R.id.change_table_cancel);
		changeTableCancel.setOnClickListener(click);
		findViewById(R.id.main_setting_btn).setOnClickListener(click);
		findViewById(R.id.main_refresh_btn).setOnClickListener(click);
		operateLl = (LinearLayout) findViewById(R.id.operate_ll);
	}

	/**
	 * Picks the button set. 0 hides the bar and restores the title; 1 shows only the order-dishes
	 * button for free desks; 2 shows transfer, merge-table and order detail for busy desks of one
	 * order; 3 shows only merge-order for busy desks of several orders; 4 shows only confirm and
	 * cancel while target desks are being picked. Any other value changes nothing.
	 */
	private void setBtnShow(int type) {
		switch (type) {
		case 0:
			title.setText("点菜");
			operateLl.setVisibility(View.GONE);
			break;
		case 1:
			operateLl.setVisibility(View.VISIBLE);
			tableDishes.setVisibility(View.VISIBLE);
			ztOk.setVisibility(View.GONE);
			mergeBtn.setVisibility(View.GONE);
			shareDesk.setVisibility(View.GONE);
			deskOrder.setVisibility(View.GONE);
			changeTableCancel.setVisibility(View.GONE);
			changeTableOk.setVisibility(View.GONE);
			break;
		case 2:
			operateLl.setVisibility(View.VISIBLE);
			tableDishes.setVisibility(View.GONE);
			ztOk.setVisibility(View.VISIBLE);
			mergeBtn.setVisibility(View.GONE);
			shareDesk.setVisibility(View.VISIBLE);
			deskOrder.setVisibility(View.VISIBLE);
			changeTableCancel.setVisibility(View.GONE);
			changeTableOk.setVisibility(View.GONE);
			break;
		case 3:
			operateLl.setVisibility(View.VISIBLE);
			tableDishes.setVisibility(View.GONE);
			ztOk.setVisibility(View.GONE);
			mergeBtn.setVisibility(View.VISIBLE);
			shareDesk.setVisibility(View.GONE);
			deskOrder.setVisibility(View.GONE);
			changeTableCancel.setVisibility(View.GONE);
			changeTableOk.setVisibility(View.GONE);
			break;
		case 4:
			operateLl.setVisibility(View.VISIBLE);
			tableDishes.setVisibility(View.GONE);
			ztOk.setVisibility(View.GONE);
			mergeBtn.setVisibility(View.GONE);
			shareDesk.setVisibility(View.GONE);
			deskOrder.setVisibility(View.GONE);
			changeTableCancel.setVisibility(View.VISIBLE);
			changeTableOk.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.main_setting_btn:
				Intent intent3 = new Intent(context,
						SettingSystemActivity.class);
				startActivity(intent3);
				break;
			case R.id.main_refresh_btn:
				// The same reset as in onResume, driven by hand. A transfer or merge being picked
				// is dropped too, along with its confirm and cancel buttons, as the reloaded desks
				// replace the ones it holds.
				chooseList.clear();
				ocList.clear();
				changeDeskinfo = null;
				sharedeskList = null;
				if (isDishChange) {
					setBtnShow(4);
					title.setText("转(并)台");
				} else {
					setBtnShow(0);
				}
				getDesksInfo();
				break;
			case R.id.table_detail:
				// Only reachable with button set 2, which deskClick shows only after at least one
				// busy desk is selected; the first selected desk supplies the order code and id.
				String orderCodeStr = chooseList.get(0).getFacingOrderCode();
				int orderId = chooseList.get(0).getOrderId();
				Intent intent = new Intent(context, OrderActivity.class);
				intent.putExtra("deskList", (Serializable) chooseList);
				intent.putExtra("orderCodeStr", orderCodeStr);
				intent.putExtra("relOrderId", orderId);
				startActivity(intent);
				break;
			case R.id.table_dish:
				Intent intent2 = new Intent(context, TableDishActivity.class);
				intent2.putExtra("deskList", (Serializable) chooseList);
				startActivity(intent2);
				break;
			case R.id.change_table:
				// The first selected desk becomes the transfer source. setBtnShow(4) must follow
				// resetView, which sets the button set back to 0.
				changeDeskinfo = chooseList.get(0);
				resetView();
				setBtnShow(4);
				break;
			case R.id.merge_order:
				// Copied into a new list rather than aliased, because resetView clears chooseList
				// on the next line.
				sharedeskList = new ArrayList<DesksInfo>();
				sharedeskList.addAll(chooseList);
				resetView();
				setBtnShow(4);
				break;
			case R.id.merge_table:
				Intent intent4 = new Intent(context, TableDishActivity.class);
				intent4.putExtra("deskList", (Serializable) chooseList);
				intent4.putExtra("isMerge", 1);
				startActivity(intent4);
				break;
			case R.id.change_table_ok:
				// In isDishChange mode the first chosen desk's id goes back to the caller with
				// result code 102.
				if (isDishChange) {
					if (chooseList.size() == 0) {
						Toast.makeText(context, "请选择转入的桌子", Toast.LENGTH_SHORT).show();
						break;
					}
					Intent data = new Intent();
					data.putExtra("deskId", chooseList.get(0).getDeskId());
					setResult(102, data);
					finish();
				}
				if (changeDeskinfo != null) {
					// Selecting only the source desk itself means no change: source A with
					// selection [A] shows a toast, while [A, B] opens the confirm dialog.
					if (chooseList.size() == 1
							&& chooseList.indexOf(changeDeskinfo) != -1) {
						Toast.makeText(context, "桌子无变化", Toast.LENGTH_SHORT)
								.show();
						break;
					} else {
						if (chooseList.size() > 0) {
							ZtDialog();
						} else {
							Toast.makeText(context, "请选择转入的桌子",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				if (sharedeskList != null) {
					if (chooseList.size() > 0) {
						mergeOrderDialog();
					} else {
						Toast.makeText(context, "请选择并入的桌子",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.change_table_cancel:
				// Clears both pending sources and the selection; resetView also returns the button
				// bar to state 0.
				if (isDishChange) {
					finish();
				}
				changeDeskinfo = null;
				sharedeskList = null;
				resetView();
				break;
			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The detail string holds comma-separated entries, each ending with two spaces and an
			// order type. For "A12  1", lastIndexOf("  ") gives 3, substring(4) is " 1", which
			// trims to "1", and the text kept is "A12".
			final DesksInfo info = desksInfos.get(position);
			String ocDetail = info.getData1();
			if (StringUtils.isEmpty(ocDetail)) {
				ocDetail = "";
			}
			// An empty detail splits into one empty entry, so ocCount is 1 and the desk goes
			// straight to deskClick.
			String ocsDetail[] = ocDetail.split(",");
			int ocCount = ocsDetail.length;
			final String[] orderType = new String[ocCount];
			// The order-picking dialog is offered only for a desk with several orders that is not
			// yet selected and only when no transfer or merge is pending; otherwise the tap just
			// toggles the desk.
			if (ocCount > 1 && !chooseList.contains(info)
					&& sharedeskList == null && changeDeskinfo == null) {
				for (int i = 0; i < ocCount; i++) {
					orderType[i] = ocsDetail[i].substring(ocsDetail[i]
							.lastIndexOf("  ") + 1);
					ocsDetail[i] = ocsDetail[i].substring(0,
							ocsDetail[i].lastIndexOf("  "));
					if (orderType[i].trim().equals("1")) {
						ocsDetail[i] += "  预定";
					}
				}
				dialogOc(ocsDetail, info, position, orderType);
			} else {
				// A single order of type "1" marks the desk with Data2 "1", which deskClick uses
				// to refuse combining it with other desks.
				if (!ocDetail.equals("") && !chooseList.contains(info)) {
					if (ocDetail.substring(ocDetail.lastIndexOf("  ") + 1)
							.trim().equals("1")) {
						info.setData2("1");
					}
				}
				deskClick(info, position);
			}
		}
	};

	private void dialogOc(final String[] mItems, final DesksInfo info,
			final int position, final String[] orderType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请点击要选择的订单");
		builder.setItems(mItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The order code is the text before the first double space of the chosen item, so
				// the suffix appended for type "1" is not part of it. changeTable and mergeOrder
				// prefer this facing order code over orderCode.
				info.setFacingOrderCode(mItems[which].substring(0,
						mItems[which].indexOf("  ")).trim());
				if (orderType[which].trim().equals("1")) {
					info.setData2("1");
				} else {
					info.setData2("0");
				}
				deskClick(info, position);
			}
		});
		builder.show();
	}

	/**
	 * Applies a tap to the selection and picks the button set. isDishChange keeps exactly one
	 * desk, a pending transfer or merge toggles freely, and normal mode enforces same-state and
	 * single-order rules.
	 */
	private void deskClick(DesksInfo info, int position) {
		if (isDishChange) {
			if (chooseList.size() > 0) {
				// Flags are cleared without a notify; setSelected below notifies once for the
				// whole change.
				for (int i = 0; i < mStates.size(); i++) {
					mStates.set(i, false);
				}
				chooseList.clear();
			}
			chooseList.add(info);
			deskAdapter.setSelected(position);
			String selectedText = "";
			if (chooseList.size() > 0) {
				selectedText = "已选 " + chooseList.get(0).getName();
			}
			title.setText(selectedText);
		} else {
			if (changeDeskinfo != null) {

				if (chooseList.contains(info)) {
					chooseList.remove(info);
					deskAdapter.setNoSelected(position);
				} else {
					chooseList.add(info);
					deskAdapter.setSelected(position);
				}
				String selectedText = "";
				if (chooseList.size() > 0) {
					selectedText = "已选 " + chooseList.size();
				}
				title.setText(selectedText);
			} else {
				if (sharedeskList != null) {
					if (chooseList.contains(info)) {
						chooseList.remove(info);
						deskAdapter.setNoSelected(position);
					} else {
						chooseList.add(info);
						deskAdapter.setSelected(position);
					}
					String selectedText = "";
					if (chooseList.size() > 0) {
						selectedText = "已选 " + chooseList.size();
					}
					title.setText(selectedText);
				} else {
					if (chooseList.size() == 0) {
						fristStart = info.getState();
					} else {
						// If the first selected desk has Data2 "1", tapping any other desk is
						// ignored, so such a desk is always selected alone.
						if (!chooseList.contains(info)) {
							if (chooseList.get(0).getData2() != null
									&& chooseList.get(0).getData2().equals("1")) {
								return;
							}
						}
					}
					if (fristStart == info.getState()) {
						if (chooseList.contains(info)) {
							chooseList.remove(info);
							deskAdapter.setNoSelected(position);
						} else {
							// Likewise a desk with Data2 "1" cannot join an existing selection.
							if (chooseList.size() > 0) {
								if (info.getData2() != null
										&& info.getData2().equals("1")) {
									return;
								}
							}
							chooseList.add(info);
							deskAdapter.setSelected(position);
						}
						String selectedText = "";
						if (chooseList.size() > 0) {
							selectedText = "已选 " + chooseList.size();
						}
						title.setText(selectedText);
						int state = info.getState();
						ocList.clear();
						// State 1 marks a busy desk. Busy desks A and B both on order X give
						// ocList [X] and button set 2; A on X and B on Y give [X, Y] and button
						// set 3.
						if (state != 1) {
							setBtnShow(1);
						} else {
							for (int i = 0; i < chooseList.size(); i++) {
								DesksInfo desksInfo = chooseList.get(i);
								if (!ocList.contains(desksInfo.getOrderCode())) {
									ocList.add(desksInfo.getOrderCode());
								}
							}
							if (ocList.size() > 1) {
								setBtnShow(3);
							} else {
								setBtnShow(2);
							}
						}
						// Deselecting the last desk overrides the choice above and hides the bar.
						if (chooseList.size() == 0) {
							setBtnShow(0);
						}
					}
				}
			}
		}
	}

	// 转台方法
	private void ZtDialog() {
		// Target names are joined with commas for the confirmation message, e.g. "A1,A2".
		String deskNames = "";
		for (int i = 0; i < chooseList.size(); i++) {
			if (i > 0) {
				deskNames += ",";
			}
			deskNames += chooseList.get(i).getName();
		}
		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle("转 台")
				.setMessage(
						"确定将" + changeDeskinfo.getName() + "转入:" + deskNames
								+ "？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				})
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						changeTable();
					}
				}).create();
		dialog.show();
	}

	public void changeTable() {
		// Target ids are joined the same way, e.g. desks 3 and 7 give "3,7".
		String deskIds = "";
		for (int i = 0; i < chooseList.size(); i++) {
			if (i > 0) {
				deskIds += ",";
			}
			deskIds += chooseList.get(i).getDeskId();
		}
		// Uses the order picked in dialogOc if there was one, otherwise the desk's orderCode.
		String s1 = changeDeskinfo.getFacingOrderCode() == null ? changeDeskinfo
				.getOrderCode() : changeDeskinfo.getFacingOrderCode();
		TaskInfo taskInfo = ApiParam.changeTable(context,
				changeDeskinfo.getDeskId() + "", deskIds,
				changeDeskinfo.getOrderId(), s1);
		Request(taskInfo, new RequestAction.IJSONtoObjectUtil() {
			@Override
			public void onStart() {
				OtherUtil.creatPD(context, "正在转台");
			}

			@Override
			public void Response(JSONObject jsonobj) {
				OtherUtil.stopPD();
				try {
					int state = jsonobj.getInt("code");
					// Only code 1 clears the source and reloads; on failure changeDeskinfo and the
					// confirm buttons remain, so the user can retry or cancel.
					if (state == 1) {
						Toast.makeText(context, "成功", Toast.LENGTH_LONG).show();
						changeDeskinfo = null;
						resetView();
						getDesksInfo();
					} else {
						Toast.makeText(context, "失败", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// stopPD was already called above; this second call covers a response without
					// an integer code.
					OtherUtil.stopPD();
					e.printStackTrace();
				}
			}

			@Override
			public void onClientError() {
				OtherUtil.stopPD();
			}
		});
	}

	/**
	 * 并台 并台方法
	 */
	private void mergeOrderDialog() {
		// Both name lists are joined with commas for the message, sources before targets.
		String oldDeskNames = "";
		String deskNames = "";
		for (int i = 0; i < sharedeskList.size(); i++) {
			if (i > 0) {
				oldDeskNames += ",";
			}
			oldDeskNames += sharedeskList.get(i).getName();
		}
		for (int j = 0; j < chooseList.size(); j++) {
			if (j > 0) {
				deskNames += ",";
			}
			deskNames += chooseList.get(j).getName();
		}
		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle("转 台")
				.setMessage(
						"确定将" + oldDeskNames + "并入:" + deskNames + "？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				})
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// mergeOrder only queues the request; the progress dialog opens in its
						// onStart callback.
						mergeOrder();
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	public void mergeOrder() {
		// Targets become deskIds and deskNames; the per-source lists are built in step, so
		// position n of each describes the same desk. Sources 2 on order 10 and 5 on order 11 give
		// oldDeskIds "2,5" and orderIds "10,11".
		String deskIds = "";
		String deskNames = "";
		String oldDeskIds = "";
		String oldDeskNames = "";
		String orderIds = "";
		String orderCodes = "";
		for (int i = 0; i < chooseList.size(); i++) {
			if (i > 0) {
				deskIds += ",";
			}
			if (i > 0) {
				deskNames += ",";
			}
			deskIds += chooseList.get(i).getDeskId();
			deskNames += chooseList.get(i).getName();
		}
		for (int j = 0; j < sharedeskList.size(); j++) {
			if (j > 0) {
				orderIds += ",";
			}
			if (j > 0) {
				oldDeskIds += ",";
			}
			if (j > 0) {
				oldDeskNames += ",";
			}
			if (j > 0) {
				orderCodes += ",";
			}
			orderIds += sharedeskList.get(j).getOrderId();
			oldDeskIds += sharedeskList.get(j).getDeskId();
			oldDeskNames += sharedeskList.get(j).getName();
			orderCodes += sharedeskList.get(j).getFacingOrderCode() == null ? sharedeskList
					.get(j).getOrderCode() : sharedeskList.get(j)
					.getFacingOrderCode();
		}
		TaskInfo taskInfo = ApiParam.mergeOrder(context, oldDeskIds,
				oldDeskNames, deskIds, deskNames, orderIds, orderCodes);
		Request(taskInfo, new RequestAction.IJSONtoObjectUtil() {

			@Override
			public void onStart() {
				OtherUtil.creatPD(context, "正在并台");
			}

			@Override
			public void Response(JSONObject jsonobj) {
				OtherUtil.stopPD();
				try {
					int state = jsonobj.getInt("code");
					// As with transfer, only code 1 ends the pending merge; otherwise
					// sharedeskList and the confirm buttons remain.
					if (state == 1) {
						Toast.makeText(context, "成功", Toast.LENGTH_LONG).show();
						sharedeskList = null;
						resetView();
						getDesksInfo();
					} else {
						Toast.makeText(context, "失败", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					OtherUtil.stopPD();
					e.printStackTrace();
				}
			}

			@Override
			public void onClientError() {
				OtherUtil.stopPD();
			}

		});
	}

	public void getDesksInfo() {
		TaskInfo taskinfo = ApiParam.GetDesksInfo(context);
		Request(taskinfo, new RequestAction.IJSONtoObjectUtil() {
			@Override
			public void onStart() {
				OtherUtil.creatPD(context, "正在加载餐桌信息");
			}

			@Override
			public void onClientError() {
				OtherUtil.stopPD();
			}

			@Override
			public void Response(JSONObject jsonobj) {
				OtherUtil.stopPD();
				try {
					int state = jsonobj.getInt("code");
					if (state == 1) {
						// Both lists are cleared and refilled together, one false flag per desk,
						// so every selection marker is dropped on reload.
						desksInfos.clear();
						mStates.clear();
						JSONArray jsonArray = jsonobj.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							DesksInfo info = new DesksInfo();
							JSONObject obj = jsonArray.getJSONObject(i);
							info.setDeskId(obj.getInt("deskId"));
							info.setName(obj.getString("deskName"));
							info.setCount(obj.getInt("seatNum"));
							info.setState(obj.getInt("useState"));
							info.setOrderId(obj.getInt("relOrderId"));
							// orderCode is read only for busy desks (state 1); other desks keep
							// the default value, which changeTable and mergeOrder then fall back
							// on.
							if (info.getState() == 1) {
								info.setOrderCode(obj.getString("orderCode"));
							}
							info.setOrderType(obj.getInt("relOrderType"));
							info.setUseTime(obj.getString("relUseTime"));
							info.setData1(obj.getString("detail"));
							info.setSelected(false);
							desksInfos.add(info);
							mStates.add(i, false);
						}
						deskAdapter.notifyDataSetChanged();
					} else {
						// Any code other than 1 leaves the previous desks in place and shows the
						// server's msg text.
						Toast.makeText(context, jsonobj.getString("msg"),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					OtherUtil.stopPD();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Drops the selection, clears every flag, redraws the grid and hides the button bar. Callers
	 * that need another button set call setBtnShow afterwards.
	 */
	public void resetView() {
		chooseList.clear();
		for (int i = 0; i < mStates.size(); i++) {
			mStates.set(i, false);
		}
		deskAdapter.notifyDataSetChanged();
		setBtnShow(0);
	}

	/**
	 * Holds one grid cell's views; getView builds a fresh one for each cell.
	 */
	private class ViewHolder {
		TextView nameTv;
		TextView uerStateTv;
		TextView peoplesTv;
		View mainView;
		View select_view;
	}

	/**
	 * Draws one cell per desk from the shared list and reads the outer activity's mStates for the
	 * selection marker, so it can only be used inside this activity.
	 */
	public class SetTablesAdapter extends BaseAdapter {
		private Context context;// 运行上下文
		private ArrayList<DesksInfo> list; // 信息集合
		private LayoutInflater inflater; // 视图容器
		private DesksInfo d = null;

		public SetTablesAdapter(Context context, ArrayList<DesksInfo> lists) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.list = lists;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Clears the list currently held, at first the activity's desksInfos, before switching to
		 * the given list.
		 */
		public void refresh(ArrayList<DesksInfo> lists) {
			this.list.clear();
			this.list = lists;
			notifyDataSetChanged();
		}

		public void refresh() {
			notifyDataSetChanged();
		}

		@Override
		public DesksInfo getItem(int p) {
			return list.get(p);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int p, View view, ViewGroup arg2) {
			ViewHolder vh = new ViewHolder();

			String userstring = "";

			view = inflater.inflate(R.layout.reservations_gridview_item, null);

			vh.nameTv = (TextView) view.findViewById(R.id.reservations_item_name);
			vh.nameTv.setTag(false);
			vh.uerStateTv = (TextView) view.findViewById(R.id.tab_zhuangtai);
			vh.peoplesTv = (TextView) view.findViewById(R.id.tab_renshu);
			vh.mainView = view.findViewById(R.id.setbg);
			vh.select_view = view.findViewById(R.id.select_view);

			view.setTag(vh);

			d = getItem(p);

			if (d.getState() == 1) {
				if (d.getOrderType() == 1) {
					userstring = "订";
					vh.mainView.setBackgroundColor(context.getResources()
							.getColor(R.color.tab_ding));
				} else {
					userstring = "忙";
					vh.mainView.setBackgroundColor(context.getResources()
							.getColor(R.color.tab_mang));
				}
			} else {
				view.setBackgroundColor(context.getResources().getColor(
						R.color.tab_kong));
				userstring = "空";
			}

			vh.nameTv.setText(d.getName());
			vh.uerStateTv.setText(userstring);
			// mStates must hold an entry for position p, which getDesksInfo ensures by filling it
			// together with desksInfos.
			if (mStates.get(p)) {
				vh.select_view.setVisibility(View.VISIBLE);
			} else {
				vh.select_view.setVisibility(View.GONE);
			}
			return view;
		}

		/**
		 * Sets the flag for grid position s and redraws; s must be a valid index into mStates.
		 */
		public void setSelected(int s) {
			mStates.set(s, true);
			notifyDataSetChanged();
		}

		public void setNoSelected(int s) {
			mStates.set(s, false);
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first press, not to repeats while the key is
		// held. Returning true consumes the key, so the activity closes only when the dialog is
		// confirmed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			CustomDialog.Builder ab = new CustomDialog.Builder(this);
			ab.setTitle("退出确认");
			ab.setMessage("是否要退出点菜宝？");
			ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					dialog.dismiss();
					finish();
				}
			});
			ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					dialog.dismiss();
				}
			});
			ab.create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reloads only while nothing is selected, because getDesksInfo resets every selection flag and
	 * would erase a selection in progress.
	 */
	Timer tmrBlink = new Timer(60 * 1000, new Runnable() {
		@Override
		public void run() {
			if (chooseList.size() == 0) {
				getDesksInfo();
			}
		}
	});
}
