// Stand-in backend (package server): non-app endpoints: object store, bank-card lookup, Fadada-style e-sign pages,
// APK download, captcha read-back for runs (no SMS), invite and shared-goods pages.
package server;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class SpecialApi {
    private SpecialApi() {
    }

    /** Card BINs (real issuer prefixes) → bank name, short code, colour. */
    private static final String[][] BINS = {
            {"622202", "中国工商银行", "ICBC", "C7000B"}, {"622208", "中国工商银行", "ICBC", "C7000B"}, {"621226", "中国工商银行", "ICBC", "C7000B"},
            {"955880", "中国工商银行", "ICBC", "C7000B"}, {"622700", "中国建设银行", "CCB", "003B8F"}, {"621700", "中国建设银行", "CCB", "003B8F"},
            {"436742", "中国建设银行", "CCB", "003B8F"}, {"622848", "中国农业银行", "ABC", "00966C"}, {"622845", "中国农业银行", "ABC", "00966C"},
            {"601382", "中国银行", "BOC", "B81C22"}, {"621661", "中国银行", "BOC", "B81C22"}, {"622588", "招商银行", "CMB", "D6000F"},
            {"621485", "招商银行", "CMB", "D6000F"}, {"622260", "交通银行", "COMM", "1D2088"}, {"622262", "交通银行", "COMM", "1D2088"},
            {"622188", "中国邮政储蓄银行", "PSBC", "007F3D"}, {"621799", "中国邮政储蓄银行", "PSBC", "007F3D"},
    };

    static void register(FreightServer s) {
        s.route("/oss/upload", r -> {
            String key = r.need("key", "key");
            r.store.oss.put(key, r.body);
            return key;
        });
        s.prefix("/oss/", r -> {
            byte[] b = r.store.oss.get(r.rest);
            if (b == null) return Reply.bytes(404, "text/plain; charset=utf-8", ("no object " + r.rest).getBytes(StandardCharsets.UTF_8));
            return Reply.bytes(200, mime(r.rest), b);
        });
        s.route("/detectionBankCard/bankCard", SpecialApi::bankCard);
        s.prefix("/bank/logo/", r -> Reply.bytes(200, "image/png", square(r.rest.replace(".png", ""))));
        s.route("/debug/captcha", r -> {
            String c = r.store.captchas.get(r.str("phone"));
            if (c == null) throw new ApiError(1, "没有发给该手机号的验证码");
            return c;
        });
        s.route("/download/zknext.apk", r -> Reply.bytes(200, "application/vnd.android.package-archive", apk(r.store)));
        s.route("/share/share/invitePhone", r -> Reply.html(page("邀请注册", "<p>您的好友邀请您注册使用本平台。</p><p>下载App：<a href=\"/download/zknext.apk\">点击下载</a></p>")));
        s.route("/share/goods", r -> {
            JSONObject g = r.store.goods.need(r.str("id"));
            return Reply.html(page("货源找车", "<p>" + esc(g.optString("loadingArea")) + " → " + esc(g.optString("unloadingArea")) + "</p><p>"
                    + esc(g.optString("goodsName")) + " " + Store.yuan(g.optDouble("weight", 0)) + "吨 " + esc(g.optString("vehicleLength")) + " "
                    + esc(g.optString("vehicleType")) + "</p><p>运费：" + Store.yuan(g.optDouble("freight", 0)) + "元</p>"
                    + "<p>下载App抢单：<a href=\"/download/zknext.apk\">点击下载</a></p>"));
        });
        s.route("/fadada/auth", SpecialApi::authPage);
        s.route("/fadada/auth/confirm", SpecialApi::authConfirm);
        s.route("/fadada/contract", SpecialApi::contractPage);
        s.route("/fadada/contract/confirm", SpecialApi::contractConfirm);
        s.route("/fadada/checked.24cb2e73.png", r -> Reply.bytes(200, "image/png", square("00A854")));
    }

    static String mime(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".gif")) return "image/gif";
        if (k.endsWith(".webp")) return "image/webp";
        if (k.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    static boolean luhn(String n) {
        int sum = 0;
        for (int i = n.length() - 1, k = 0; i >= 0; i--, k++) {
            int d = n.charAt(i) - '0';
            if (k % 2 == 1 && (d *= 2) > 9) d -= 9;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** The bank of a card number, or null. */
    static String[] bin(String card) {
        for (String[] b : BINS) if (card.startsWith(b[0])) return b;
        return null;
    }

    private static Object bankCard(Req r) {
        String card = r.str("bankcard").replace(" ", "");
        if (!card.matches("\\d{15,19}") || !luhn(card))
            return Reply.json(J.o("error_code", 10801, "reason", "银行卡号格式错误", "result", new JSONObject()));
        String[] b = bin(card);
        if (b == null) return Reply.json(J.o("error_code", 10802, "reason", "未能识别该银行卡所属银行", "result", new JSONObject()));
        return Reply.json(J.o("error_code", 0, "reason", "查询成功", "result", J.o("bank", b[1], "abbreviation", b[2], "type", "借记卡",
                "bankcard", card, "logo", r.base + "/bank/logo/" + b[3] + ".png")));
    }

    /** A 64×64 square of the given hex colour as PNG bytes. */
    static byte[] square(String hex) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setColor(new Color(Integer.parseInt(hex, 16)));
        } catch (NumberFormatException e) {
            g.setColor(Color.GRAY);
        }
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A small generated package: the update check's download target. */
    static byte[] apk(Store st) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("version.txt"));
            z.write(("version " + st.sys.optString("app_version") + "\n").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body style=\"font-family:sans-serif;padding:16px\"><h3>" + title + "</h3>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static final String DONE = "<p><img src=\"/fadada/checked.24cb2e73.png\" width=\"32\"> %s</p>"
            + "<button onclick=\"if(window.android)android.backClick('')\">返回</button>";

    private static Object authPage(Req r) {
        JSONObject u = r.me();
        if (u.optBoolean("fadada")) return Reply.html(page("实名认证", String.format(DONE, "已完成实名认证")));
        if (u.optString("name").isEmpty() || u.optString("idNumber").isEmpty())
            return Reply.html(page("实名认证", "<p>请先在App中完善姓名和身份证号。</p><button onclick=\"if(window.android)android.backClick('')\">返回</button>"));
        return Reply.html(page("实名认证", "<form method=\"post\" action=\"/fadada/auth/confirm\"><input type=\"hidden\" name=\"token\" value=\""
                + esc(u.optString("id")) + "\"><p>姓名：" + esc(u.optString("name")) + "</p><p>身份证号：" + esc(u.optString("idNumber"))
                + "</p><p>手机号：" + esc(u.optString("phone")) + "</p><button type=\"submit\">确认信息并认证</button></form>"));
    }

    private static Object authConfirm(Req r) {
        JSONObject u = r.me();
        if (u.optString("name").isEmpty() || u.optString("idNumber").isEmpty()) return authPage(r);
        J.put(u, "fadada", true);
        return Reply.html(page("实名认证", String.format(DONE, "实名认证成功")));
    }

    private static Object contractPage(Req r) {
        JSONObject u = r.me();
        return Reply.html(page("签署运输协议", "<form method=\"post\" action=\"/fadada/contract/confirm\"><input type=\"hidden\" name=\"token\" value=\""
                + esc(u.optString("id")) + "\"><p>承运人：" + esc(u.optString("name")) + "（" + esc(u.optString("phone"))
                + "）</p><p>本人同意按平台运输协议承运货物，遵守装卸、在途及送达约定。</p><button type=\"submit\">签署</button></form>"));
    }

    private static Object contractConfirm(Req r) {
        J.put(r.me(), "contractSigned", true);
        return Reply.html(page("签署运输协议", String.format(DONE, "协议签署成功")));
    }
}
