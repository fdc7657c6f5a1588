/*
 * Shows this year's statistics as two bar charts, one for goods counts and one for waybill counts.
 * A header selector switches between them. On creation it requests the current year's data once.
 * On code 0 it fills both charts on the UI thread with one bar per array element. A network or
 * parse failure shows a toast, and any other code leaves the charts empty.
 */
package shy.zkwl.plug;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.View_Head_Select_Button;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Statistics extends ActivityBase {
    /**
     * barChart1 shows goods counts and barChart2 waybill counts; the selector keeps exactly one of
     * them visible.
     */
    BarChart barChart1,barChart2;
    View_Head_Select_Button view_head_select_button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_statistics);
        findViewById(R.id.base_left).setOnClickListener(this);
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        //找到各个视图
        barChart1 = findViewById(R.id.barChart1);
        barChart2 = findViewById(R.id.barChart2);
        view_head_select_button = findViewById(R.id.view_head_select_button);
        // The callback matches the tapped label by its text, so the labels added here must equal
        // the strings tested in back().
        view_head_select_button.AddTextViews(new JSONArray(){{
            put("货源统计");put("运单统计");
        }}, new View_Head_Select_Button.OnBack() {
            @Override
            public void back(String text) {
                if (text.equals("货源统计")){
                    barChart1.setVisibility(View.VISIBLE);
                    barChart2.setVisibility(View.GONE);
                }
                if (text.equals("运单统计")){
                    barChart1.setVisibility(View.GONE);
                    barChart2.setVisibility(View.VISIBLE);
                }
            }
        });

        // Loaded only once, at creation; there is no refresh path.
        URL_consignor_consignorInfo_statistic();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.base_left) {

        } else if (id == R.id.base_right_message) {
        }
    }

    private void URL_consignor_consignorInfo_statistic() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The year comes from Util_Project.getDate with pattern yyyy, so only the current year
            // is requested.
            jsonObject.put("year", Util_Project.getDate("yyyy"));
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_consignor_consignorInfo_statistic, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showLoadError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(res);
                    int Code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context, Code);
                    // A non-zero code shows nothing, so the charts stay without data.
                    if (Code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // optJSONArray returns null for a missing list; setChar2 then
                                // styles the chart but sets no data.
                                JSONObject data = jsonObject.optJSONObject("data");
                                JSONArray goodsCountList = data.optJSONArray("goodsCountList");
                                JSONArray waybillCountList = data.optJSONArray("waybillCountList");
                                setChar2(goodsCountList,barChart1);
                                setChar2(waybillCountList,barChart2);
                            }
                        });
                    }
                } catch (JSONException e) {
                    showLoadError();
                }
            }
        });
    }

    private void showLoadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Plug_Activity_Statistics.this, "统计数据加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Styles a chart and fills it from an array of counts: element i becomes a bar at x = i with
     * height optInt(i). For example, [3,0,5] gives bars of 3, 0 and 5 at x 0, 1 and 2, and a
     * non-number element gives 0.
     */
    private void setChar2(JSONArray pJSONArray,BarChart barChart){
        Description description = new Description();
        description.setXOffset(50);
        description.setYOffset(10);
        // Empty text, so no description label is drawn in the chart corner.
        description.setText("");

        barChart.setDescription(description);
        barChart.setScaleEnabled(false);//缩放禁用
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//x轴在底部
        xAxis.setDrawGridLines(false);//不绘制网格线
        xAxis.setLabelCount(10);//设置x轴最多只显示10个
        // Custom formatter built with this chart, used for the x-axis labels.
        Plug_Activity_Statistics_X e = new Plug_Activity_Statistics_X(barChart);//自定义x轴坐标轴显示
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//x轴在底部
        xAxis.setDrawGridLines(false);//不绘制网格线
        // Granularity 1 keeps x labels on whole indexes, so each label lines up with one bar.
        xAxis.setGranularity(1);
        xAxis.setValueFormatter(e);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);//不显示右侧垂直轴

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);//不绘制垂直轴的线
        leftAxis.setDrawGridLines(false);// 不绘制网格线
        leftAxis.setLabelCount(10);
        // Starts the left axis at zero so bar heights compare from a common base.
        leftAxis.setAxisMinimum(0f);

        if (pJSONArray!=null){
            ArrayList<BarEntry> barEntries = new ArrayList<>();
            for (int i = 0; i <pJSONArray.length(); i++) {
                int optInt = pJSONArray.optInt(i);
                BarEntry barEntry = new BarEntry(i,optInt);
                barEntries.add(barEntry);
            }

            BarDataSet barDataSet = new BarDataSet(barEntries,"条形图");
            barDataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Shows bar values as whole numbers, e.g. 5.0 becomes 5.
                    return (int) value+"";
                }
            });
            BarData barData = new BarData(barDataSet);
            barChart.setData(barData);
            // Clears any highlighted bar before invalidate() redraws with the new data.
            barChart.highlightValues(null);
            barChart.invalidate();
        }
    }

}
