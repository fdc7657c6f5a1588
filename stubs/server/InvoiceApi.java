// Stand-in backend (package server): invoices (consignor). An application charges the information fee from the
// wallet and is issued at once (no back office): waybills go to 已开票, the application to status 2 with its invoice notes.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class InvoiceApi {
    private InvoiceApi() {
    }

    private static final String[] FIELDS = {"title", "taxpayerCode", "bank", "account", "address", "recipient", "postcode", "phone", "receiveAddress",
            "remark", "tel"};

    static void register(FreightServer s) {
        s.route("/v1/consignor/invoiceInfo/list", r -> {
            String c = company(r);
            JSONArray a = new JSONArray();
            for (JSONObject i : r.store.invoiceInfos.find(i -> i.optString("companyId").equals(c))) a.put(view(i));
            return a;
        });
        s.route("/v1/consignor/invoiceInfo/save", r -> save(r, null));
        s.route("/v1/consignor/invoiceInfo/update", r -> save(r, mine(r, r.str("id"))));
        s.route("/v1/consignor/invoiceInfo/get", r -> view(mine(r, r.str("id"))));
        s.route("/v1/consignor/invoiceInfo/delete", r -> {
            JSONObject i = mine(r, r.str("id"));
            r.store.invoiceInfos.remove(i.optString("id"));
            return Reply.ok("删除成功", null);
        });
        s.route("/v1/consignor/invoiceInfo/canApply", r -> {
            String me = r.uid(), q = r.str("searchText");
            double rate = r.store.sys.optDouble("information_rate", 0);
            List<JSONObject> rows = r.store.waybills.find(w -> w.optString("consignorId").equals(me) && w.optInt("status") == 4 && w.optInt("invoiceStatus") == 0
                    && (q.isEmpty() || WaybillApi.matches(w, q) || w.optString("invoiceCopyTitle").contains(q)));
            return r.page(rows, w -> J.merge(J.pick(w, "id", "loadingArea", "unloadingArea", "goodsName", "billNum", "innerNum", "invoiceCopyTitle", "invoiceCopyId",
                    "driverName", "freight", "contractPrice", "vehicleNumber"), J.o("rateMoney", Store.round(w.optDouble("freight", 0) * rate))));
        });
        s.route("/v1/consignor/invoiceInfo/updateWaybill", r -> {
            JSONObject inv = mine(r, r.str("invoiceInfoId"));
            List<JSONObject> ws = waybills(r, r.ids("waybillIds"));
            for (JSONObject w : ws) J.merge(w, J.o("invoiceCopyId", inv.optString("id"), "invoiceCopyTitle", inv.optString("title")));
            return Reply.ok("修改成功", null);
        });
        s.route("/v1/consignor/invoiceInfo/confirmInvoiceInfo", r -> {
            JSONArray rows = r.array("waybills");
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) ids.add(rows.optJSONObject(i).optString("waybillId"));
            return quote(r, waybills(r, ids));
        });
        s.route("/v1/consignor/invoiceInfo/apply", InvoiceApi::apply);
        s.route("/v1/consignor/invoiceInfo/record", r -> {
            String c = company(r);
            return r.pageNo(r.store.invoiceApps.find(a -> a.optString("companyId").equals(c)),
                    a -> J.pick(a, "id", "title", "invoiceTime", "status", "invoiceMoney", "freight", "informationFee"), "offset", 0);
        });
        s.route("/v1/consignor/invoiceInfo/inventory", r -> {
            JSONObject app = application(r);
            List<JSONObject> rows = new ArrayList<>();
            for (String id : app.optString("waybillIds").split(",")) if (r.store.waybills.get(id) != null) rows.add(r.store.waybills.get(id));
            return r.pageNo(rows, w -> J.pick(w, "id", "loadingArea", "unloadingArea", "createDate", "freight", "weight", "volume", "vehicleNumber", "billNum"), "offset", 0);
        });
        s.route("/v1/consignor/invoiceInfo/note", r -> {
            JSONObject app = application(r);
            JSONArray notes = app.optJSONArray("notes");
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; notes != null && i < notes.length(); i++) rows.add(notes.optJSONObject(i));
            return r.pageNo(rows, n -> J.merge(J.copy(n), J.o("pic", r.base + "/invoice/pic/" + n.optString("number") + ".png")), "offset", 0);
        });
        s.prefix("/invoice/pic/", r -> Reply.bytes(200, "image/png", SpecialApi.square("F5E6C8")));
    }

    /** The invoice owner: the caller's company, or the caller. */
    static String company(Req r) {
        JSONObject me = r.me();
        return me.optString("companyId").isEmpty() ? me.optString("id") : me.optString("companyId");
    }

    private static JSONObject mine(Req r, String id) {
        JSONObject i = r.store.invoiceInfos.need(id);
        if (!i.optString("companyId").equals(company(r))) throw new ApiError(1, "发票信息不存在");
        return i;
    }

    private static JSONObject view(JSONObject i) {
        return J.merge(J.pick(i, FIELDS), J.o("id", i.optString("id")));
    }

    private static Object save(Req r, JSONObject old) {
        if (!r.has("title")) throw new ApiError(1, "发票抬头不能为空");
        if (!r.str("taxpayerCode").matches("[0-9A-Za-z]{15,20}")) throw new ApiError(1, "纳税人识别号不正确");
        JSONObject i = old != null ? old : new JSONObject();
        for (String k : FIELDS) J.put(i, k, r.str(k));
        J.put(i, "companyId", company(r));
        if (old == null) r.store.invoiceInfos.add(i);
        else J.merge(i, J.o("updateUser", r.str("updateUser"), "updateDate", System.currentTimeMillis()));
        return Reply.ok("提交成功", J.o("id", i.optString("id")));
    }

    private static List<JSONObject> waybills(Req r, List<String> ids) {
        if (ids.isEmpty()) throw new ApiError(1, "请选择运单");
        List<JSONObject> out = new ArrayList<>();
        for (String id : ids) out.add(WaybillApi.consignorWaybill(r, id));
        return out;
    }

    /** Fees of an application over waybills that all carry the same invoice title. */
    private static JSONObject quote(Req r, List<JSONObject> ws) {
        String inv = null;
        double freight = 0;
        for (JSONObject w : ws) {
            if (w.optInt("status") != 4 || w.optInt("invoiceStatus") != 0) throw new ApiError(1, "运单" + w.optString("billNum") + "不能开票");
            if (w.optString("invoiceCopyId").isEmpty()) throw new ApiError(1, "运单" + w.optString("billNum") + "未设置托运方(发票抬头)");
            if (inv != null && !inv.equals(w.optString("invoiceCopyId"))) throw new ApiError(1, "所选运单的托运方不一致");
            inv = w.optString("invoiceCopyId");
            freight += w.optDouble("freight", 0);
        }
        JSONObject info = mine(r, inv);
        double rate = r.store.sys.optDouble("information_rate", 0), fee = Store.round(freight * rate);
        return J.o("invoiceCopy", view(info), "freight", Store.round(freight), "informationFee", fee, "informationRate", rate,
                "invoiceMoney", Store.round(freight + fee));
    }

    private static Object apply(Req r) {
        JSONObject me = r.me();
        List<JSONObject> ws = waybills(r, r.ids("waybillIds"));
        JSONObject q = quote(r, ws);
        JSONObject info = q.optJSONObject("invoiceCopy");
        double fee = q.optDouble("informationFee", 0);
        if (fee > 0) r.store.money(me, -fee, "开票信息费", "开票信息费(" + ws.size() + "个运单)");
        List<String> ids = new ArrayList<>();
        JSONArray notes = new JSONArray();
        long now = System.currentTimeMillis();
        for (JSONObject w : ws) {
            ids.add(w.optString("id"));
            double rateMoney = Store.round(w.optDouble("freight", 0) * q.optDouble("informationRate", 0));
            J.merge(w, J.o("status", 6, "invoiceStatus", 3, "rateMoney", rateMoney, "vat", Store.round(w.optDouble("freight", 0) + rateMoney)));
            WaybillApi.event(r.store, w, "已开票");
        }
        JSONObject app = r.store.invoiceApps.add(J.o("companyId", company(r), "userId", me.optString("id"), "title", info.optString("title"),
                "invoiceTime", now, "status", 2, "invoiceMoney", q.optDouble("invoiceMoney", 0), "freight", q.optDouble("freight", 0),
                "informationFee", fee, "waybillIds", String.join(",", ids), "isDetails", r.str("isDetails"), "phone", r.str("phone"),
                "companyName", r.str("companyName")));
        notes.put(J.merge(J.pick(info, "title", "tel", "bank", "account", "address", "taxpayerCode"),
                J.o("money", q.optDouble("invoiceMoney", 0), "createDate", now, "number", "FP" + app.optString("id"))));
        J.put(app, "notes", notes);
        return Reply.ok("申请成功", J.o("id", app.optString("id")));
    }

    private static JSONObject application(Req r) {
        JSONObject a = r.store.invoiceApps.need(r.str("invoiceApplicationId"));
        if (!a.optString("companyId").equals(company(r))) throw new ApiError(1, "开票申请不存在");
        return a;
    }
}
