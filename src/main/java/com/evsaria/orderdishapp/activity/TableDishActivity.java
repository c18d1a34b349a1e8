/*
 * Start-order screen that receives a desk list, an order id and a merge flag and passes them on to
 * DishActivity. The user may first look up a member by phone or card text. getCustomer's answer
 * fills customerName, customerTel and customerMid, and the start button copies these into a
 * TableDishInfo along with the people count and the remark. The cancel button opens DishActivity
 * with the same extras but without a TableDishInfo, and both buttons close this screen.
 */
package com.evsaria.orderdishapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evsaria.orderdishapp.R;
import com.evsaria.orderdishapp.api.ApiParam;
import com.evsaria.orderdishapp.api.RequestAction;
import com.evsaria.orderdishapp.bean.DesksInfo;
import com.evsaria.orderdishapp.bean.TableDishInfo;
import com.evsaria.orderdishapp.bean.TaskInfo;
import com.evsaria.orderdishapp.common.OtherUtil;
import com.evsaria.orderdishapp.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_table_dish)
public class TableDishActivity extends BaseActivity {

    @ViewInject(R.id.table_dish_back)
    private Button backBtn;

    @ViewInject(R.id.table_dish_btn)
    private Button   tableDishBtn;
    @ViewInject(R.id.table_dish_cancel)
    private Button   tableDishCancel;

    @ViewInject(R.id.dish_people_quantity)
    private EditText dishPeopleQuantity;
    @ViewInject(R.id.queue_number)
    private EditText queueNumber;
    @ViewInject(R.id.table_dish_remark)
    private EditText remark;
    private Context  context;
    private List<DesksInfo> desksInfos;
    private ProgressDialog dialog;
    private int    relOrderId;

    @ViewInject(R.id.customer_key)
    private EditText customerKey;
    @ViewInject(R.id.customer_msg)
    private TextView customerMsg;
    @ViewInject(R.id.customer_msg_ll)
    private LinearLayout customerMsgLl;
    @ViewInject(R.id.customer_search_btn)
    private Button searchBtn;
    @ViewInject(R.id.customer_cancel_btn)
    private Button customerCancelBtn;
    /**
     * Member from the last lookup; 0 and empty strings mean no member, which is also the state the
     * clear button and a failed lookup restore.
     */
    private   int         customerMid  = 0;
    /**
     * Read from the starting intent and forwarded unchanged, while the TableDishInfo built on
     * start always gets merge flag 0.
     */
    private   int         isMerge      = 0;
    private   String      customerTel  = "";
    private   String      customerName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(TableDishActivity.this);
        context = this;
        // When an extra is missing, relOrderId and isMerge default to 0 and desksInfos is null;
        // each is forwarded exactly as read.
        desksInfos = (ArrayList<DesksInfo>) getIntent().getSerializableExtra("deskList");
        relOrderId = getIntent().getIntExtra("relOrderId",0);
        isMerge = getIntent().getIntExtra("isMerge",0);
    }

    @OnClick(value = { R.id.table_dish_back, R.id.table_dish_btn, R.id.table_dish_cancel, R.id.customer_search_btn, R.id.customer_cancel_btn })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.table_dish_back:
                finish();
                break;
            case R.id.customer_search_btn:
                String  customerKeyStr = customerKey.getText().toString();
                // Input that StringUtils.isEmpty rejects gets a toast, and no request is sent.
                if (StringUtils.isEmpty(customerKeyStr)){
                    Toast.makeText(context,"请输入电话或卡号",Toast.LENGTH_LONG).show();
                    break;
                }
                getCustomer(customerKeyStr);
                break;
            // Hides the member line and drops the chosen member, so the next start sends no
            // member.
            case R.id.customer_cancel_btn:
                customerMsgLl.setVisibility(View.GONE);
                customerName = "";
                customerTel = "";
                customerMid = 0;
                break;
            case R.id.table_dish_btn:
                int pCount = 0;
                String pCountStr = dishPeopleQuantity.getText().toString();
                // Empty input means 0 people. Non-digit text or a value outside int range is
                // refused with a toast, and the screen stays.
                if (!pCountStr.equals("")){
                    try {
                        // For "4" pCount becomes 4, while for "abc" the toast shows and no screen
                        // opens.
                        pCount = Integer.parseInt(pCountStr);
                    } catch (NumberFormatException e) {
                        Toast.makeText(context,"请输入正确的人数",Toast.LENGTH_LONG).show();
                        break;
                    }
                }
                TableDishInfo tableDishInfo = new TableDishInfo();
                tableDishInfo.setIsMerger(0);
                tableDishInfo.setMid(customerMid);
                tableDishInfo.setmName(customerName);
                tableDishInfo.setTel(customerTel);
                tableDishInfo.setpCount(pCount);
                tableDishInfo.setRemark(remark.getText().toString());
                Intent intent = new Intent(context, DishActivity.class);
                intent.putExtra("deskList", (Serializable) desksInfos);
                intent.putExtra("relOrderId",relOrderId);
                intent.putExtra("tableDishInfo",tableDishInfo);
                intent.putExtra("isMerge",isMerge);
                startActivity(intent);
                // Finishing after startActivity removes this screen from the back stack, so back
                // from DishActivity does not return here.
                finish();
                TableDishActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case R.id.table_dish_cancel:
                // Skips the member and people details: DishActivity receives no "tableDishInfo"
                // extra on this path.
                Intent intent2 = new Intent(context, DishActivity.class);
                intent2.putExtra("deskList", (Serializable) desksInfos);
                intent2.putExtra("relOrderId",relOrderId);
                intent2.putExtra("isMerge",isMerge);
                startActivity(intent2);
                finish();
                TableDishActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
        }
    }
    /**
     * Looks up a member with ApiParam.SearchCustomer; the result line becomes visible for any
     * answer, whether a hit or a miss.
     */
    public void getCustomer(String customerKeyStr) {
        TaskInfo taskinfo = ApiParam.SearchCustomer(customerKeyStr, context);
        Request(taskinfo, new RequestAction.IJSONtoObjectUtil() {
            @Override
            public void onStart() {
                OtherUtil.creatPD(context, "正在查找会员");
            }
            @Override
            public void onClientError() {
                OtherUtil.stopPD();
            }
            @Override
            public void Response(JSONObject jsonObject) {
                customerMsgLl.setVisibility(View.VISIBLE);
                OtherUtil.stopPD();
                try {
                    // Code 1 writes the member fields. Any other code clears them, so a miss
                    // after a hit attaches no member to the order.
                    if (jsonObject.getInt("code")==1){
                        JSONObject jsonObject2 = jsonObject.getJSONObject("result");
                        customerName = jsonObject2.getString("userName");
                        customerTel = jsonObject2.getString("tel");
                        customerMid = jsonObject2.getInt("mid");
                        customerMsg.setText(customerName+" "+customerTel);
                    }else{
                        customerName = "";
                        customerTel = "";
                        customerMid = 0;
                        customerMsg.setText("该会员不存在");
                    }
                } catch (JSONException e) {
                    OtherUtil.stopPD();
                    e.printStackTrace();
                }
            }
        });

    }
}
