/*
 * A stand-in for the app's servers, written for this project: the question bank (/api/...), the
 * pay order servers (/api/Order, /api/WeiXinPay), the update service (/api/AppUpdate and the
 * package file), video files, question pictures and the mock exam portal pages, on one local HTTP
 * server (JDK HttpServer + Gson). The fixed data comes from stubs/data/server.json; what users do
 * is kept in memory for the server's lifetime. Rights start empty; only grantRight (tests) adds one.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LocalServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final byte[] PNG = png(24, 24, 0x5E8CF1);
    private static final byte[] VIDEO = video();

    private final HttpServer server;
    private final ExecutorService executor;
    private final Data data;
    private byte[] apk;

    // What users do, kept while the server runs.
    private int seq = 1000;
    private final List<Right> rights = new ArrayList<>();
    private final Map<Integer, Set<Integer>> favs = new HashMap<>();        // operid -> qids
    private final List<Record> records = new ArrayList<>();
    private final List<Mistake> mistakes = new ArrayList<>();
    private final Map<Integer, Integer> mistakeTotals = new HashMap<>();    // qid -> mistakes of all users
    private final List<Note> notes = new ArrayList<>();
    private final Map<Integer, Set<Integer>> thumbs = new HashMap<>();      // nid -> operids
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final List<MockRecord> mockRecords = new ArrayList<>();

    // Fixed data (server.json).
    static class Data { List<Chapter> chapters; List<Question> questions; List<Video> videos;
        List<Paper> papers; List<Order> orders; Map<String, String> weixin; App app; }
    static class Chapter { int c_sctid; String c_sctname; int courseid; int type; }
    static class Question { int c_qid, c_sctid, c_questiontype, isVideo, c_assistantsortid;
        String c_text, c_options, c_answer, c_tips; double c_score, c_sortid; }
    static class Video { int vid, videotype, courseid, sectid, videoOrder, isCharge;
        String course, section, LEvu, insertTime, videoExplain, briefExplain, teacherName; }
    static class Paper { int sid, courseid, time, count; String title; List<MockQuestion> questions; }
    static class MockQuestion { int qid, sid, qType, qOrder, controlNo = 1; String stem; List<MockInfo> infoList; }
    static class MockInfo { int qiid, qid, controlNo; double score; String stem, option, answer, analysis; }
    static class Order { String orderId, orderName, practicalMoney; }
    static class App { @SerializedName("package") String packageName; String versionName, changeLog, file; int versionCode; }

    // Kept state.
    static class Right { int operid, appKey; String startTime, endTime; }
    static class Record { int c_eid, c_sctid, c_operid, c_status, nowQuestion, rightNum, mistakeNum, makeNumber;
        double scores; String c_begintime, c_endTime; final Map<Integer, Detail> details = new LinkedHashMap<>(); }
    static class Detail { int edid, c_eid, c_qid, c_status, isRight; String c_useranswer; }
    static class Mistake { int mq_id, operid, qid, count; }
    static class Note { int nid, qid, kid, operid; String content, insertTime; }
    static class MockRecord { int rid, sid, kid, operid, SimulateNum, rightNum, mistakeNum, useTime, qCount, userRanking;
        double uScore; String Ranking, uJson; boolean saved; }

    static class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    private LocalServer(int port, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, Data.class);
        }
        for (Paper paper : data.papers) {
            for (MockQuestion q : paper.questions) {
                q.sid = paper.sid;
                paper.count += q.infoList.size();
                for (int i = 0; i < q.infoList.size(); i++) {
                    q.infoList.get(i).qid = q.qid;
                    q.infoList.get(i).controlNo = i + 1;
                }
            }
        }
        apk = apk(data.app);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on the port (0 = a free port), data from register.server.data. */
    public static LocalServer start(int port) throws IOException {
        return new LocalServer(port, System.getProperty("register.server.data", "stubs/data/server.json"));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** For tests only: gives the user the right to the course (appKey = courseid). */
    public synchronized void grantRight(String operid, String courseid) {
        Right r = new Right();
        r.operid = Integer.parseInt(operid);
        r.appKey = Integer.parseInt(courseid);
        r.startTime = now();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, 1);
        r.endTime = time(c.getTime());
        rights.add(r);
    }

    /** For tests only: the update service offers this version of the app from now on. */
    public synchronized void offerVersion(String versionName, int versionCode, String changeLog) throws IOException {
        App app = new App();
        app.packageName = data.app.packageName;
        app.versionName = versionName;
        app.versionCode = versionCode;
        app.changeLog = changeLog;
        app.file = "register-" + versionName + ".apk";
        apk = apk(app);
        data.app = app;
    }

    public static void main(String[] args) throws IOException {
        LocalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println(s.url());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            // As sent, so a path like "//api/Order" (a pay server URL ending in "/") is not read as a host.
            String path = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
            if (path.startsWith("/api/")) {
                send(ex, 200, "application/json; charset=utf-8", api(path.substring(5), params(ex)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/QuestionImage/") || path.startsWith("/VideoImage/")) {
                send(ex, 200, "image/png", PNG);
            } else if (path.startsWith("/video/")) {
                send(ex, 200, "video/mp4", VIDEO);
            } else if (path.equals("/apk/" + data.app.file)) {
                send(ex, 200, "application/vnd.android.package-archive", apk);
            } else if (path.equals("/Simulate") || path.equals("/SimulateScore")) {
                String html = path.equals("/Simulate") ? simulatePage() : scorePage(params(ex).get("sid"));
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Query and form parameters together. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        for (String part : (ex.getRequestURI().getRawQuery() + "&" + body.toString("UTF-8")).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    /** The reply every endpoint gives: {"ErrCode","ErrMsg","Status","Ver","Data"}. */
    private synchronized String api(String name, Map<String, String> p) {
        Map<String, Object> reply;
        try {
            reply = map("ErrCode", 0, "ErrMsg", "", "Status", 0, "Ver", "1.0", "Data", call(name, p));
        } catch (Fail f) {
            reply = map("ErrCode", 1, "ErrMsg", f.getMessage(), "Status", 1, "Ver", "1.0", "Data", null);
        }
        return GSON.toJson(reply);
    }

    private Object call(String name, Map<String, String> p) {
        switch (name) {
            // chapters and questions
            case "ChapterList": {
                int type = num(p, "type"), courseid = num(p, "courseId");
                List<Chapter> list = new ArrayList<>();
                for (Chapter c : data.chapters) {
                    if (c.courseid == courseid && c.type == type) list.add(c);
                }
                return page(list, p, "RowCount", "List");
            }
            case "QuestionOfChapter":
                return page(chapterQuestions(chapter(num(p, "sctid")).c_sctid), p, "RowCount", "List");
            case "QuestionByQid": {
                List<Question> list = new ArrayList<>();
                for (int qid : ids(p, "qids")) list.add(question(qid));
                return list;
            }
            // exam records
            case "ChapterRecord": {
                int operid = num(p, "operid");
                List<Integer> sctids = ids(p, "sctids");
                List<Object> list = new ArrayList<>();
                for (Record r : records) {
                    if (r.c_operid == operid && sctids.contains(r.c_sctid)) {
                        list.add(map("c_sctid", r.c_sctid, "c_begintime", r.c_begintime, "c_status", r.c_status, "c_operid", r.c_operid));
                    }
                }
                return list;
            }
            case "UserExamRecord": {
                int operid = num(p, "operid");
                Chapter c = chapter(num(p, "sctid"));
                Record r = record(operid, c.c_sctid);
                if (r == null) {
                    r = new Record();
                    r.c_eid = ++seq;
                    r.c_operid = operid;
                    r.c_sctid = c.c_sctid;
                    clear(r);
                    records.add(r);
                }
                return map("c_eid", r.c_eid, "c_sctid", r.c_sctid, "c_status", r.c_status, "c_begintime", r.c_begintime,
                        "c_sctname", c.c_sctname, "c_endTime", r.c_endTime, "nowQuestion", r.nowQuestion,
                        "examDetail", new ArrayList<>(r.details.values()));
            }
            case "SaveUserAnswer": {
                Record r = record(num(p, "eid"));
                int qid = question(num(p, "qid")).c_qid;
                String answer = str(p, "useranswer");
                if (answer.isEmpty()) {
                    r.details.remove(qid);
                } else {
                    Detail d = detail(r, qid);
                    d.c_useranswer = answer;
                    d.c_status = 0;
                    d.isRight = 0;
                }
                begun(r);
                return "";
            }
            case "SaveUserProgress": {
                Record r = record(num(p, "eid"));
                r.nowQuestion = question(num(p, "qid")).c_qid;
                begun(r);
                return "";
            }
            case "SaveUserExam": {
                Record r = ownRecord(p);
                r.scores = dbl(p, "scores");
                r.rightNum = num(p, "rightNum");
                r.mistakeNum = num(p, "mistakeNum");
                r.makeNumber = num(p, "makeNumber");
                r.c_status = 1;
                r.c_endTime = now();
                return "";
            }
            case "SaveExamOther": {
                Record r = ownRecord(p);
                List<Integer> right = known(ids(p, "rightQid")), wrong = known(ids(p, "mistakeQid"));
                for (int qid : right) judge(r, qid, 1);
                for (int qid : wrong) {
                    judge(r, qid, 0);
                    Mistake m = mistake(r.c_operid, qid);
                    if (m == null) {
                        m = new Mistake();
                        m.mq_id = ++seq;
                        m.operid = r.c_operid;
                        m.qid = qid;
                        mistakes.add(m);
                    }
                    m.count++;
                    Integer total = mistakeTotals.get(qid);
                    mistakeTotals.put(qid, total == null ? 1 : total + 1);
                }
                return "";
            }
            case "DeleteExamRecord":
            case "RemoveExamRecord": {
                Record r = record(num(p, "operid"), chapter(num(p, "sctid")).c_sctid);
                if (r != null) clear(r); // a chapter never practised has nothing to clear
                return "";
            }
            // favourites
            case "AddFav": {
                int operid = num(p, "operid"), qid = question(num(p, "qid")).c_qid;
                num(p, "sctid");
                favs(operid).add(qid);
                return "";
            }
            case "RemoverFav":
                if (!favs(num(p, "operid")).remove(num(p, "qid"))) throw new Fail("没有收藏这道题");
                return "";
            case "CollectionList": {
                Set<Integer> fav = favs(num(p, "operid"));
                List<Object> list = new ArrayList<>();
                for (Question q : chapterQuestions(num(p, "sctid"))) {
                    if (fav.contains(q.c_qid)) list.add(with(q, "isCollection", true));
                }
                return list;
            }
            case "FavSectionList": {
                Set<Integer> fav = favs(num(p, "operid"));
                int courseid = num(p, "scid");
                List<Object> list = new ArrayList<>();
                for (Chapter c : data.chapters) {
                    if (c.courseid != courseid) continue;
                    for (Question q : chapterQuestions(c.c_sctid)) {
                        if (fav.contains(q.c_qid)) {
                            list.add(map("c_sctid", c.c_sctid, "c_sctname", c.c_sctname));
                            break;
                        }
                    }
                }
                return list;
            }
            case "UserFavListByQid": {
                Set<Integer> fav = favs(num(p, "operid"));
                List<Object> list = new ArrayList<>();
                for (int qid : ids(p, "qids")) {
                    if (fav.contains(qid)) list.add(map("c_qid", qid));
                }
                return list;
            }
            // mistakes
            case "MistakeList": {
                int operid = num(p, "operid"), sctid = num(p, "sctid");
                List<Object> list = new ArrayList<>();
                for (Mistake m : mistakes) {
                    Question q = question(m.qid);
                    if (m.operid == operid && q.c_sctid == sctid) list.add(with(q, "c_MistakeNum", m.count));
                }
                return list;
            }
            case "AllWrongQuestion": {
                int operid = num(p, "operid"), courseid = num(p, "scid");
                List<Object> list = new ArrayList<>();
                for (Mistake m : mistakes) {
                    if (m.operid == operid && chapter(question(m.qid).c_sctid).courseid == courseid) {
                        list.add(map("mq_id", m.mq_id, "qid", m.qid));
                    }
                }
                return page(list, p, "RowCount", "List");
            }
            case "RemoveMistake": {
                Mistake m = mistake(num(p, "operid"), num(p, "qid"));
                if (m == null) throw new Fail("这道题不在错题中");
                mistakes.remove(m);
                return "";
            }
            case "MistakeRanking": {
                int courseid = num(p, "scid");
                List<Question> ranked = new ArrayList<>();
                for (Question q : data.questions) {
                    if (mistakeTotals.containsKey(q.c_qid) && chapter(q.c_sctid).courseid == courseid) ranked.add(q);
                }
                Collections.sort(ranked, new Comparator<Question>() {
                    public int compare(Question a, Question b) {
                        return mistakeTotals.get(b.c_qid) - mistakeTotals.get(a.c_qid);
                    }
                });
                List<Object> list = new ArrayList<>();
                for (Question q : ranked) list.add(with(q, "c_MistakeNum", mistakeTotals.get(q.c_qid)));
                return page(list, p, "RowCount", "List");
            }
            // notes
            case "AddNote": {
                int operid = num(p, "operid"), kid = num(p, "kid"), qid = question(num(p, "qid")).c_qid;
                if (ownNote(operid, kid, qid) != null) throw new Fail("这道题已有您的笔记");
                Note n = new Note();
                n.nid = ++seq;
                n.operid = operid;
                n.kid = kid;
                n.qid = qid;
                n.content = content(p);
                n.insertTime = now();
                notes.add(n);
                return "";
            }
            case "UpdateNote": {
                Note n = note(p);
                if (n.qid != num(p, "qid")) throw new Fail("笔记与试题不符");
                n.content = content(p);
                n.insertTime = now();
                return "";
            }
            case "DeleteNote":
                notes.remove(note(p));
                thumbs.remove(num(p, "nid"));
                return "";
            case "UserSlefNote": {
                int operid = num(p, "operid");
                Note n = ownNote(operid, num(p, "kid"), num(p, "qid"));
                return n == null ? null : noteBean(n, operid);
            }
            case "NoteListByQid": {
                int operid = num(p, "operid"), kid = num(p, "kid"), qid = num(p, "qid");
                List<Note> list = new ArrayList<>();
                for (Note n : notes) {
                    if (n.kid == kid && n.qid == qid) list.add(n);
                }
                Collections.sort(list, new Comparator<Note>() {
                    public int compare(Note a, Note b) {
                        return thumbs(b.nid).size() - thumbs(a.nid).size();
                    }
                });
                List<Object> beans = new ArrayList<>();
                for (Note n : list) beans.add(noteBean(n, operid));
                return page(beans, p, "AllNum", "Data");
            }
            case "AddNoteThumbsUp": {
                int operid = num(p, "operid");
                thumbs(anyNote(p).nid).add(operid);
                return "";
            }
            case "RemoveNoteThumbsUp": {
                int operid = num(p, "operid");
                if (!thumbs(anyNote(p).nid).remove(operid)) throw new Fail("没有点赞这条笔记");
                return "";
            }
            case "UserFavNote": {
                int operid = num(p, "operid"), kid = num(p, "kid");
                List<Integer> nids = new ArrayList<>();
                for (Note n : notes) {
                    if (n.kid == kid && thumbs(n.nid).contains(operid)) nids.add(n.nid);
                }
                return nids;
            }
            case "WrongFeedback": {
                String describe = str(p, "Describe");
                if (describe.trim().isEmpty()) throw new Fail("反馈内容不能为空");
                feedback.add(map("QId", question(num(p, "QId")).c_qid, "ErrorType", num(p, "ErrorType"), "Describe", describe,
                        "Submiter", str(p, "Submiter"), "operid", num(p, "operid"), "kid", num(p, "kid"), "version", str(p, "version"),
                        "time", now()));
                return "";
            }
            // rights
            case "UserRightsList": {
                int operid = num(p, "operid"), keytype = num(p, "keytype");
                num(p, "kid");
                List<Object> list = new ArrayList<>();
                for (Right r : rights) {
                    if (r.operid == operid) {
                        list.add(map("operid", r.operid, "keyType", keytype, "appKey", r.appKey, "startTime", r.startTime, "endTime", r.endTime));
                    }
                }
                return list;
            }
            case "SubjectPrivilege": {
                int operid = num(p, "operid"), appkey = num(p, "appkey");
                num(p, "kid");
                num(p, "keytype");
                for (Right r : rights) {
                    if (r.operid == operid && r.appKey == appkey) return "";
                }
                throw new Fail("您没有该科目的权限");
            }
            // videos
            case "CataLogList": {
                int videotype = num(p, "videotype"), courseid = num(p, "courseid"), sectid = num(p, "sectid");
                List<Object> list = new ArrayList<>();
                for (Video v : data.videos) {
                    if (v.videotype == videotype && v.courseid == courseid && (sectid == -1 || v.sectid == sectid)) {
                        list.add(with(v, "videoImg", "http://video.kaoshi.example/VideoImage/" + v.vid + ".png"));
                    }
                }
                return page(list, p, "RowCount", "List");
            }
            case "VideoInfo": {
                int vid = num(p, "vid");
                for (Video v : data.videos) {
                    if (v.vid == vid) {
                        JsonObject o = with(v, "videoImg", "http://video.kaoshi.example/VideoImage/" + v.vid + ".png");
                        o.addProperty("videoUrl", "http://video.kaoshi.example/video/" + vid + ".mp4");
                        o.addProperty("videoUrl_LD", "http://video.kaoshi.example/video/" + vid + "_ld.mp4");
                        return o;
                    }
                }
                throw new Fail("视频不存在");
            }
            // mock exams
            case "MockExamQuestion":
                return paper(num(p, "sid")).questions;
            case "MockExamAddSimulate": {
                Paper paper = paper(num(p, "sid"));
                MockRecord r = new MockRecord();
                r.rid = ++seq;
                r.sid = paper.sid;
                r.operid = num(p, "operid");
                r.kid = num(p, "kid");
                for (MockRecord o : mockRecords) {
                    if (o.sid == r.sid && o.operid == r.operid) r.SimulateNum++;
                }
                r.SimulateNum++;
                r.qCount = paper.count;
                mockRecords.add(r);
                return map("rid", r.rid, "sid", r.sid, "kid", r.kid, "operid", r.operid, "SimulateNum", r.SimulateNum,
                        "rightNum", 0, "mistakeNum", 0, "useTime", 0, "qCount", r.qCount, "uScore", 0,
                        "Ranking", null, "userRanking", 0, "uJson", null);
            }
            case "MockExamSaveRecord": {
                int rid = num(p, "rid"), sid = num(p, "sid");
                MockRecord r = null;
                for (MockRecord o : mockRecords) {
                    if (o.rid == rid) r = o;
                }
                if (r == null || r.sid != sid) throw new Fail("考试记录不存在");
                if (r.saved) throw new Fail("试卷已经提交");
                String uJson = str(p, "uJson");
                try {
                    JsonArray answers = JsonParser.parseString(uJson).getAsJsonArray();
                    r.uJson = answers.toString();
                } catch (RuntimeException e) {
                    throw new Fail("参数有误 uJson");
                }
                r.mistakeNum = num(p, "mistakeNum");
                r.rightNum = num(p, "rightNum");
                r.useTime = num(p, "useTime");
                r.uScore = dbl(p, "uScore");
                r.saved = true;
                rank(sid);
                return r.Ranking;
            }
            // pay servers
            case "Order": {
                Order o = order(p);
                return map("orderName", o.orderName, "orderId", o.orderId, "practicalMoney", o.practicalMoney);
            }
            case "WeiXinPay": {
                Order o = order(p);
                Map<String, String> w = data.weixin;
                String prepayid = "wx" + o.orderId + (++seq);
                String noncestr = Long.toHexString(new Random().nextLong());
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                String sign = md5("appid=" + w.get("appid") + "&noncestr=" + noncestr + "&package=Sign=WXPay&partnerid="
                        + w.get("partnerid") + "&prepayid=" + prepayid + "&timestamp=" + timestamp + "&key=" + w.get("key"));
                return map("appid", w.get("appid"), "partnerid", w.get("partnerid"), "prepayid", prepayid, "package", "Sign=WXPay",
                        "noncestr", noncestr, "timestamp", timestamp, "sign", sign);
            }
            // update service
            case "AppUpdate": {
                String pkg = str(p, "package");
                int versionCode = num(p, "versionCode");
                App app = data.app;
                if (!pkg.equals(app.packageName) || versionCode >= app.versionCode) return null;
                return map("versionName", app.versionName, "versionCode", app.versionCode, "size", (long) apk.length,
                        "changeLog", app.changeLog, "url", "http://update.autoupdate.example/apk/" + app.file);
            }
            default:
                throw new Fail("没有这个接口: " + name);
        }
    }

    // ---- helpers: parameters, paging, replies ----

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null) throw new Fail("缺少参数 " + key);
        return v;
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(str(p, key).trim());
        } catch (NumberFormatException e) {
            throw new Fail("参数有误 " + key);
        }
    }

    private static double dbl(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(str(p, key).trim());
        } catch (NumberFormatException e) {
            throw new Fail("参数有误 " + key);
        }
    }

    /** Comma-joined ids such as "12,34," (empty parts skipped). */
    private static List<Integer> ids(Map<String, String> p, String key) {
        List<Integer> list = new ArrayList<>();
        for (String s : str(p, key).split(",")) {
            if (s.trim().isEmpty()) continue;
            try {
                list.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                throw new Fail("参数有误 " + key);
            }
        }
        return list;
    }

    /** One page of rows; NowPage is the page asked for (at least 1), MaxPage at least 1. */
    private static Map<String, Object> page(List<?> rows, Map<String, String> p, String countKey, String listKey) {
        int page = Math.max(1, num(p, "page")), size = num(p, "pagesize");
        if (size < 1) throw new Fail("参数有误 pagesize");
        int from = (int) Math.min(rows.size(), (long) (page - 1) * size), to = Math.min(rows.size(), from + size);
        return map("NowPage", page, "PageSize", size, "MaxPage", Math.max(1, (rows.size() + size - 1) / size),
                countKey, rows.size(), listKey, new ArrayList<>(rows.subList(from, to)));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** The object as JSON with one more field. */
    private static JsonObject with(Object o, String key, Object value) {
        JsonObject json = GSON.toJsonTree(o).getAsJsonObject();
        json.add(key, GSON.toJsonTree(value));
        return json;
    }

    private static String now() {
        return time(new Date());
    }

    private static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    // ---- helpers: data ----

    private Chapter chapter(int sctid) {
        for (Chapter c : data.chapters) {
            if (c.c_sctid == sctid) return c;
        }
        throw new Fail("章节不存在");
    }

    private List<Question> chapterQuestions(int sctid) {
        List<Question> list = new ArrayList<>();
        for (Question q : data.questions) {
            if (q.c_sctid == sctid) list.add(q);
        }
        Collections.sort(list, new Comparator<Question>() {
            public int compare(Question a, Question b) {
                return Double.compare(a.c_sortid, b.c_sortid);
            }
        });
        return list;
    }

    private Question question(int qid) {
        for (Question q : data.questions) {
            if (q.c_qid == qid) return q;
        }
        throw new Fail("试题不存在");
    }

    /** Known question ids; 0 (the app's "none") is skipped. */
    private List<Integer> known(List<Integer> qids) {
        List<Integer> list = new ArrayList<>();
        for (int qid : qids) {
            if (qid != 0) list.add(question(qid).c_qid);
        }
        return list;
    }

    private Paper paper(int sid) {
        for (Paper paper : data.papers) {
            if (paper.sid == sid) return paper;
        }
        throw new Fail("试卷不存在");
    }

    private Order order(Map<String, String> p) {
        String id = str(p, "orderid");
        for (Order o : data.orders) {
            if (o.orderId.equals(id)) return o;
        }
        throw new Fail("订单不存在");
    }

    // ---- helpers: exam records ----

    private Record record(int operid, int sctid) {
        for (Record r : records) {
            if (r.c_operid == operid && r.c_sctid == sctid) return r;
        }
        return null;
    }

    private Record record(int eid) {
        for (Record r : records) {
            if (r.c_eid == eid) return r;
        }
        throw new Fail("考试记录不存在");
    }

    private Record ownRecord(Map<String, String> p) {
        Record r = record(num(p, "eid"));
        if (r.c_operid != num(p, "operid")) throw new Fail("考试记录不存在");
        return r;
    }

    /** Empties a record (new or cleared): no answers, no progress, status -1 until work begins. */
    private static void clear(Record r) {
        r.details.clear();
        r.nowQuestion = 0;
        r.scores = 0;
        r.rightNum = r.mistakeNum = r.makeNumber = 0;
        r.c_status = -1;
        r.c_begintime = now();
        r.c_endTime = null;
    }

    /** Saving an answer or the progress marks an empty record as begun (0, unfinished). */
    private static void begun(Record r) {
        if (r.c_status == -1) r.c_status = 0;
    }

    private Detail detail(Record r, int qid) {
        Detail d = r.details.get(qid);
        if (d == null) {
            d = new Detail();
            d.edid = ++seq;
            d.c_eid = r.c_eid;
            d.c_qid = qid;
            r.details.put(qid, d);
        }
        return d;
    }

    /** Marks a saved answer right (1) or wrong (0) after the exam was handed in. */
    private static void judge(Record r, int qid, int isRight) {
        Detail d = r.details.get(qid);
        if (d != null) {
            d.c_status = 1;
            d.isRight = isRight;
        }
    }

    private Mistake mistake(int operid, int qid) {
        for (Mistake m : mistakes) {
            if (m.operid == operid && m.qid == qid) return m;
        }
        return null;
    }

    private Set<Integer> favs(int operid) {
        Set<Integer> set = favs.get(operid);
        if (set == null) favs.put(operid, set = new LinkedHashSet<>());
        return set;
    }

    // ---- helpers: notes ----

    private Set<Integer> thumbs(int nid) {
        Set<Integer> set = thumbs.get(nid);
        if (set == null) thumbs.put(nid, set = new LinkedHashSet<>());
        return set;
    }

    private Note ownNote(int operid, int kid, int qid) {
        for (Note n : notes) {
            if (n.operid == operid && n.kid == kid && n.qid == qid) return n;
        }
        return null;
    }

    private Note anyNote(Map<String, String> p) {
        int nid = num(p, "nid"), kid = num(p, "kid");
        for (Note n : notes) {
            if (n.nid == nid && n.kid == kid) return n;
        }
        throw new Fail("笔记不存在");
    }

    /** The user's own note by nid. */
    private Note note(Map<String, String> p) {
        Note n = anyNote(p);
        if (n.operid != num(p, "operid")) throw new Fail("笔记不存在");
        return n;
    }

    private static String content(Map<String, String> p) {
        String content = str(p, "content");
        if (content.trim().isEmpty()) throw new Fail("笔记内容不能为空");
        return content;
    }

    private Map<String, Object> noteBean(Note n, int operid) {
        return map("nid", n.nid, "qid", n.qid, "content", n.content, "favourNum", thumbs(n.nid).size(),
                "insertTime", n.insertTime, "operid", n.operid, "operName", "学员" + n.operid, "userPortrait", "",
                "kid", n.kid, "isThumbsUp", thumbs(n.nid).contains(operid));
    }

    // ---- helpers: mock exams ----

    /** Ranks the handed-in records of a paper by score: "place/number of records". */
    private void rank(int sid) {
        List<MockRecord> saved = saved(sid);
        for (MockRecord r : saved) {
            r.userRanking = 1;
            for (MockRecord o : saved) {
                if (o.uScore > r.uScore) r.userRanking++;
            }
            r.Ranking = r.userRanking + "/" + saved.size();
        }
    }

    /** The handed-in records of a paper. */
    private List<MockRecord> saved(int sid) {
        List<MockRecord> saved = new ArrayList<>();
        for (MockRecord r : mockRecords) {
            if (r.sid == sid && r.saved) saved.add(r);
        }
        return saved;
    }

    private String simulatePage() {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>模拟考试</title></head><body><h3>模拟考试</h3><ul>");
        for (Paper paper : data.papers) {
            sb.append("<li><a href=\"/SimulateScore?sid=").append(paper.sid).append("\">").append(paper.title).append("</a> sid=")
                    .append(paper.sid).append("，").append(paper.count).append("题，").append(paper.time / 60).append("分钟</li>");
        }
        return sb.append("</ul></body></html>").toString();
    }

    private synchronized String scorePage(String sidText) {
        Paper paper;
        try {
            paper = paper(Integer.parseInt(String.valueOf(sidText).trim()));
        } catch (RuntimeException e) {
            return "<html><head><meta charset=\"utf-8\"></head><body>试卷不存在</body></html>";
        }
        List<MockRecord> saved = saved(paper.sid);
        Collections.sort(saved, new Comparator<MockRecord>() {
            public int compare(MockRecord a, MockRecord b) {
                return a.userRanking - b.userRanking;
            }
        });
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>成绩</title></head><body><h3>")
                .append(paper.title).append(" 成绩排名</h3><table><tr><th>名次</th><th>考生</th><th>得分</th><th>答对</th><th>答错</th><th>用时(秒)</th></tr>");
        for (MockRecord r : saved) {
            sb.append("<tr><td>").append(r.Ranking).append("</td><td>").append(r.operid).append("</td><td>").append(r.uScore)
                    .append("</td><td>").append(r.rightNum).append("</td><td>").append(r.mistakeNum).append("</td><td>")
                    .append(r.useTime).append("</td></tr>");
        }
        return sb.append("</table><a href=\"/Simulate\">返回</a></body></html>").toString();
    }

    // ---- generated files ----

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid-colour RGB PNG. */
    private static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    z.write(0);
                    for (int x = 0; x < width; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        d.writeInt(body.length);
        d.write(type.getBytes(StandardCharsets.US_ASCII));
        d.write(body);
        d.writeInt((int) crc.getValue());
    }

    /** A small MP4-typed file: an ftyp box and a free box. */
    private static byte[] video() {
        byte[] bytes = new byte[2048];
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(ftyp, 0, bytes, 0, ftyp.length);
        int free = bytes.length - ftyp.length;
        byte[] box = {(byte) (free >> 24), (byte) (free >> 16), (byte) (free >> 8), (byte) free, 'f', 'r', 'e', 'e'};
        System.arraycopy(box, 0, bytes, ftyp.length, box.length);
        return bytes;
    }

    /** The newer app version's package file (a zip, as packages are). */
    private static byte[] apk(App app) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((app.packageName + " " + app.versionName + " (" + app.versionCode + ")\n" + app.changeLog)
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
