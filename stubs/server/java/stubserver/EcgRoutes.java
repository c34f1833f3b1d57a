/*
 * Stand-in of the app server's ECG and report services. Its recordings come from ecg.json: each
 * is a synthetic 12-lead ECG computed from a few parameters (heart rate, R and T amplitude,
 * length), written in the device file format that EcgJni reads, and served from the same samples
 * as the portal/service JSON and as a PDF. Each recording is also a report the doctors lock,
 * tick dictionary items for and save. At start the ECG chat messages of ecg.json go to the
 * users' IM mailboxes.
 *
 * GET  /api/ecg/file?ecgid            the recording file
 * GET  /api/ecg/dict                  the diagnosis dictionary
 * GET  /app/index.php?a=xmlecgapi&id  and  /service/index.php?a=ecgapi&reportid&doctorid:
 *                                     {"datas": [{codename, scale, unit, digits}] x 12}
 * GET  /api/report/list?type          the reports of that type
 * GET  /api/report/pdf?ecgid          the report as a PDF
 * POST /api/report/lock reportid, doctorid
 * POST /api/report/exams rid, data    (GET rid: the ticked items)
 * POST /api/report/checksave data, /api/report/robsave data: a save needs a conclusion (robsave:
 *                                     a locked report needs its lock's robid as sourcemsgid); the report turns diagnosed
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class EcgRoutes {
    /** File lead-table codes (EcgFileViewerActivity.LeadArray) and JSON names of the 12 leads, in order. */
    private static final int[] CODES = {10, 11, 12, 13, 14, 15, 1, 2, 3, 4, 5, 6};
    private static final String[] NAMES = {"I", "II", "III", "AVR", "AVL", "AVF", "V1", "V2", "V3", "V4", "V5", "V6"};
    /** Lead axes in degrees: limb leads in the frontal plane (0 left, 90 down), V1-V6 in the horizontal one (0 left, 90 front). */
    private static final double[] ANGLES = {0, 60, 120, -150, -30, 90, 115, 95, 75, 60, 35, 10};
    /**
     * Waves of a beat, each {time from the R peak s, width s, amplitude mV, heart vector x (left), y (down), z (front)}:
     * P, septal Q, R (amplitude x rAmp), S, T (amplitude x tAmp, time x sqrt(RR)).
     */
    private static final double[][] WAVES = {
        {-0.17, 0.022, 0.15, 0.5, 0.8, 0.2},
        {-0.03, 0.008, 0.25, -0.3, 0.1, 0.9},
        {0, 0.011, 1, 0.55, 0.75, -0.2},
        {0.03, 0.01, 0.4, -0.2, -0.3, -0.8},
        {0.28, 0.045, 1, 0.5, 0.6, 0.35}
    };
    private static final Charset GBK = Charset.forName("GBK");

    static void register(final StubServer s) {
        JsonObject ecg = s.data.load("ecg.json").getAsJsonObject();
        final JsonObject fmt = ecg.getAsJsonObject("format");
        final JsonArray dict = ecg.getAsJsonArray("dict");
        final Map<String, JsonObject> reports = new LinkedHashMap<String, JsonObject>();
        for (JsonElement e : ecg.getAsJsonArray("recordings")) {
            reports.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        final AtomicInteger robs = new AtomicInteger();

        s.route("/api/ecg/file", new StubServer.Handler() {
            public Object handle(StubServer.Request r) {
                return file(fmt, report(reports, r.require("ecgid")));
            }
        });
        s.route("/api/ecg/dict", new StubServer.Handler() {
            public Object handle(StubServer.Request r) {
                return dict;
            }
        });
        s.route("/app/index.php", new StubServer.Handler() {
            public Object handle(StubServer.Request r) {
                api(r, "xmlecgapi");
                return datas(fmt, report(reports, r.require("id")));
            }
        });
        s.route("/service/index.php", new StubServer.Handler() {
            public Object handle(StubServer.Request r) {
                api(r, "ecgapi");
                r.require("doctorid");
                return datas(fmt, report(reports, r.require("reportid")));
            }
        });
        s.route("/api/report/pdf", new StubServer.Handler() {
            public Object handle(StubServer.Request r) {
                return pdf(fmt, report(reports, r.require("ecgid")));
            }
        });
        s.route("/api/report/list", new StubServer.Handler() {
            public Object handle(StubServer.Request r) {
                String type = r.require("type");
                JsonArray out = new JsonArray();
                synchronized (reports) {
                    for (JsonObject rep : reports.values()) {
                        if (type.equals(str(rep, "type"))) {
                            JsonObject row = rep.deepCopy();
                            row.addProperty("username", str(rep, "name"));
                            out.add(row);
                        }
                    }
                }
                return out;
            }
        });
        s.route("/api/report/lock", new StubServer.Handler() {
            public Object handle(StubServer.Request r) {
                JsonObject rep = report(reports, r.require("reportid"));
                String doctor = r.require("doctorid");
                if (s.data.user(doctor) == null) {
                    throw new StubServer.Fail(404, "unknown doctor " + doctor);
                }
                synchronized (reports) {
                    JsonObject res = new JsonObject();
                    res.addProperty("reportid", str(rep, "id"));
                    if (rep.has("lockedBy") && !doctor.equals(str(rep, "lockedBy"))) {
                        res.addProperty("status", "2");
                        res.addProperty("msg", "报告已被其他医生锁定");
                        return res;
                    }
                    if (!rep.has("lockedBy")) {
                        rep.addProperty("lockedBy", doctor);
                        rep.addProperty("robid", robs.incrementAndGet());
                        rep.addProperty("robtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    }
                    res.addProperty("status", "1");
                    for (String key : new String[] {"robid", "robtime", "conclusion", "diagnose"}) {
                        res.add(key, rep.get(key));
                    }
                    return res;
                }
            }
        });
        s.route("/api/report/exams", new StubServer.Handler() {
            public Object handle(StubServer.Request r) {
                JsonObject rep = report(reports, r.require("rid"));
                synchronized (reports) {
                    if ("POST".equals(r.method)) {
                        JsonArray nos = new JsonArray();
                        for (JsonElement item : JsonParser.parseString(r.require("data")).getAsJsonArray()) {
                            nos.add(item.getAsJsonObject().get("serialno").getAsInt());
                        }
                        rep.add("exams", nos);
                        return answer("0", "保存成功");
                    }
                    JsonArray out = new JsonArray();
                    for (JsonElement no : rep.getAsJsonArray("exams")) {
                        for (JsonElement row : dict) {
                            if (row.getAsJsonObject().get("serialno").getAsInt() == no.getAsInt()) {
                                out.add(row);
                            }
                        }
                    }
                    return out;
                }
            }
        });
        for (final String kind : new String[] {"checksave", "robsave"}) {
            s.route("/api/report/" + kind, new StubServer.Handler() {
                public Object handle(StubServer.Request r) {
                    JsonObject data = JsonParser.parseString(r.require("data")).getAsJsonObject();
                    JsonObject body = data.getAsJsonObject("report");
                    boolean check = kind.equals("checksave");
                    synchronized (reports) {
                        JsonObject rep = reports.get(str(data, "id"));
                        if (rep == null) {
                            return answer("1", "报告不存在");
                        }
                        if (check && s.data.user(str(body, "checkidouter")) == null) {
                            return answer("1", "未知的审核医生");
                        }
                        if (!check && rep.has("robid") && !str(data, "sourcemsgid").equals(str(rep, "robid"))) {
                            return answer("2", "报告已被其他医生锁定");
                        }
                        if (str(body, "conclusion").trim().isEmpty()) {
                            return answer("1", "结论不能为空");
                        }
                        for (String key : new String[] {"conclusion", "diagnose"}) {
                            rep.addProperty(key, str(body, key));
                        }
                        rep.addProperty("doctor", str(body, check ? "checkuserouter" : "doctorname"));
                        rep.addProperty("status", "1");
                        for (String key : check ? new String[0] : new String[] {"lockedBy", "robid", "robtime"}) {
                            rep.remove(key);
                        }
                        return answer("0", "保存成功");
                    }
                }
            });
        }

        String service = ecg.get("service").getAsString();
        long time = System.currentTimeMillis();
        for (JsonElement e : ecg.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject rep = reports.get(str(m, "report"));
            JsonObject text = new JsonObject();
            text.addProperty("title", str(m, "title"));
            text.addProperty("pubmsgid", str(rep, "id"));
            text.addProperty("date", str(rep, "date"));
            text.addProperty("desc", str(rep, "name") + "  " + str(rep, "fromorgname"));
            text.addProperty("username", str(rep, "name"));
            text.addProperty("age", str(rep, "age"));
            text.addProperty("gender", str(rep, "gender"));
            text.addProperty("fromorgname", str(rep, "fromorgname"));
            text.addProperty("fromorgid", str(rep, "fromorgid"));
            text.addProperty("image", s.url() + "/attachment/ecg/" + str(rep, "id") + ".png");
            if (m.has("datatype")) {
                text.addProperty("datatype", str(m, "datatype"));
                text.addProperty("msgtype", str(m, "msgtype"));
            }
            if (!str(rep, "conclusion").isEmpty()) {
                text.addProperty("conclusion", str(rep, "conclusion"));
            }
            String account = s.data.user(str(m, "to")).get("voipaccount").getAsString();
            JsonObject msg = new JsonObject();
            msg.addProperty("msgId", UUID.randomUUID().toString());
            msg.addProperty("type", "TXT");
            msg.addProperty("from", service);
            msg.addProperty("to", account);
            msg.addProperty("time", time++);
            msg.addProperty("userData", "msgType://" + str(m, "kind"));
            msg.addProperty("text", text.toString());
            s.data.enqueue(account, msg);
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static JsonObject report(Map<String, JsonObject> reports, String id) {
        synchronized (reports) {
            JsonObject rep = reports.get(id);
            if (rep == null) {
                throw new StubServer.Fail(404, "no report " + id);
            }
            return rep;
        }
    }

    private static void api(StubServer.Request r, String name) {
        if (!name.equals(r.param("a"))) {
            throw new StubServer.Fail(404, "unknown api " + r.param("a"));
        }
    }

    private static JsonObject answer(String status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    /**
     * The recording's samples in counts of the format's voltage accuracy, per lead: beats at the
     * heart rate (RR varying by 3% over 5 beats), each the sum of the waves projected on the lead.
     */
    static int[][] counts(JsonObject fmt, JsonObject rec) {
        int rate = fmt.get("sampleRate").getAsInt();
        double accuracy = fmt.get("accuracy").getAsDouble();
        int max = (1 << (8 * fmt.get("dataSize").getAsInt() - 1)) - 1;
        int n = rec.get("seconds").getAsInt() * rate;
        double rr = 60.0 / rec.get("heartRate").getAsDouble();
        double[][] heart = new double[3][n];
        int beat = 0;
        for (double peak = 0.3; peak < n / (double) rate + 1; peak += rr * (1 + 0.03 * Math.sin(2 * Math.PI * beat++ / 5))) {
            for (int w = 0; w < WAVES.length; w++) {
                double[] wave = WAVES[w];
                double amp = wave[2] * (w == 2 ? rec.get("rAmp").getAsDouble() : w == 4 ? rec.get("tAmp").getAsDouble() : 1);
                double at = peak + wave[0] * (w == 4 ? Math.sqrt(rr) : 1);
                int from = Math.max(0, (int) ((at - 4 * wave[1]) * rate));
                int to = Math.min(n, (int) ((at + 4 * wave[1]) * rate) + 1);
                for (int i = from; i < to; i++) {
                    double g = amp * Math.exp(-Math.pow((i / (double) rate - at) / wave[1], 2) / 2);
                    for (int a = 0; a < 3; a++) {
                        heart[a][i] += g * wave[3 + a];
                    }
                }
            }
        }
        int[][] out = new int[12][n];
        for (int l = 0; l < 12; l++) {
            double c = Math.cos(Math.toRadians(ANGLES[l]));
            double sn = Math.sin(Math.toRadians(ANGLES[l]));
            for (int i = 0; i < n; i++) {
                // The chest electrodes sit nearer the heart: their leads are 1.6 times larger.
                double mv = (heart[0][i] * c + (l < 6 ? heart[1][i] : heart[2][i]) * sn) * (l < 6 ? 1 : 1.6);
                out[l][i] = (int) Math.max(-max, Math.min(max, Math.round(mv / accuracy)));
            }
        }
        return out;
    }

    /** The recording in the device file format (header layout: see EcgJni). */
    static byte[] file(JsonObject fmt, JsonObject rec) {
        int[][] c = counts(fmt, rec);
        int rate = fmt.get("sampleRate").getAsInt();
        int size = fmt.get("dataSize").getAsInt();
        int head = fmt.get("blockHead").getAsInt();
        int times = rate * fmt.get("blockSecs").getAsInt();
        int blocks = c[0].length / times;
        ByteBuffer b = ByteBuffer.allocate(1024 + blocks * (head + times * 12 * size)).order(ByteOrder.LITTLE_ENDIAN);
        text(b, 0, str(fmt, "mark"), 8);
        b.put(8, (byte) fmt.get("infoType").getAsInt());
        text(b, 9, str(fmt, "version"), 12);
        text(b, 32, str(rec, "machine"), 20);
        text(b, 52, str(rec, "deviceUser"), 20);
        text(b, 72, str(rec, "imei"), 15);
        text(b, 87, str(rec, "sim"), 20);
        text(b, 160, str(rec, "name"), 16);
        text(b, 176, "1".equals(str(rec, "gender")) ? "女" : "男", 2);
        b.put(178, (byte) rec.get("age").getAsInt());
        text(b, 179, str(rec, "tel"), 16);
        text(b, 195, str(rec, "address"), 64);
        for (int l = 0; l < 12; l++) {
            b.put(544 + l, (byte) CODES[l]);
        }
        b.put(576, (byte) fmt.get("gain").getAsInt());
        b.put(577, (byte) size);
        b.put(578, (byte) head);
        b.put(579, (byte) fmt.get("blockSecs").getAsInt());
        b.putShort(580, (short) rate);
        b.putFloat(582, fmt.get("accuracy").getAsFloat());
        long zero = 1L << (8 * size - 1);
        int p = 1024;
        for (int k = 0; k < blocks; k++) {
            b.putInt(p, k);
            p += head;
            for (int t = 0; t < times; t++) {
                for (int l = 0; l < 12; l++) {
                    long v = zero + c[l][k * times + t];
                    for (int i = 0; i < size; i++) {
                        b.put(p++, (byte) (v >> (8 * i)));
                    }
                }
            }
        }
        return b.array();
    }

    private static void text(ByteBuffer b, int at, String value, int len) {
        byte[] bytes = value.getBytes(GBK);
        for (int i = 0; i < Math.min(len, bytes.length); i++) {
            b.put(at + i, bytes[i]);
        }
    }

    /** The portal/service JSON: per lead its HL7 code name, microvolts per count and the counts. */
    static JsonObject datas(JsonObject fmt, JsonObject rec) {
        int[][] c = counts(fmt, rec);
        JsonArray leads = new JsonArray();
        for (int l = 0; l < 12; l++) {
            JsonObject lead = new JsonObject();
            lead.addProperty("codename", "MDC_ECG_LEAD_" + NAMES[l]);
            lead.addProperty("scale", String.valueOf(fmt.get("accuracy").getAsDouble() * 1000));
            lead.addProperty("unit", "uV");
            JsonArray digits = new JsonArray();
            for (int v : c[l]) {
                digits.add(v);
            }
            lead.add("digits", digits);
            leads.add(lead);
        }
        JsonObject out = new JsonObject();
        out.add("datas", leads);
        return out;
    }

    /** A one-page PDF: the report's texts (Adobe's STSong-Light, not embedded) and 5 s of lead II. */
    static byte[] pdf(JsonObject fmt, JsonObject rec) {
        int[][] c = counts(fmt, rec);
        int rate = fmt.get("sampleRate").getAsInt();
        double accuracy = fmt.get("accuracy").getAsDouble();
        String[] lines = {"心电报告 " + str(rec, "id"),
            "姓名：" + str(rec, "name") + "  性别：" + ("1".equals(str(rec, "gender")) ? "女" : "男") + "  年龄：" + str(rec, "age"),
            "机构：" + str(rec, "fromorgname") + "  日期：" + str(rec, "date"),
            "心率：" + str(rec, "heartRate") + " 次/分",
            "结论：" + str(rec, "conclusion").trim().replace('\n', ' '),
            "建议：" + str(rec, "diagnose").trim().replace('\n', ' ')};
        StringBuilder page = new StringBuilder("BT /F1 14 Tf 40 790 Td 20 TL");
        for (String line : lines) {
            page.append(" <");
            for (char ch : line.toCharArray()) {
                page.append(String.format("%04X", (int) ch));
            }
            page.append("> Tj T*");
        }
        page.append(" ET 0.8 w 40 560 m");
        for (int i = 0; i < 5 * rate && i < c[1].length; i++) {
            page.append(String.format(Locale.US, " %.1f %.1f l", 40 + i * 515.0 / (5 * rate), 560 + c[1][i] * accuracy * 28));
        }
        page.append(" S");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
            "<< /Length " + page.length() + " >>\nstream\n" + page + "\nendstream",
            "<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [6 0 R] >>",
            "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
                + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor 7 0 R >>",
            "<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880]"
                + " /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size ").append(objects.length + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
