package com.meltenex.driver;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;

import org.junit.Test;

import server.ServerAccess;
import shy.zkwl.makecargo.ACT_Activity_Goods_Detail;
import shy.zkwl.makecargo.ACT_Activity_Main;

import static org.junit.Assert.assertTrue;

/** A1–A8: the actual carrier's goods, familiar vehicles, waybills and my page. */
public class CarrierJobsTest extends JobTestBase {

    ACT_Activity_Main carrierMain() {
        login(CARRIER, PASSWORD);
        return next(ACT_Activity_Main.class);
    }

    /** The main screen's page i, after tapping its tab. */
    static View tab(ACT_Activity_Main main, int i) {
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(i).performClick();
        return ((ViewGroup) main.findViewById(R.id.views)).getChildAt(i);
    }

    /** The list's row i, laid out (null while there is none). */
    static View row(ShyRecyclerListView list, int i) {
        RecyclerView rv = list.recyclerView;
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    static boolean rowShows(ShyRecyclerListView list, int i, String text) {
        View r = row(list, i);
        return r != null && texts(r).contains(text);
    }

    @Test
    public void browsesFixedAndRealTimeGoodsOfTheLogisticsCompanies() {
        ServerAccess.publish(server, "1001", "goodsName", "钢材", "loadingArea", "山东省淄博市张店区", "unloadingArea", "山东省济南市历下区",
                "weight", "30", "loadingTime", "08:00", "freight", "3000");
        ServerAccess.publish(server, "1001", "goodsName", "煤炭", "loadingArea", "山东省淄博市临淄区", "unloadingArea", "河北省石家庄市",
                "weight", "20", "freight", "2000");
        View goods = tab(carrierMain(), 0);
        ShyRecyclerListView list = goods.findViewById(R.id.shyRecyclerListView);
        waitFor("fixed goods", () -> rowShows(list, 0, "钢材") && row(list, 1) == null);
        goods.findViewById(R.id.regular).performClick();
        waitFor("real-time goods", () -> rowShows(list, 0, "煤炭") && row(list, 1) == null);
        row(list, 0).performClick();
        ACT_Activity_Goods_Detail d = next(ACT_Activity_Goods_Detail.class);
        waitFor("goods detail", () -> texts(d.findViewById(R.id.createUser)).contains("张货主")
                && texts(d.findViewById(R.id.loadingArea)).contains("河北省石家庄市"));
    }
}
