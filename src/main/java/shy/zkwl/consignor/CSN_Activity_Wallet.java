/*
 * Shows the wallet menu as a three-column grid whose entries come from Plug_Datas, chosen by the
 * account type derived from zkwl_type. Tapping an entry matches its "title" text and opens the
 * matching wallet screen; transfer and withdrawal also receive this screen's launch extras. The
 * back area closes the screen.
 */
package shy.zkwl.consignor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltenex.base.manage.base.ActivityBase;

import org.json.JSONObject;

import shy.zkwl.plug.Plug_Activity_Freight_Paid_List;
import shy.zkwl.plug.Plug_Activity_Wallet_BankCard;
import shy.zkwl.plug.Plug_Activity_Wallet_Card_Rolls;
import shy.zkwl.plug.Plug_Activity_Wallet_Cash_Money;
import shy.zkwl.plug.Plug_Activity_Wallet_Conllection;
import shy.zkwl.plug.Plug_Activity_Wallet_Recharge;
import shy.zkwl.plug.Plug_Activity_Wallet_Roll;
import shy.zkwl.plug.Plug_Adapter_Me_Item;
import shy.zkwl.plug.Plug_Datas;
import shy.zkwl.plug.Plug_Tool;

/**
 * 账户钱包
 */
public class CSN_Activity_Wallet extends ActivityBase implements View.OnClickListener {
    RecyclerView recyclerView;
    /**
     * Read from the launch extras and used to decide which menu array is loaded; it stays 0
     * without extras.
     */
    int zkwl_type;
    String data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(shy.zkwl.plug.R.layout.plug_activity_wallet);
        // On Lollipop and later, the translucent status flag is cleared and system bar backgrounds
        // are drawn so that the status bar can be painted white; earlier versions keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(shy.zkwl.plug.R.color.white));
        } else {
            int sdkVersion = Build.VERSION.SDK_INT;
        }
        base_center_title=(TextView)findViewById(shy.zkwl.plug.R.id.base_center_title);
        base_center_title.setText("钱包");
        base_right_message_img=(TextView)findViewById(shy.zkwl.plug.R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_left=(ViewGroup)findViewById(shy.zkwl.plug.R.id.base_left);
        base_left.setOnClickListener(this);
        recyclerView=(RecyclerView)findViewById(shy.zkwl.plug.R.id.recyclelist);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            data = bundle.getString("data");
            zkwl_type = bundle.getInt("zkwl_type");
        }
        GridLayoutManager gridLayoutManager=new GridLayoutManager(context,3);
        recyclerView.setLayoutManager(gridLayoutManager);
        final Plug_Adapter_Me_Item plug_view_me_adapter=new Plug_Adapter_Me_Item(context);
        plug_view_me_adapter.setOnRecyclerViewListener(new Plug_Adapter_Me_Item.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // Items are dispatched by their displayed title, not by position, so reordering
                // the data array does not change the routing; a title with no branch here does
                // nothing.
                JSONObject jsonObject=plug_view_me_adapter.getArrayData().optJSONObject(position);
                if(jsonObject.optString("title").equals("充值")){
                    startActivity(new Intent(context, Plug_Activity_Wallet_Recharge.class));
                }
                if(jsonObject.optString("title").equals("转账")){
                        Intent intent = new Intent(context, Plug_Activity_Wallet_Roll.class);
                        // Forwards the whole launch bundle, carrying both data and zkwl_type, to
                        // the transfer screen; the withdrawal branch does the same.
                        intent.putExtras(bundle);
                        startActivity(intent);
                }
                if(jsonObject.optString("title").equals("提现")){
                        Intent intent = new Intent(context, Plug_Activity_Wallet_Cash_Money.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                }
                if(jsonObject.optString("title").equals("保证金")){
                        startActivity(new Intent(context, CSN_Activity_Wallet_Deposite.class));
                }
                if(jsonObject.optString("title").equals("交易记录")){
                   startActivity(new Intent(context, Plug_Activity_Freight_Paid_List.class));
                }
                if(jsonObject.optString("title").equals("银行卡")){
                    startActivity(new Intent(context, Plug_Activity_Wallet_BankCard.class));
                }
                if(jsonObject.optString("title").equals("代收账户")){
                    startActivity(new Intent(context, Plug_Activity_Wallet_Conllection.class));
                }
                if(jsonObject.optString("title").equals("代金券")){
                    startActivity(new Intent(context, Plug_Activity_Wallet_Card_Rolls.class));
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        recyclerView.setAdapter(plug_view_me_adapter);
        // getAccountType maps zkwl_type to a type string. Driver accounts get the vehicle menu and
        // consignor accounts the goods menu; for any other value, no array is set here.
        if(Plug_Tool.getAccountType(zkwl_type).equals(Plug_Tool.DRIVERTYPE)){
            plug_view_me_adapter.setArrayData(Plug_Datas.wallet_array_car);
        }
        if(Plug_Tool.getAccountType(zkwl_type).equals(Plug_Tool.CONSIGNORTYPE)){
            plug_view_me_adapter.setArrayData(Plug_Datas.wallet_array_goods);
        }
        // A refresh is needed because the adapter was attached to the list before its data was
        // set.
        plug_view_me_adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Only the back area is handled here; other clicks are ignored.
        if(view.getId()==shy.zkwl.plug.R.id.base_left){
            finish();
        }
    }
}
