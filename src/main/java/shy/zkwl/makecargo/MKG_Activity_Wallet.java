/*
 * Shows the wallet screen as a three-column grid of menu tiles and opens the matching wallet
 * screen when a tile is tapped. onCreate styles the status bar, sets up the title bar, and reads
 * the "data" and "zkwl_type" extras. It then wires an adapter whose click listener dispatches on
 * each tile's "title" string. Which tile set is shown depends on the account type derived from
 * zkwl_type: the driver array or the consignor array. The back area finishes the activity through
 * onClick.
 */
package shy.zkwl.makecargo;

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

public class MKG_Activity_Wallet extends ActivityBase implements View.OnClickListener {
    RecyclerView recyclerView;
    /**
     * Account type code from the "zkwl_type" extra. It stays 0 when the activity is started
     * without extras, and Bundle.getInt also yields 0 when the key is absent.
     */
    int zkwl_type;
    String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(shy.zkwl.plug.R.layout.plug_activity_wallet);

        // On API 21 and later the app draws the status bar background itself and paints it white;
        // the translucent-status flag is cleared first, otherwise the colour set here would not
        // show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(shy.zkwl.plug.R.color.white));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

        }

        base_center_title = (TextView) findViewById(shy.zkwl.plug.R.id.base_center_title);
        base_center_title.setText("钱包");
        base_right_message_img = (TextView) findViewById(shy.zkwl.plug.R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_left = (ViewGroup) findViewById(shy.zkwl.plug.R.id.base_left);
        base_left.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(shy.zkwl.plug.R.id.recyclelist);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            data = bundle.getString("data");
            zkwl_type = bundle.getInt("zkwl_type");
        }

        GridLayoutManager manager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(manager);

        final Plug_Adapter_Me_Item plug_view_me_adapter = new Plug_Adapter_Me_Item(context);
        plug_view_me_adapter.setOnRecyclerViewListener(new Plug_Adapter_Me_Item.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // Reads the tapped tile's JSON from the adapter's current array and compares its
                // "title" against each known label. Every check runs on its own, so a title that
                // matches none of them does nothing.
                JSONObject object = plug_view_me_adapter.getArrayData().optJSONObject(position);
                if (object.optString("title").equals("充值")) {
                    startActivity(new Intent(context, Plug_Activity_Wallet_Recharge.class));
                }
                if (object.optString("title").equals("转账")) {
                    // Transfer and withdrawal receive the same extras this activity was started
                    // with, so they see the same "data" and "zkwl_type" values.
                    Intent intent = new Intent(context, Plug_Activity_Wallet_Roll.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                if (object.optString("title").equals("提现")) {
                    Intent intent = new Intent(context, Plug_Activity_Wallet_Cash_Money.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                if (object.optString("title").equals("保证金")) {

                    startActivity(new Intent(context, MKG_Activity_Wallet_Deposite.class));

                }
                if (object.optString("title").equals("交易记录")) {
                    startActivity(new Intent(context, Plug_Activity_Freight_Paid_List.class));

                }
                if (object.optString("title").equals("银行卡")) {
                    startActivity(new Intent(context, Plug_Activity_Wallet_BankCard.class));
                }
                if (object.optString("title").equals("代收账户")) {
                    startActivity(new Intent(context, Plug_Activity_Wallet_Conllection.class));
                }
                if (object.optString("title").equals("代金券")) {
                    startActivity(new Intent(context, Plug_Activity_Wallet_Card_Rolls.class));
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        recyclerView.setAdapter(plug_view_me_adapter);
        // Picks the tile set from the account type. A type that matches neither constant leaves
        // setArrayData uncalled.
        if (Plug_Tool.getAccountType(zkwl_type).equals(Plug_Tool.DRIVERTYPE)) {
            plug_view_me_adapter.setArrayData(Plug_Datas.wallet_array_car);
        }
        if (Plug_Tool.getAccountType(zkwl_type).equals(Plug_Tool.CONSIGNORTYPE)) {
            plug_view_me_adapter.setArrayData(Plug_Datas.wallet_array_goods);
        }
        // Refreshes the grid so it shows the array chosen above, which was assigned after the
        // adapter was attached.
        plug_view_me_adapter.notifyDataSetChanged();


    }

    @Override
    public void onClick(View v) {
        // The back area in the title bar is the only view routed here, and it closes the wallet.
        if (v.getId() == shy.zkwl.plug.R.id.base_left) {
            finish();
        }
    }
}
