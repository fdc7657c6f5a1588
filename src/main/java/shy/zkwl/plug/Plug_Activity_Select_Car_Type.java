/*
 * Builds a filter screen of up to six selection grids: goods type, package type, vehicle type,
 * vehicle length, handling type and vehicle use. Each grid is configured from intent extras,
 * filled from a dictionary fetched through Plug_Datas, and pre-selected from JSON passed in the
 * "data" extra. onCreate parses "data" into dataObject first, then calls the matching set* method
 * for each grid whose key is present. Each set* method installs a handler that keeps the grid's
 * selected-index array within its limit, then starts the dictionary request, whose callback reads
 * dataObject and fills the grid on the UI thread. Pressing the confirm text turns each grid's
 * selected indices back into item values, packs them into one JSONObject, passes it to
 * Plug_Activity_Select_Car_Type_Back and finishes.
 */
package shy.zkwl.plug;

import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.Util_Toast;
import com.meltenex.base.manage.util.View_Select_Grid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the grids; it is also its own click listener for the title bar's back area and
 * confirm text, and both clicks are routed through onClick.
 */
public class Plug_Activity_Select_Car_Type extends ActivityBase implements View.OnClickListener {

    /**
     * Raw "data" extra as received; Bundle.getString returns null when the extra is absent, so
     * this can end up null rather than empty.
     */
    String data = "";
    /**
     * Previously chosen values parsed from data, keyed the same way as the result built in onClick
     * (goodsType, packageType, vehicleType, vehicleLength, handlingType and "userCar"). It is null
     * when data is missing, empty or not valid JSON, and then every loader fills its grid with
     * nothing selected.
     */
    JSONObject dataObject = null;

    /**
     * 货物类型
     */
    public static String GoodsType = "goodsType";
    /**
     * 包装类型
     */
    public static String PackageType = "packageType";
    /**
     * 车辆类型
     */
    public static String VehicleType = "vehicleType";
    /**
     * 车长
     */
    public static String VehicleLength = "vehicleLength";
    /**
     * 装卸方式
     */
    public static String HandlingType = "handlingType";

    /**
     * 适用车型
     */
    public static String UserCar = "UserCar";

    /**
     * Builds the title bar, binds the six grids, then reads extras in a fixed order: data first,
     * then the title, then one block per grid, so dataObject is ready before any dictionary
     * callback can read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_select_car_type);
        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_right_message = (TextView) findViewById(R.id.base_right_message);
        // The right-hand text acts as the confirm button whose click produces the result in
        // onClick; the image next to it is hidden so only the text shows.
        base_right_message.setText("确定");
        base_right_message.setOnClickListener(this);
        base_right_message.setVisibility(View.VISIBLE);
        base_right_message_img = (TextView) findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        userCar = (View_Select_Grid) findViewById(R.id.userCar);
        userCar.setTitle("用车");

        goodsType = (View_Select_Grid) findViewById(R.id.goodsType);
        goodsType.setTitle("货物类型");
        packageType = (View_Select_Grid) findViewById(R.id.packageType);
        packageType.setTitle("包装类型");
        // The layout ids for vehicle type and vehicle length carry a 1 suffix, unlike the other
        // grid ids, so a layout change must keep those ids.
        vehicleType = (View_Select_Grid) findViewById(R.id.vehicleType1);
        vehicleType.setTitle("车型");
        vehicleLength = (View_Select_Grid) findViewById(R.id.vehicleLength1);
        vehicleLength.setTitle("车长");
        handlingType = (View_Select_Grid) findViewById(R.id.handlingType);
        handlingType.setTitle("装卸方式");

        // A missing extras bundle is replaced by an empty one, so every later getString returns
        // null: no grid gets configured and the title falls back to the default text.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }

        if (extras != null) {
            // A JSON error here is swallowed and leaves dataObject null, so the grids still load,
            // only without preselection.
            data = extras.getString("data");
            if (data != null) {
                if (!data.equals("")) {
                    try {
                        dataObject = new JSONObject(data);
                    } catch (JSONException e) {
                    }
                }
            }
            // Only the presence of the GoodsType string extra counts, whatever its value; when
            // present, confirming requires at least one goods type.
            if (extras.getString("GoodsType") != null) {
                isHaveGoodsType = true;
            } else {
                isHaveGoodsType = false;
            }
        }

        // Both a null and an empty title fall back to the same default text.
        String title = extras.getString("title");
        if (title != null) {
            if (!title.equals("")) {
                base_center_title.setText(title);
            } else {
                base_center_title.setText("选择条件");
            }
        } else {
            base_center_title.setText("选择条件");
        }


        // Each grid block follows one pattern: the string extra named after the grid switches the
        // grid on, "_max" gives the selection limit, "_other_array" gives extra items as JSON
        // array text, and "_isEditother" equal to 1 calls setOtherViewShow. Bundle.getInt returns
        // 0 for a missing key, so an absent "_max" means a limit of 0 and an absent "_isEditother"
        // skips setOtherViewShow.
        if (extras.getString("GoodsType") != null) {
            // With max 0 the handler still accepts one first tap on a non-zero item, because an
            // empty selection is filled before the limit is checked. A later tap on a different
            // item then takes the branch for an oversized selection and only shows the limit
            // toast.
            int max = extras.getInt("GoodsType_max");
            String other_array = extras.getString("GoodsType_other_array");
            JSONArray jsa = null;
            if (other_array != null) {
                if (!other_array.equals("")) {
                    // Malformed JSON is only logged and leaves jsa null; empty or missing text
                    // becomes an empty array, so the set* method receives either null or an array.
                    try {
                        jsa = new JSONArray(other_array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    jsa = new JSONArray();
                }
            } else {
                jsa = new JSONArray();
            }
            setGoodsType(max, jsa, extras.getInt("GoodsType_isEditother"));
        }
        // Package items are plain strings, unlike goods items, which the goods loader parses as
        // JSON objects and displays through their "name" field.
        if (extras.getString("PackageType") != null) {
            int max = extras.getInt("PackageType_max");
            String other_array = extras.getString("PackageType_other_array");
            JSONArray jsa = null;
            if (other_array != null) {
                if (!other_array.equals("")) {
                    try {
                        jsa = new JSONArray(other_array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    jsa = new JSONArray();
                }
            } else {
                jsa = new JSONArray();
            }
            setPackageType(max, jsa, extras.getInt("PackageType_isEditother"));
        }
        // Vehicle type is read under the "VehicleType" extra key, while the result and the
        // dictionary use the lowercase-first vehicleType key held in the static field.
        if (extras.getString("VehicleType") != null) {
            int max = extras.getInt("VehicleType_max");
            String other_array = extras.getString("VehicleType_other_array");
            JSONArray jsa = null;
            if (other_array != null) {
                if (!other_array.equals("")) {
                    try {
                        jsa = new JSONArray(other_array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    jsa = new JSONArray();
                }
            } else {
                jsa = new JSONArray();
            }
            setVehicleType(max, jsa, extras.getInt("VehicleType_isEditother"));
        }
        // The extras read for vehicle length are the same as for the other grids; only its setup
        // in setVehicleLength passes a number input type and a unit to setOtherViewShow.
        if (extras.getString("VehicleLength") != null) {
            int max = extras.getInt("VehicleLength_max");
            String other_array = extras.getString("VehicleLength_other_array");
            JSONArray jsa = null;
            if (other_array != null) {
                if (!other_array.equals("")) {
                    try {
                        jsa = new JSONArray(other_array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    jsa = new JSONArray();
                }
            } else {
                jsa = new JSONArray();
            }
            setVehicleLength(max, jsa, extras.getInt("VehicleLength_isEditother"));
        }

        // The handling type block mirrors the ones above; its max and other_array are captured by
        // the handler and loader that setHandlingType creates.
        if (extras.getString("HandlingType") != null) {
            int max = extras.getInt("HandlingType_max");
            String other_array = extras.getString("HandlingType_other_array");
            JSONArray jsa = null;
            if (other_array != null) {
                if (!other_array.equals("")) {
                    try {
                        jsa = new JSONArray(other_array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    jsa = new JSONArray();
                }
            } else {
                jsa = new JSONArray();
            }
            setHandlingType(max, jsa, extras.getInt("HandlingType_isEditother"));
        }
        // The vehicle-use grid reads its extras under the UserCar constant, "UserCar", while its
        // result key and dictionary key are the literal "userCar".
        if (extras.getString(UserCar) != null) {
            int max = extras.getInt(UserCar + "_max");
            String other_array = extras.getString(UserCar + "_other_array");
            JSONArray jsa = null;
            if (other_array != null) {
                if (!other_array.equals("")) {
                    try {
                        jsa = new JSONArray(other_array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    jsa = new JSONArray();
                }
            } else {
                jsa = new JSONArray();
            }
            setUserCar(max, jsa, extras.getInt(UserCar + "_isEditother"));
        }
    }

    /**
     * Only the confirm text is handled here; any other click, such as the back area, gets only
     * what ActivityBase.onClick does with it.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.base_right_message) {
            try {
                JSONObject jso = new JSONObject();

                // For each grid the selected positions are mapped back to items: output entry k is
                // the item at selected index k. Example: items [a,b,c] and selection [2,0] give
                // ["c","a"], in selection order, not list order. optString returns "" for an index
                // outside the items.
                JSONArray userCar_b = userCar.getArrayData();
                JSONArray userCar_b_select = userCar.getArrayDataSelect();
                JSONArray userCar_b_value = new JSONArray();
                for (int ii = 0; ii < userCar_b_select.length(); ii++) {
                    userCar_b_value.put(userCar_b.optString(userCar_b_select.optInt(ii)));
                }
                jso.put("userCar", userCar_b_value);

                // Goods items are JSON objects, and optString turns each into its JSON text, so
                // the goodsType output holds object strings; the goods loader parses exactly that
                // form back when the result is passed in again as data.
                JSONArray goodsTypes = goodsType.getArrayData();
                JSONArray goodsTypesSelect = goodsType.getArrayDataSelect();
                JSONArray goodsTypesValue = new JSONArray();
                for (int ii = 0; ii < goodsTypesSelect.length(); ii++) {
                    goodsTypesValue.put(goodsTypes.optString(goodsTypesSelect.optInt(ii)));
                }
                jso.put(GoodsType, goodsTypesValue);

                JSONArray packageTypes = packageType.getArrayData();
                JSONArray packageTypesSelect = packageType.getArrayDataSelect();
                JSONArray packageTypesValue = new JSONArray();
                for (int ii = 0; ii < packageTypesSelect.length(); ii++) {
                    packageTypesValue.put(packageTypes.optString(packageTypesSelect.optInt(ii)));
                }
                jso.put(PackageType, packageTypesValue);

                JSONArray vehicleTypes = vehicleType.getArrayData();
                JSONArray vehicleTypesSelect = vehicleType.getArrayDataSelect();
                JSONArray vehicleTypesValue = new JSONArray();
                for (int ii = 0; ii < vehicleTypesSelect.length(); ii++) {
                    vehicleTypesValue.put(vehicleTypes.optString(vehicleTypesSelect.optInt(ii)));
                }
                jso.put(VehicleType, vehicleTypesValue);

                JSONArray vehicleLengths = vehicleLength.getArrayData();
                JSONArray vehicleLengthsSelect = vehicleLength.getArrayDataSelect();
                JSONArray vehicleLengthsValue = new JSONArray();
                for (int ii = 0; ii < vehicleLengthsSelect.length(); ii++) {
                    vehicleLengthsValue.put(vehicleLengths.optString(vehicleLengthsSelect.optInt(ii)));
                }
                jso.put(VehicleLength, vehicleLengthsValue);

                JSONArray handlingTypes = handlingType.getArrayData();
                JSONArray handlingTypesSelect = handlingType.getArrayDataSelect();
                JSONArray handlingTypesValue = new JSONArray();
                for (int ii = 0; ii < handlingTypesSelect.length(); ii++) {
                    handlingTypesValue.put(handlingTypes.optString(handlingTypesSelect.optInt(ii)));
                }
                jso.put(HandlingType, handlingTypesValue);
                // The mandatory goods check runs after the whole result is built but before the
                // callback, so a failed check returns with the screen still open and nothing
                // delivered.
                if (isHaveGoodsType) {
                    if (goodsTypesValue.length() == 0) {
                        Util_Toast.show("请选择货物类型");
                        return;
                    }
                }
                // The result goes to the callback held by the Plug_Activity_Select_Car_Type_Back
                // singleton, then the activity closes. A JSONException while building skips both,
                // and the screen stays open.
                Plug_Activity_Select_Car_Type_Back.getInstance().getOnBackData().back(jso);
                finish();
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Set in onCreate from the GoodsType extra; when true, confirm refuses an empty goods
     * selection and shows a toast instead.
     */
    private Boolean isHaveGoodsType = false;

    /**
     * 货物类型
     */
    View_Select_Grid goodsType;

    /**
     * 包装类型
     */
    View_Select_Grid packageType;
    /**
     * 装卸方式
     */
    View_Select_Grid handlingType;
    /**
     * 车型
     */
    View_Select_Grid vehicleType;
    /**
     * 车长
     */
    View_Select_Grid vehicleLength;
    /**
     * 用车类型
     */
    View_Select_Grid userCar;

    /**
     * 货物类型
     *
     * @param max              最多选择
     * @param other_array      可修改的数据，array
     * @param is_other_editext 是否可编辑，1可编辑
     */
    public void setGoodsType(final int max, final JSONArray other_array, int is_other_editext) {
        // Makes the grid visible, calls setOtherViewShow when the flag is exactly 1, installs the
        // selection handler and only then starts the dictionary request. The grid has no items
        // until that request answers.
        goodsType.setVisibility(View.VISIBLE);
        if (is_other_editext == 1) {
            goodsType.setOtherViewShow();
        }

        // The handler holds the selection rules. back receives the index the grid reports, and
        // sureClick receives text from the grid's entry. Both end by passing the full item array
        // and the new selection to setData, always with "name" as the display field for goods.
        goodsType.setOnBack(new View_Select_Grid.OnBack() {

            @Override
            public void back(int index) {
                // A limit of 1 makes the grid single-choice: the selection is replaced by the
                // tapped index, built by an anonymous JSONArray whose initializer puts it. Tapping
                // the chosen item again keeps it chosen.
                if (max == 1) {
                    goodsType.setData(goodsType.getArrayData(), new JSONArray() {
                        {
                            put(index);
                        }
                    }, "name");
                } else {
                    // Index 0 is exclusive: it is selected alone, and tapping it while it heads
                    // the selection clears everything. Examples: [] gives [0]; [3,5] gives [0];
                    // [0] gives [].
                    JSONArray newSelect = goodsType.getArrayDataSelect();
                    if (index == 0) {
                        if (newSelect.length() == 0) {
                            newSelect.put(index);
                        } else if (newSelect.optInt(0) != 0) {
                            newSelect = new JSONArray();
                            newSelect.put(index);
                        } else {
                            newSelect = new JSONArray();
                        }
                    } else {
                        // For any other index an empty selection always takes the tap, even before
                        // the limit is checked. A selection headed by 0 is dropped first, so [0]
                        // plus a tap on 4 gives [4].
                        if (newSelect.length() == 0) {
                            newSelect.put(index);
                        } else if (newSelect.length() <= max) {
                            if (newSelect.optInt(0) == 0) {
                                newSelect = new JSONArray();
                            }

                            // Tapping a selected index removes it; an unselected one is added only
                            // below the limit. With max 3 and [2,5]: tap 5 gives [2]; tap 7 gives
                            // [2,7]; tap 4 gives [2,7,4]; tap 6 leaves it unchanged and shows the
                            // toast.
                            boolean is_have = false;
                            for (int i = 0; i < newSelect.length(); i++) {
                                int ii = newSelect.optInt(i);
                                if (ii == index) {
                                    is_have = true;
                                    newSelect.remove(i);
                                    break;
                                }
                            }
                            if (!is_have && newSelect.length() < max) {
                                newSelect.put(index);
                            } else if (!is_have && newSelect.length() == max) {
                                Util_Toast.show("筛选条件最多选择" + max + "个");
                            }
                        } else {
                            // Reached only when the selection already holds more than max entries,
                            // for example after preselection, which does not cap the count; every
                            // such tap only shows the toast.
                            Util_Toast.show("筛选条件最多选择" + max + "个");
                        }
                    }
                    goodsType.setData(goodsType.getArrayData(), newSelect, "name");
                }
            }

            @Override
            public void sureClick(String text) {
                // Text from the entry is first looked up among the existing items by exact string
                // comparison. Goods items are JSON object text, so a plain name matches only an
                // identical string.
                JSONArray newJSA = goodsType.getArrayData();
                JSONArray newJSA_Select = goodsType.getArrayDataSelect();
                int other_array_index = -1;
                for (int i = 0; i < newJSA.length(); i++) {
                    String ss = newJSA.optString(i);
                    if (ss.equals(text)) {
                        other_array_index = i;
                        break;
                    }
                }
                // A match selects that existing item when it is not already selected and there is
                // room; otherwise the limit toast is shown, also when the item was already
                // selected.
                if (other_array_index != -1) {
                    boolean alreadySelected = false;
                    for (int i = 0; i < newJSA_Select.length(); i++) {
                        if (newJSA_Select.optInt(i) == other_array_index) {
                            alreadySelected = true;
                            break;
                        }
                    }
                    if (!alreadySelected&&newJSA_Select.length() < max) {
                        newJSA_Select.put(other_array_index);
                    }else{
                        Util_Toast.show("筛选条件最多选择" + max + "个");
                    }
                } else {
                    // Text that matches no item is appended as a new item and selected at its new
                    // last position. other_array_index is -1 on this path, so the inner loop only
                    // removes a -1 entry, if one is present.
                    if (newJSA_Select.length() < max) {
                        newJSA.put(text);
                        for (int i = 0; i < newJSA_Select.length(); i++) {
                            if (newJSA_Select.optInt(i) == other_array_index) {
                                newJSA_Select.remove(i);
                                break;
                            }
                        }
                        newJSA_Select.put(newJSA.length() - 1);
                    } else if (newJSA_Select.length() >= max) {
                        newJSA_Select.remove(0);
                        newJSA.put(text);
                        newJSA_Select.put(newJSA.length() - 1);
                    }
                }

                goodsType.setData(newJSA, newJSA_Select, "name");
            }
        });
        // Every grid issues its own call to the same dictionary request and reads a different key
        // from the answer, so the goods grid fills independently of the others.
        Plug_Datas.getURL_consignor_basicDictgoodsDict(new Plug_Datas.OnBack() {
            @Override
            public void back(final String data) {
                // setData changes views, which Android only allows on the UI thread, so the answer
                // is parsed inside runOnUiThread whatever thread delivers it.
                Plug_Activity_Select_Car_Type.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject jso = new JSONObject(data);
                            JSONArray total_array = jso.optJSONArray(GoodsType);

                            // the first entry must be a JSON object, otherwise the list is hidden
                            JSONObject firstEntry = new JSONObject(total_array.optString(0));

                            // Preselection matches by the "name" field: each list item is compared
                            // with every previous goods item, and a match records the list
                            // position.
                            if (dataObject != null) {
                                JSONArray private_data_array = dataObject.optJSONArray(GoodsType);
                                if (private_data_array != null) {
                                    JSONArray select_array = new JSONArray();
                                    //被选中的Data的位置
                                    for (int i = 0; i < total_array.length(); i++) {
                                        // Both sides are parsed as objects; a previous item that
                                        // is not JSON object text throws, and the catch below
                                        // hides the grid.
                                        JSONObject listEntry = new JSONObject(total_array.optString(i));
                                        for (int ii = 0; ii < private_data_array.length(); ii++) {
                                            JSONObject previousEntry = new JSONObject(private_data_array.optString(ii));
                                            if (previousEntry.optString("name").equals(listEntry.optString("name"))) {
                                                select_array.put(i);
                                                // JSONArray.remove exists only from API 19 (KITKAT).
                                                // Where it runs, a matched previous item is
                                                // consumed, so it cannot select a second list entry
                                                // with the same name.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                                                    private_data_array.remove(ii);
                                                break;
                                            }
                                        }
                                    }
                                    private_data_array.length();
                                    goodsType.setData(total_array, select_array, "name");
                                } else {
                                    // Without previous goods values the grid loads with nothing
                                    // selected.
                                    goodsType.setData(total_array, "name");
                                }
                            } else {
                                goodsType.setData(total_array, "name");
                            }
                        } catch (JSONException e) {
                            // Any JSON failure while loading hides the whole goods grid; the
                            // loaders of the other grids catch the error and do nothing.
                            goodsType.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * 包装类型
     *
     * @param max              最多选择
     * @param other_array      可修改的数据，array
     * @param is_other_editext 是否可编辑，1可编辑
     */
    public void setPackageType(final int max, final JSONArray other_array, int is_other_editext) {
        // Same sequence as setGoodsType, but for plain string items: show the grid, optionally
        // call setOtherViewShow, install the handler, then start the load, which also merges
        // other_array.
        packageType.setVisibility(View.VISIBLE);
        if (is_other_editext == 1) {
            packageType.setOtherViewShow();
        }

        packageType.setOnBack(new View_Select_Grid.OnBack() {

            @Override
            public void back(int index) {
                // Single choice when max is 1: the tap always becomes the only selection, and
                // setData here takes no display field.
                if (max == 1) {
                    packageType.setData(packageType.getArrayData(), new JSONArray() {
                        {
                            put(index);
                        }
                    });
                } else {
                    // The array from getArrayDataSelect is edited in place on most paths and
                    // replaced by a fresh array where index 0 rules apply; either way setData
                    // receives the final one.
                    JSONArray newSelect = packageType.getArrayDataSelect();
                    if (index == 0) {
                        if (newSelect.length() == 0) {
                            newSelect.put(index);
                        } else if (newSelect.optInt(0) != 0) {
                            newSelect = new JSONArray();
                            newSelect.put(index);
                        } else {
                            newSelect = new JSONArray();
                        }
                    } else {
                        // Example with max 2 and [1]: tap 3 gives [1,3]; tap 4 shows the toast
                        // because the length equals max; tap 1 gives [3].
                        if (newSelect.length() == 0) {
                            newSelect.put(index);
                        } else if (newSelect.length() <= max) {
                            if (newSelect.optInt(0) == 0) {
                                newSelect = new JSONArray();
                            }

                            boolean is_have = false;
                            for (int i = 0; i < newSelect.length(); i++) {
                                int ii = newSelect.optInt(i);
                                if (ii == index) {
                                    is_have = true;
                                    newSelect.remove(i);
                                    break;
                                }
                            }
                            if (!is_have && newSelect.length() < max) {
                                newSelect.put(index);
                            } else if (!is_have && newSelect.length() == max) {
                                Util_Toast.show("筛选条件最多选择" + max + "个");
                            }
                        } else {
                            Util_Toast.show("筛选条件最多选择" + max + "个");
                        }
                    }
                    packageType.setData(packageType.getArrayData(), newSelect);
                }
            }

            @Override
            public void sureClick(String text) {
                // Same lookup as the goods grid, but package items are plain strings, so text
                // equal to an existing item reuses that item instead of adding a copy.
                JSONArray newJSA = packageType.getArrayData();
                JSONArray newJSA_Select = packageType.getArrayDataSelect();
                int other_array_index = -1;
                for (int i = 0; i < newJSA.length(); i++) {
                    String ss = newJSA.optString(i);
                    if (ss.equals(text)) {
                        other_array_index = i;
                        break;
                    }
                }
                if (other_array_index != -1) {
                    boolean alreadySelected = false;
                    for (int i = 0; i < newJSA_Select.length(); i++) {
                        if (newJSA_Select.optInt(i) == other_array_index) {
                            alreadySelected = true;
                            break;
                        }
                    }
                    if (!alreadySelected&&newJSA_Select.length() < max) {
                        newJSA_Select.put(other_array_index);
                    }else{
                        Util_Toast.show("筛选条件最多选择" + max + "个");
                    }
                } else {
                    // Example with max 3, items [a,b], selection [1], text c: c is appended as
                    // index 2 and the selection becomes [1,2].
                    if (newJSA_Select.length() < max) {
                        newJSA.put(text);
                        for (int i = 0; i < newJSA_Select.length(); i++) {
                            if (newJSA_Select.optInt(i) == other_array_index) {
                                newJSA_Select.remove(i);
                                break;
                            }
                        }
                        newJSA_Select.put(newJSA.length() - 1);
                    } else if (newJSA_Select.length() >= max) {
                        newJSA_Select.remove(0);
                        newJSA.put(text);
                        newJSA_Select.put(newJSA.length() - 1);
                    }
                }

                packageType.setData(newJSA, newJSA_Select);
            }
        });
        // Package items are read from the packageType key of the dictionary answer.
        Plug_Datas.getURL_consignor_basicDictgoodsDict(new Plug_Datas.OnBack() {
            @Override
            public void back(final String data) {
                Plug_Activity_Select_Car_Type.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject jso = new JSONObject(data);
                            JSONArray total_array = jso.optJSONArray(PackageType);
                            // Caller-supplied extra items are merged one at a time: each is handed
                            // to Plug_Tool.InsertIndex with its own position i, and the returned
                            // array replaces total_array.
                            if (other_array != null) {
                                if (other_array.length() > 0) {
                                    for (int i = 0; i < other_array.length(); i++) {
                                        total_array = Plug_Tool.InsertIndex(total_array, i, other_array.optString(i));
                                    }
                                }
                            }

                            // Previous values select list items by equal, non-empty text; each
                            // matched value is removed so it cannot match a second time.
                            if (dataObject != null) {
                                JSONArray private_data_array = dataObject.optJSONArray(PackageType);
                                if (private_data_array != null) {
                                    JSONArray select_array = new JSONArray();
                                    // Example: list [A,B,C], previous [C,X]: C matches at position
                                    // 2, leaving [X], and the loop ends with selection [2].
                                    for (int i = 0; i < total_array.length(); i++) {
                                        for (int ii = 0; ii < private_data_array.length(); ii++) {
                                            String s = private_data_array.optString(ii);
                                            if (total_array.optString(i).equals(s)) {
                                                if (!s.equals("")) {
                                                    select_array.put(i);
                                                    private_data_array.remove(ii);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Values with no list match are appended and selected, so they
                                    // survive a round trip. Continuing the example, X goes to
                                    // position 3 and the selection becomes [2,3]. The limit is not
                                    // applied here.
                                    if (private_data_array.length() > 0) {
                                        for (int i = 0; i < private_data_array.length(); i++) {
                                            total_array.put(private_data_array.optString(i));
                                            select_array.put(total_array.length() - 1);
                                        }
                                    }
                                    packageType.setData(total_array, select_array);
                                } else {
                                    // Without previous values for this key, the grid loads with
                                    // nothing selected.
                                    packageType.setData(total_array);
                                }
                            } else {
                                packageType.setData(total_array);
                            }
                        } catch (JSONException e) {
                        }
                    }
                });

            }
        });
    }

    /**
     * 车辆类型
     *
     * @param max              最多选择
     * @param other_array      可修改的数据，array
     * @param is_other_editext 是否可编辑，1可编辑
     */
    public void setVehicleType(final int max, final JSONArray other_array, int is_other_editext) {
        // Vehicle type grid, built like the package grid; its loader reads the vehicleType key.
        vehicleType.setVisibility(View.VISIBLE);
        if (is_other_editext == 1) {
            vehicleType.setOtherViewShow();
        }

        vehicleType.setOnBack(new View_Select_Grid.OnBack() {

            @Override
            public void back(int index) {
                // With max 1 the selection is rebuilt as a one-entry array holding just the tapped
                // index, discarding any earlier entries.
                if (max == 1) {
                    vehicleType.setData(vehicleType.getArrayData(), new JSONArray() {
                        {
                            put(index);
                        }
                    });
                } else {
                    JSONArray newSelect = vehicleType.getArrayDataSelect();
                    // Index 0 toggles against the rest: [0] tap 0 gives []; [] tap 0 gives [0];
                    // [1,2] tap 0 gives [0].
                    if (index == 0) {
                        if (newSelect.length() == 0) {
                            newSelect.put(index);
                        } else if (newSelect.optInt(0) != 0) {
                            newSelect = new JSONArray();
                            newSelect.put(index);
                        } else {
                            newSelect = new JSONArray();
                        }
                    } else {
                        if (newSelect.length() == 0) {
                            newSelect.put(index);
                        } else if (newSelect.length() <= max) {
                            // A leading 0 means the exclusive item is chosen, so it is discarded
                            // before the tapped index is toggled in, and [0] tap 6 gives [6].
                            if (newSelect.optInt(0) == 0) {
                                newSelect = new JSONArray();
                            }

                            boolean is_have = false;
                            for (int i = 0; i < newSelect.length(); i++) {
                                int ii = newSelect.optInt(i);
                                if (ii == index) {
                                    is_have = true;
                                    newSelect.remove(i);
                                    break;
                                }
                            }
                            // The add-or-toast decision uses the length after any removal, so
                            // deselecting never shows the limit toast.
                            if (!is_have && newSelect.length() < max) {
                                newSelect.put(index);
                            } else if (!is_have && newSelect.length() == max) {
                                Util_Toast.show("筛选条件最多选择" + max + "个");
                            }
                        } else {
                            Util_Toast.show("筛选条件最多选择" + max + "个");
                        }
                    }
                    vehicleType.setData(vehicleType.getArrayData(), newSelect);
                }
            }

            @Override
            public void sureClick(String text) {
                // Text that already exists as an item is reused by its index; new text becomes a
                // new item at the end.
                JSONArray newJSA = vehicleType.getArrayData();
                JSONArray newJSA_Select = vehicleType.getArrayDataSelect();
                int other_array_index = -1;
                for (int i = 0; i < newJSA.length(); i++) {
                    String ss = newJSA.optString(i);
                    if (ss.equals(text)) {
                        other_array_index = i;
                        break;
                    }
                }
                if (other_array_index != -1) {
                    boolean alreadySelected = false;
                    for (int i = 0; i < newJSA_Select.length(); i++) {
                        if (newJSA_Select.optInt(i) == other_array_index) {
                            alreadySelected = true;
                            break;
                        }
                    }
                    if (!alreadySelected&&newJSA_Select.length() < max) {
                        newJSA_Select.put(other_array_index);
                    }else{
                        Util_Toast.show("筛选条件最多选择" + max + "个");
                    }
                } else {
                    if (newJSA_Select.length() < max) {
                        newJSA.put(text);
                        for (int i = 0; i < newJSA_Select.length(); i++) {
                            if (newJSA_Select.optInt(i) == other_array_index) {
                                newJSA_Select.remove(i);
                                break;
                            }
                        }
                        newJSA_Select.put(newJSA.length() - 1);
                    } else if (newJSA_Select.length() >= max) {
                        newJSA_Select.remove(0);
                        newJSA.put(text);
                        newJSA_Select.put(newJSA.length() - 1);
                    }
                }

                vehicleType.setData(newJSA, newJSA_Select);
            }
        });
        Plug_Datas.getURL_consignor_basicDictgoodsDict(new Plug_Datas.OnBack() {
            @Override
            public void back(final String data) {
                Plug_Activity_Select_Car_Type.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject jso = new JSONObject(data);
                            // Vehicle types come from the vehicleType key of the shared dictionary
                            // answer.
                            JSONArray total_array = jso.optJSONArray(VehicleType);
                            // other_array is the list parsed in onCreate from
                            // VehicleType_other_array, or null when that text was malformed.
                            if (other_array != null) {
                                if (other_array.length() > 0) {
                                    for (int i = 0; i < other_array.length(); i++) {
                                        total_array = Plug_Tool.InsertIndex(total_array, i, other_array.optString(i));
                                    }
                                }
                            }

                            // Preselection is the same as in the package grid: text match first,
                            // then leftover previous values appended and selected.
                            if (dataObject != null) {
                                JSONArray private_data_array = dataObject.optJSONArray(VehicleType);
                                if (private_data_array != null) {
                                    JSONArray select_array = new JSONArray();
                                    for (int i = 0; i < total_array.length(); i++) {
                                        for (int ii = 0; ii < private_data_array.length(); ii++) {
                                            String s = private_data_array.optString(ii);
                                            if (total_array.optString(i).equals(s)) {
                                                if (!s.equals("")) {
                                                    select_array.put(i);
                                                    private_data_array.remove(ii);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (private_data_array.length() > 0) {
                                        for (int i = 0; i < private_data_array.length(); i++) {
                                            total_array.put(private_data_array.optString(i));
                                            select_array.put(total_array.length() - 1);
                                        }
                                    }
                                    vehicleType.setData(total_array, select_array);
                                } else {
                                    vehicleType.setData(total_array);
                                }
                            } else {
                                vehicleType.setData(total_array);
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * 车长
     *
     * @param max              最多选择
     * @param other_array      可修改的数据，array
     * @param is_other_editext 是否可编辑，1可编辑
     */
    public void setVehicleLength(final int max, final JSONArray other_array, int is_other_editext) {
        // Vehicle length grid; among the string grids only its setOtherViewShow call differs.
        vehicleLength.setVisibility(View.VISIBLE);
        if (is_other_editext == 1) {
            // The vehicle length entry gets the decimal number input type and the "米" text. Typed
            // values still become plain string items like the others.
            vehicleLength.setOtherViewShow(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, "", "米");
        }

        vehicleLength.setOnBack(new View_Select_Grid.OnBack() {

            @Override
            public void back(int index) {
                // Single choice when max is 1, as in the other grids.
                if (max == 1) {
                    vehicleLength.setData(vehicleLength.getArrayData(), new JSONArray() {
                        {
                            put(index);
                        }
                    });
                } else {
                    // Example with max 4 and [0]: tap 2 gives [2], because the leading 0 is
                    // dropped first; tap 3 gives [2,3]; tap 0 gives [0].
                    JSONArray newSelect = vehicleLength.getArrayDataSelect();
                    if (index == 0) {
                        if (newSelect.length() == 0) {
                            newSelect.put(index);
                        } else if (newSelect.optInt(0) != 0) {
                            newSelect = new JSONArray();
                            newSelect.put(index);
                        } else {
                            newSelect = new JSONArray();
                        }
                    } else {
                        if (newSelect.length() == 0) {
                            newSelect.put(index);
                        } else if (newSelect.length() <= max) {
                            if (newSelect.optInt(0) == 0) {
                                newSelect = new JSONArray();
                            }

                            // A tapped index that is already present is removed and the loop stops
                            // at the first hit, so an index listed twice loses only one copy per
                            // tap.
                            boolean is_have = false;
                            for (int i = 0; i < newSelect.length(); i++) {
                                int ii = newSelect.optInt(i);
                                if (ii == index) {
                                    is_have = true;
                                    newSelect.remove(i);
                                    break;
                                }
                            }
                            if (!is_have && newSelect.length() < max) {
                                newSelect.put(index);
                            } else if (!is_have && newSelect.length() == max) {
                                Util_Toast.show("筛选条件最多选择" + max + "个");
                            }
                        } else {
                            Util_Toast.show("筛选条件最多选择" + max + "个");
                        }
                    }
                    vehicleLength.setData(vehicleLength.getArrayData(), newSelect);
                }
            }

            @Override
            public void sureClick(String text) {
                // Typed lengths are compared with existing items as strings, so "4.2" and "4.20"
                // count as different items and the second would be appended.
                JSONArray newJSA = vehicleLength.getArrayData();
                JSONArray newJSA_Select = vehicleLength.getArrayDataSelect();
                int other_array_index = -1;
                for (int i = 0; i < newJSA.length(); i++) {
                    String ss = newJSA.optString(i);
                    if (ss.equals(text)) {
                        other_array_index = i;
                        break;
                    }
                }
                if (other_array_index != -1) {
                    boolean alreadySelected = false;
                    for (int i = 0; i < newJSA_Select.length(); i++) {
                        if (newJSA_Select.optInt(i) == other_array_index) {
                            alreadySelected = true;
                            break;
                        }
                    }
                    if (!alreadySelected&&newJSA_Select.length() < max) {
                        newJSA_Select.put(other_array_index);
                    }else{
                        Util_Toast.show("筛选条件最多选择" + max + "个");
                    }
                } else {
                    if (newJSA_Select.length() < max) {
                        newJSA.put(text);
                        for (int i = 0; i < newJSA_Select.length(); i++) {
                            if (newJSA_Select.optInt(i) == other_array_index) {
                                newJSA_Select.remove(i);
                                break;
                            }
                        }
                        newJSA_Select.put(newJSA.length() - 1);
                    } else if (newJSA_Select.length() >= max) {
                        newJSA_Select.remove(0);
                        newJSA.put(text);
                        newJSA_Select.put(newJSA.length() - 1);
                    }
                }

                vehicleLength.setData(newJSA, newJSA_Select);
            }
        });
        Plug_Datas.getURL_consignor_basicDictgoodsDict(new Plug_Datas.OnBack() {
            @Override
            public void back(final String data) {
                Plug_Activity_Select_Car_Type.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject jso = new JSONObject(data);
                            // Lengths come from the vehicleLength key of the dictionary answer.
                            JSONArray total_array = jso.optJSONArray(VehicleLength);
                            if (other_array != null) {
                                if (other_array.length() > 0) {
                                    for (int i = 0; i < other_array.length(); i++) {
                                        total_array = Plug_Tool.InsertIndex(total_array, i, other_array.optString(i));
                                    }
                                }
                            }

                            // Previous lengths are matched as text against the merged list,
                            // including any entries inserted from other_array.
                            if (dataObject != null) {
                                JSONArray private_data_array = dataObject.optJSONArray(VehicleLength);
                                if (private_data_array != null) {
                                    JSONArray select_array = new JSONArray();
                                    for (int i = 0; i < total_array.length(); i++) {
                                        for (int ii = 0; ii < private_data_array.length(); ii++) {
                                            String s = private_data_array.optString(ii);
                                            if (total_array.optString(i).equals(s)) {
                                                if (!s.equals("")) {
                                                    select_array.put(i);
                                                    private_data_array.remove(ii);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Previous lengths not in the list are appended and selected,
                                    // so a value typed earlier reappears selected on the next
                                    // visit.
                                    if (private_data_array.length() > 0) {
                                        for (int i = 0; i < private_data_array.length(); i++) {
                                            total_array.put(private_data_array.optString(i));
                                            select_array.put(total_array.length() - 1);
                                        }
                                    }
                                    vehicleLength.setData(total_array, select_array);
                                } else {
                                    vehicleLength.setData(total_array);
                                }
                            } else {
                                vehicleLength.setData(total_array);
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * 装卸方式
     *
     * @param max              最多选择
     * @param other_array      可修改的数据，array
     * @param is_other_editext 是否可编辑，1可编辑
     */
    public void setHandlingType(final int max, final JSONArray other_array, int is_other_editext) {
        // Handling type grid, built like the package grid; its loader reads the handlingType key.
        handlingType.setVisibility(View.VISIBLE);
        if (is_other_editext == 1) {
            handlingType.setOtherViewShow();
        }

        handlingType.setOnBack(new View_Select_Grid.OnBack() {

            @Override
            public void back(int index) {
                // With max 1 there is no toggling: each tap replaces the selection.
                if (max == 1) {
                    handlingType.setData(handlingType.getArrayData(), new JSONArray() {
                        {
                            put(index);
                        }
                    });
                } else {
                    // Multi-choice rules: index 0 is exclusive, other indices toggle, and
                    // additions stop at max with a toast.
                    JSONArray newSelect = handlingType.getArrayDataSelect();
                    if (index == 0) {
                        if (newSelect.length() == 0) {
                            newSelect.put(index);
                        } else if (newSelect.optInt(0) != 0) {
                            newSelect = new JSONArray();
                            newSelect.put(index);
                        } else {
                            newSelect = new JSONArray();
                        }
                    } else {
                        if (newSelect.length() == 0) {
                            newSelect.put(index);
                        } else if (newSelect.length() <= max) {
                            if (newSelect.optInt(0) == 0) {
                                newSelect = new JSONArray();
                            }

                            boolean is_have = false;
                            for (int i = 0; i < newSelect.length(); i++) {
                                int ii = newSelect.optInt(i);
                                if (ii == index) {
                                    is_have = true;
                                    newSelect.remove(i);
                                    break;
                                }
                            }
                            // Example with max 2 and [1,2]: tap 2 gives [1]; tap 5 gives [1,5];
                            // tap 6 shows the toast.
                            if (!is_have && newSelect.length() < max) {
                                newSelect.put(index);
                            } else if (!is_have && newSelect.length() == max) {
                                Util_Toast.show("筛选条件最多选择" + max + "个");
                            }
                        } else {
                            Util_Toast.show("筛选条件最多选择" + max + "个");
                        }
                    }
                    handlingType.setData(handlingType.getArrayData(), newSelect);
                }
            }

            @Override
            public void sureClick(String text) {
                // Text from the entry goes through the same reuse-or-append logic as the other
                // grids.
                JSONArray newJSA = handlingType.getArrayData();
                JSONArray newJSA_Select = handlingType.getArrayDataSelect();
                int other_array_index = -1;
                for (int i = 0; i < newJSA.length(); i++) {
                    String ss = newJSA.optString(i);
                    if (ss.equals(text)) {
                        other_array_index = i;
                        break;
                    }
                }
                if (other_array_index != -1) {
                    boolean alreadySelected = false;
                    for (int i = 0; i < newJSA_Select.length(); i++) {
                        if (newJSA_Select.optInt(i) == other_array_index) {
                            alreadySelected = true;
                            break;
                        }
                    }
                    if (!alreadySelected&&newJSA_Select.length() < max) {
                        newJSA_Select.put(other_array_index);
                    }else{
                        Util_Toast.show("筛选条件最多选择" + max + "个");
                    }
                } else {
                    // Below the limit, new text is appended and selected without removing
                    // anything; with max 3, items [a], selection [0] and text b, the selection
                    // becomes [0,1].
                    if (newJSA_Select.length() < max) {
                        newJSA.put(text);
                        for (int i = 0; i < newJSA_Select.length(); i++) {
                            if (newJSA_Select.optInt(i) == other_array_index) {
                                newJSA_Select.remove(i);
                                break;
                            }
                        }
                        newJSA_Select.put(newJSA.length() - 1);
                    } else if (newJSA_Select.length() >= max) {
                        newJSA_Select.remove(0);
                        newJSA.put(text);
                        newJSA_Select.put(newJSA.length() - 1);
                    }
                }

                handlingType.setData(newJSA, newJSA_Select);
            }
        });
        Plug_Datas.getURL_consignor_basicDictgoodsDict(new Plug_Datas.OnBack() {
            @Override
            public void back(final String data) {
                Plug_Activity_Select_Car_Type.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject jso = new JSONObject(data);
                            // Handling types come from the handlingType key of the dictionary
                            // answer.
                            JSONArray total_array = jso.optJSONArray(HandlingType);
                            if (other_array != null) {
                                if (other_array.length() > 0) {
                                    for (int i = 0; i < other_array.length(); i++) {
                                        total_array = Plug_Tool.InsertIndex(total_array, i, other_array.optString(i));
                                    }
                                }
                            }

                            // Without dataObject, or without a handlingType array in it, the grid
                            // loads with nothing selected.
                            if (dataObject != null) {
                                JSONArray private_data_array = dataObject.optJSONArray(HandlingType);
                                if (private_data_array != null) {
                                    JSONArray select_array = new JSONArray();
                                    for (int i = 0; i < total_array.length(); i++) {
                                        for (int ii = 0; ii < private_data_array.length(); ii++) {
                                            String s = private_data_array.optString(ii);
                                            if (total_array.optString(i).equals(s)) {
                                                if (!s.equals("")) {
                                                    select_array.put(i);
                                                    private_data_array.remove(ii);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Leftover previous values are appended in their original
                                    // order, each followed by selecting its new last index.
                                    if (private_data_array.length() > 0) {
                                        for (int i = 0; i < private_data_array.length(); i++) {
                                            total_array.put(private_data_array.optString(i));
                                            select_array.put(total_array.length() - 1);
                                        }
                                    }
                                    handlingType.setData(total_array, select_array);
                                } else {
                                    handlingType.setData(total_array);
                                }
                            } else {
                                handlingType.setData(total_array);
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * 适用的车
     *
     * @param max              最多选择
     * @param other_array      可修改的数据，array
     * @param is_other_editext 是否可编辑，1可编辑
     */
    public void setUserCar(final int max, final JSONArray other_array, int is_other_editext) {
        // Vehicle-use grid; its dictionary key and previous-value key are the literal "userCar".
        userCar.setVisibility(View.VISIBLE);
        if (is_other_editext == 1) {
            userCar.setOtherViewShow();
        }

        userCar.setOnBack(new View_Select_Grid.OnBack() {

            @Override
            public void back(int index) {
                // max 1 makes the grid single-choice, with the tapped index as the whole
                // selection.
                if (max == 1) {
                    userCar.setData(userCar.getArrayData(), new JSONArray() {
                        {
                            put(index);
                        }
                    });
                } else {
                    // Index 0 is exclusive here too: it clears the other entries, and tapping it
                    // again clears the selection.
                    JSONArray newSelect = userCar.getArrayDataSelect();
                    if (index == 0) {
                        if (newSelect.length() == 0) {
                            newSelect.put(index);
                        } else if (newSelect.optInt(0) != 0) {
                            newSelect = new JSONArray();
                            newSelect.put(index);
                        } else {
                            newSelect = new JSONArray();
                        }
                    } else {
                        if (newSelect.length() == 0) {
                            newSelect.put(index);
                        } else if (newSelect.length() <= max) {
                            if (newSelect.optInt(0) == 0) {
                                newSelect = new JSONArray();
                            }

                            boolean is_have = false;
                            for (int i = 0; i < newSelect.length(); i++) {
                                int ii = newSelect.optInt(i);
                                if (ii == index) {
                                    is_have = true;
                                    newSelect.remove(i);
                                    break;
                                }
                            }
                            // The length checked here is the one after any removal; with max 1
                            // this method never gets here, because the branch above handles max 1.
                            if (!is_have && newSelect.length() < max) {
                                newSelect.put(index);
                            } else if (!is_have && newSelect.length() == max) {
                                Util_Toast.show("筛选条件最多选择" + max + "个");
                            }
                        } else {
                            Util_Toast.show("筛选条件最多选择" + max + "个");
                        }
                    }
                    userCar.setData(userCar.getArrayData(), newSelect);
                }
            }

            @Override
            public void sureClick(String text) {
                // Existing items are searched first, so entering a listed value reuses its index
                // instead of duplicating it.
                JSONArray newJSA = userCar.getArrayData();
                JSONArray newJSA_Select = userCar.getArrayDataSelect();
                int other_array_index = -1;
                for (int i = 0; i < newJSA.length(); i++) {
                    String ss = newJSA.optString(i);
                    if (ss.equals(text)) {
                        other_array_index = i;
                        break;
                    }
                }
                if (other_array_index != -1) {
                    boolean alreadySelected = false;
                    for (int i = 0; i < newJSA_Select.length(); i++) {
                        if (newJSA_Select.optInt(i) == other_array_index) {
                            alreadySelected = true;
                            break;
                        }
                    }
                    if (!alreadySelected&&newJSA_Select.length() < max) {
                        newJSA_Select.put(other_array_index);
                    }else{
                        Util_Toast.show("筛选条件最多选择" + max + "个");
                    }
                } else {
                    if (newJSA_Select.length() < max) {
                        newJSA.put(text);
                        for (int i = 0; i < newJSA_Select.length(); i++) {
                            if (newJSA_Select.optInt(i) == other_array_index) {
                                newJSA_Select.remove(i);
                                break;
                            }
                        }
                        // The new item's index is its position after the append, so with items
                        // [a,b] the text c is selected as 2.
                        newJSA_Select.put(newJSA.length() - 1);
                    } else if (newJSA_Select.length() >= max) {
                        newJSA_Select.remove(0);
                        newJSA.put(text);
                        newJSA_Select.put(newJSA.length() - 1);
                    }
                }

                userCar.setData(newJSA, newJSA_Select);
            }
        });
        // Starts the dictionary load for the vehicle-use grid before the second handler
        // installation below.
        Plug_Datas.getURL_consignor_basicDictgoodsDict(new Plug_Datas.OnBack() {
            @Override
            public void back(final String data) {
                Plug_Activity_Select_Car_Type.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject jso = new JSONObject(data);
                            // Reads "userCar" in lowercase, the same key onClick writes, so an
                            // earlier result passed back as data pre-selects this grid.
                            JSONArray total_array = jso.optJSONArray("userCar");
                            if (other_array != null) {
                                if (other_array.length() > 0) {
                                    for (int i = 0; i < other_array.length(); i++) {
                                        total_array = Plug_Tool.InsertIndex(total_array, i, other_array.optString(i));
                                    }
                                }
                            }

                            // Previous vehicle-use values come from the "userCar" array of
                            // dataObject and are matched by text.
                            if (dataObject != null) {
                                JSONArray private_data_array = dataObject.optJSONArray("userCar");
                                if (private_data_array != null) {
                                    JSONArray select_array = new JSONArray();
                                    for (int i = 0; i < total_array.length(); i++) {
                                        for (int ii = 0; ii < private_data_array.length(); ii++) {
                                            String s = private_data_array.optString(ii);
                                            if (total_array.optString(i).equals(s)) {
                                                if (!s.equals("")) {
                                                    select_array.put(i);
                                                    private_data_array.remove(ii);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Unmatched previous values are appended and selected, as in
                                    // the other string grids.
                                    if (private_data_array.length() > 0) {
                                        for (int i = 0; i < private_data_array.length(); i++) {
                                            total_array.put(private_data_array.optString(i));
                                            select_array.put(total_array.length() - 1);
                                        }
                                    }
                                    userCar.setData(total_array, select_array);
                                } else {
                                    userCar.setData(total_array);
                                }
                            } else {
                                userCar.setData(total_array);
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
            }
        });

        // Installs handler logic on userCar again, after the load has been started; this block
        // mirrors the earlier one rule for rule.
        userCar.setOnBack(new View_Select_Grid.OnBack() {

            @Override
            public void back(int index) {
                // Single choice when max is 1, as in the earlier handler.
                if (max == 1) {
                    userCar.setData(userCar.getArrayData(), new JSONArray() {
                        {
                            put(index);
                        }
                    });
                } else {
                    // Multi-choice rules mirror the earlier handler: index 0 is exclusive, other
                    // taps toggle, and the limit is enforced with a toast.
                    JSONArray newSelect = userCar.getArrayDataSelect();
                    if (index == 0) {
                        if (newSelect.length() == 0) {
                            newSelect.put(index);
                        } else if (newSelect.optInt(0) != 0) {
                            newSelect = new JSONArray();
                            newSelect.put(index);
                        } else {
                            newSelect = new JSONArray();
                        }
                    } else {
                        if (newSelect.length() == 0) {
                            newSelect.put(index);
                        } else if (newSelect.length() <= max) {
                            if (newSelect.optInt(0) == 0) {
                                newSelect = new JSONArray();
                            }

                            boolean is_have = false;
                            for (int i = 0; i < newSelect.length(); i++) {
                                int ii = newSelect.optInt(i);
                                if (ii == index) {
                                    is_have = true;
                                    newSelect.remove(i);
                                    break;
                                }
                            }
                            if (!is_have && newSelect.length() < max) {
                                newSelect.put(index);
                            } else if (!is_have && newSelect.length() == max) {
                                Util_Toast.show("筛选条件最多选择" + max + "个");
                            }
                        } else {
                            Util_Toast.show("筛选条件最多选择" + max + "个");
                        }
                    }
                    userCar.setData(userCar.getArrayData(), newSelect);
                }
            }

            @Override
            public void sureClick(String text) {
                // Text handling mirrors the earlier handler: reuse a matching item, otherwise
                // append it and select its new index.
                JSONArray newJSA = userCar.getArrayData();
                JSONArray newJSA_Select = userCar.getArrayDataSelect();
                int other_array_index = -1;
                for (int i = 0; i < newJSA.length(); i++) {
                    String ss = newJSA.optString(i);
                    if (ss.equals(text)) {
                        other_array_index = i;
                        break;
                    }
                }
                if (other_array_index != -1) {
                    boolean alreadySelected = false;
                    for (int i = 0; i < newJSA_Select.length(); i++) {
                        if (newJSA_Select.optInt(i) == other_array_index) {
                            alreadySelected = true;
                            break;
                        }
                    }
                    if (!alreadySelected&&newJSA_Select.length() < max) {
                        newJSA_Select.put(other_array_index);
                    }else{
                        Util_Toast.show("筛选条件最多选择" + max + "个");
                    }
                } else {
                    if (newJSA_Select.length() < max) {
                        newJSA.put(text);
                        for (int i = 0; i < newJSA_Select.length(); i++) {
                            if (newJSA_Select.optInt(i) == other_array_index) {
                                newJSA_Select.remove(i);
                                break;
                            }
                        }
                        newJSA_Select.put(newJSA.length() - 1);
                    } else if (newJSA_Select.length() >= max) {
                        // A full selection drops its first entry before the new item is selected,
                        // keeping the count at max.
                        newJSA_Select.remove(0);
                        newJSA.put(text);
                        newJSA_Select.put(newJSA.length() - 1);
                    }
                }

                // setData for vehicle use takes no display field, unlike the goods grid.
                userCar.setData(newJSA, newJSA_Select);
            }
        });
    }
}
