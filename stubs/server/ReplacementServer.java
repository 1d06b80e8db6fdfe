// Stand-in for the app's back-end server (http://203.0.113.10:8088/<root>/..., roots COGADoctorServer,
// DoctorServer, appserver, server). The app reaches it only through the JVM proxy setting
// (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so a request arrives with the absolute URL in its
// request line; it is answered by the last two segments of the path (e.g. user/login), whatever the
// root. Each instance works on a fresh in-memory copy of /server/data.json; images come from
// /server/img/ and from uploads. Wire format: ?jsonData=<hex of UTF-8 JSON>, answers
// {"json":"<hex of {"retCode":..,"Data":{..}}>"} (200 ok, 404 not found, 407 phone registered, 400 bad
// request). Texts inside Data (article content and description, message content, selfDesc, agreement,
// help, sysInfo, image paths) are hex-encoded the same way; data.json holds them as plain text.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import unnamed.CodecUtil;

public class ReplacementServer implements HttpHandler {
    private static final String IMG = "http://203.0.113.10:8088/server/img/";
    // articleType -> its article groups, in list order (1 科研合作, 2 学会, 3 新闻, 4 行业资讯)
    private static final Map<String, int[]> GROUPS = Map.of("1", new int[]{7, 8, 9, 10}, "2", new int[]{11, 12, 13},
            "3", new int[]{1, 2, 3, 4, 5, 6}, "4", new int[]{21, 22, 23});

    private final ObjectMapper mapper = new ObjectMapper();
    private final ObjectNode data;
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final HttpServer http;

    private ReplacementServer(int port) throws IOException {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/server/data.json")) {
            data = (ObjectNode) mapper.readTree(in);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static ReplacementServer start(int port) throws IOException {
        return new ReplacementServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** What the server holds now (users, articles, messages, favourites, feedback, ...), live. */
    public JsonNode data() {
        return data;
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("replacement server on 127.0.0.1:" + server.getPort());
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        String name = path[path.length - 1];
        String endpoint = path.length > 1 ? path[path.length - 2] + "/" + name : name;
        Map<String, String> query = new HashMap<String, String>();
        if (ex.getRequestURI().getRawQuery() != null) {
            for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        if (endpoint.startsWith("img/")) {
            body = uploads.get(name);
            if (body == null) {
                try (InputStream in = ReplacementServer.class.getResourceAsStream("/server/img/" + name)) {
                    body = in == null ? new byte[0] : in.readAllBytes();
                }
            }
            status = body.length > 0 ? 200 : 404;
            type = "image/png";
        } else if (name.equals("update")) {
            // 更新检查(非 jsonData 格式): {"status":1|0,"version":"<name>"}
            ObjectNode check = mapper.createObjectNode();
            JsonNode version = data.path("system").path("version");
            try {
                check.put("status", version.path("code").getIntValue() > Integer.parseInt(query.get("version_code")) ? 1 : 0);
                check.put("version", version.path("name").getTextValue());
            } catch (NumberFormatException e) {
                status = 400;
            }
            body = mapper.writeValueAsBytes(check);
        } else {
            ObjectNode out = mapper.createObjectNode();
            String code;
            try {
                String json = query.get("jsonData");
                code = answer(endpoint, json == null ? mapper.createObjectNode() : mapper.readTree(CodecUtil.decode(json)), out, ex);
            } catch (IOException | RuntimeException e) {
                code = "400";
            }
            ObjectNode text = mapper.createObjectNode();
            text.put("retCode", code);
            text.put("Data", code.equals("200") ? out : mapper.createObjectNode());
            ObjectNode wrap = mapper.createObjectNode();
            wrap.put("json", CodecUtil.encode(mapper.writeValueAsString(text)));
            body = mapper.writeValueAsBytes(wrap);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Does the endpoint's work with the request's parameters, fills Data (out) and returns the retCode. */
    private String answer(String endpoint, JsonNode params, ObjectNode out, HttpExchange ex) throws IOException {
        ObjectNode user = find("users", "id", param(params, "userId"));
        switch (endpoint) {
            case "user/login": {
                ObjectNode u = find("users", "cellphone", param(params, "cellphone"));
                if (u == null || !u.path("password").getTextValue().equals(param(params, "password"))) return "404";
                out.putAll(u);
                out.remove("password");
                return "200";
            }
            case "register/phone": {
                if (param(params, "cellphone").isEmpty() || param(params, "password").isEmpty()) return "400";
                if (find("users", "cellphone", param(params, "cellphone")) != null) return "407";
                ObjectNode u = add("users");
                u.put("name", param(params, "name"));
                u.put("nickname", param(params, "name"));
                u.put("age", "");
                u.put("hospital", param(params, "hospital"));
                u.put("cellphone", param(params, "cellphone"));
                u.put("password", param(params, "password"));
                u.put("imgurl", "");
                u.put("type", param(params, "type"));
                return "200";
            }
            case "user/resetPwd": {
                ObjectNode u = find("users", "cellphone", param(params, "cellphone"));
                if (u == null) return "404";
                if (param(params, "password").isEmpty()) return "400";
                u.put("password", param(params, "password"));
                return "200";
            }
            case "user/changeName":
                if (user == null) return "404";
                user.put("name", param(params, "name"));
                return "200";
            case "user/changeImg":
                if (user == null) return "404";
                user.put("imgurl", param(params, "imgURL"));
                return "200";
            case "user/getImg":
                if (user == null) return "404";
                out.put("path", CodecUtil.encode(user.path("imgurl").getTextValue()));
                return "200";
            case "user/upload": {
                // multipart/form-data: the first part with a filename is the image
                String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                byte[] body = ex.getRequestBody().readAllBytes();
                String text = new String(body, StandardCharsets.ISO_8859_1);
                int file = text.indexOf("filename=");
                if (!contentType.contains("boundary=") || file < 0) return "400";
                String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
                int start = text.indexOf("\r\n\r\n", file) + 4;
                int end = text.indexOf(boundary, start);
                if (start < 4 || end < 0) return "400";
                String name = "upload" + (uploads.size() + 1) + ".png";
                uploads.put(name, Arrays.copyOfRange(body, start, end));
                out.put("path", CodecUtil.encode(IMG + name));
                return "200";
            }
            case "user/favList":
                if (user == null) return "404";
                out.put("favourites", select("favourites", "", "userId", param(params, "userId")));
                return "200";
            case "user/comment":
                comments(param(params, "userId"), out);
                return "200";
            case "system/tops":
            case "top/mainPage":
                out.put("tops", data.path("tops"));
                return "200";
            case "system/sysinfo":
                out.put("sysInfo", CodecUtil.encode(mapper.writeValueAsString(data.path("system").path("sysInfo"))));
                return "200";
            case "system/agreement":
            case "system/help":
                out.put(endpoint.substring(7), CodecUtil.encode(data.path("system").path(endpoint.substring(7)).getTextValue()));
                return "200";
            case "system/updateInfo": {
                ObjectNode info = out.putObject("updateInfo");
                info.put("version", data.path("system").path("version").path("name").getTextValue());
                info.put("content", data.path("system").path("version").path("content").getTextValue());
                return "200";
            }
            case "system/feedback": {
                if (param(params, "content").isEmpty()) return "400";
                ObjectNode f = add("feedback");
                f.put("userId", param(params, "userId"));
                f.put("content", param(params, "content"));
                f.put("time", now());
                return "200";
            }
            case "article/articleList":
                return articleList(params, out);
            case "article/articleInfo": {
                ObjectNode a = find("articles", "id", param(params, "articleId"));
                if (a == null) return "404";
                out.put("article", article(a));
                out.put("messages", messages("a" + param(params, "articleId"), "in" + param(params, "articleId")));
                return "200";
            }
            case "research/mainPage": {
                String[] keys = {"specialistTeams", "incubator", "support"};
                for (int i = 0; i < keys.length; i++) {
                    ArrayNode list = out.putArray(keys[i]);
                    for (JsonNode a : select("articles", "", "articlegroup", String.valueOf(7 + i))) list.add(article(a));
                }
                ArrayNode friends = out.putArray("friends");
                for (JsonNode a : select("articles", "", "articlegroup", "10")) {
                    ObjectNode link = friends.addObject();
                    link.put("id", a.path("id").getTextValue());
                    link.put("name", a.path("articlename").getTextValue());
                    link.put("url", a.path("articlecontent").getTextValue());
                }
                return "200";
            }
            case "research/specialistTeam":
                if (find("articles", "id", param(params, "teamId")) == null) return "404";
                out.put("specialists", select("specialists", "", "teamId", param(params, "teamId")));
                out.put("messages", messages("st" + param(params, "teamId")));
                return "200";
            case "message/gotoTarget": {
                String target = param(params, "targetId");
                ObjectNode a = find("articles", "id", target.substring(target.startsWith("a") ? 1 : 2));
                if (a == null) return "404";
                if (target.startsWith("st")) {
                    ObjectNode team = out.putObject("specialistTeam");
                    team.put("id", a.path("id").getTextValue());
                    team.put("name", a.path("articlename").getTextValue());
                    team.put("content", CodecUtil.encode(a.path("articlecontent").getTextValue()));
                }
                return "200";
            }
            case "message/messageList":
                out.put("systemboard", userMessages(param(params, "userId"), "0"));
                out.put("messageboard", userMessages(param(params, "userId"), "2"));
                return "200";
            case "message/messageMore":
                out.put("messages", userMessages(param(params, "userId"), param(params, "type")));
                return "200";
            case "message/addMessage":
            case "message/replyMessage": {
                boolean reply = endpoint.equals("message/replyMessage");
                ObjectNode from = reply ? find("users", "id", param(params, "messageFrom")) : user;
                if (from == null || (reply && find("messages", "id", param(params, "replyId")) == null)) return "404";
                if (param(params, "content").isEmpty() || param(params, "targetId").isEmpty()) return "400";
                ObjectNode m = add("messages");
                m.put("type", reply && !param(params, "type").isEmpty() ? param(params, "type") : "2");
                m.put("targetId", param(params, "targetId"));
                m.put("messagefrom", from.path("id").getTextValue());
                m.put("messageTo", reply ? param(params, "messageTo") : "");
                m.put("replyId", reply ? param(params, "replyId") : "0");
                m.put("content", param(params, "content"));
                m.put("time", now());
                return "200";
            }
            case "doctor/mainPage": {
                ArrayNode doctors = out.putArray("doctors");
                for (JsonNode d : data.path("doctors")) doctors.add(doctor(d));
                for (int i = 1; i <= 5; i++) out.put("class" + i, select("videos", "", "group", String.valueOf(i)));
                out.put("Operation", data.path("operations"));
                return "200";
            }
            case "doctor/doctorList": {
                ArrayNode doctors = out.putArray("doctors");
                for (JsonNode d : select("doctors", param(params, "name"))) doctors.add(doctor(d));
                return "200";
            }
            case "doctor/doctorInfo": {
                ObjectNode d = find("doctors", "id", param(params, "doctorId"));
                if (d == null) return "404";
                out.put("doctor", doctor(d));
                out.put("messages", messages("do" + param(params, "doctorId")));
                return "200";
            }
            case "video/classVideoList":
                out.put("videos", select("videos", "", "group", param(params, "group")));
                return "200";
            case "video/workVideoList":
                out.put("videos", data.path("operations"));
                return "200";
            case "video/videoTop": {
                ArrayNode tops = out.putArray("videoTop");
                for (JsonNode v : data.path("recordVideos")) {
                    ObjectNode top = tops.addObject();
                    top.put("id", v.path("id").getTextValue());
                    top.put("toptitle", v.path("name").getTextValue());
                    top.put("imgurl", v.path("imgurl").getTextValue());
                    top.put("vURL", v.path("vURL").getTextValue());
                    top.put("description", v.path("description").getTextValue());
                }
                return "200";
            }
            case "video/meeting":
                out.put("meeting", data.path("meetings"));
                return "200";
            case "video/meetingHall":
                if (find("meetings", "id", param(params, "meetingId")) == null) return "404";
                out.put("meetingHall", select("halls", "", "meetingId", param(params, "meetingId")));
                return "200";
            case "video/recordVideos":
                if (param(params, "meetingId").isEmpty() && param(params, "meetingHallId").isEmpty()) return "400";
                out.put("videos", select("recordVideos", "", "meetingId", param(params, "meetingId"), "meetingHallId", param(params, "meetingHallId")));
                return "200";
            case "search/firstLevel":
            case "search/secondLevel":
            case "search/thirdLevel": {
                // type 0 讲堂(专科讲座+手术演示), 1 会议录像(可限会议、会场), 2 专科讲座, 3 手术演示
                String type = param(params, "type");
                ArrayNode videos = out.putArray("videos");
                if (type.equals("0") || type.equals("2")) videos.addAll(select("videos", param(params, "name")));
                if (type.equals("0") || type.equals("3")) videos.addAll(select("operations", param(params, "name")));
                if (type.equals("1")) videos.addAll(select("recordVideos", param(params, "name"), "meetingId", param(params, "meetingId"), "meetingHallId", param(params, "meetingHallId")));
                return type.matches("[0-3]") ? "200" : "400";
            }
            default:
                return "404";
        }
    }

    /**
     * list1..listN: the matching articles of each group of the type, in group order; the association list
     * of group 12 ends with its headline (articleid, articlepic, articledesc of the article marked
     * headline); articles: all matches. Filters: articleGroup (-1 = all), group (sub-block of group 8),
     * articleName.
     */
    private String articleList(JsonNode params, ObjectNode out) {
        String type = param(params, "articleType");
        int group = param(params, "articleGroup").isEmpty() ? -1 : Integer.parseInt(param(params, "articleGroup"));
        for (Map.Entry<String, int[]> e : GROUPS.entrySet()) {
            if (type.isEmpty() && Arrays.stream(e.getValue()).anyMatch(g -> g == group)) type = e.getKey();
        }
        int[] groups = GROUPS.get(type);
        if (groups == null) return "400";
        ArrayNode all = mapper.createArrayNode();
        for (int i = 0; i < groups.length; i++) {
            ArrayNode list = out.putArray("list" + (i + 1));
            ObjectNode headline = null;
            if (group != -1 && group != groups[i]) continue;
            for (JsonNode a : select("articles", "", "articlegroup", String.valueOf(groups[i]), "block", param(params, "group"))) {
                if (!a.path("articlename").getTextValue().contains(param(params, "articleName"))) continue;
                list.add(article(a));
                all.add(article(a));
                if (a.path("headline").getBooleanValue()) {
                    headline = mapper.createObjectNode();
                    headline.put("id", a.path("id").getTextValue());
                    headline.put("articleid", a.path("id").getTextValue());
                    headline.put("articlename", a.path("articlename").getTextValue());
                    headline.put("articlepic", a.path("articlepic").getTextValue());
                    headline.put("articledesc", CodecUtil.encode(a.path("articledesc").getTextValue()));
                }
            }
            if (headline != null) list.add(headline);
        }
        out.put("articles", all);
        return "200";
    }

    /** comments: [{"comment0":[..]}, {"comment1":[..]}, ..], one list per target the user wrote on or got a reply on. */
    private void comments(String userId, ObjectNode out) {
        Map<String, ArrayNode> threads = new LinkedHashMap<String, ArrayNode>();
        for (JsonNode m : userMessages(userId, "2")) {
            String target = m.path("targetId").getTextValue();
            if (!threads.containsKey(target)) threads.put(target, mapper.createArrayNode());
            boolean own = m.path("messagefrom").getTextValue().equals(userId);
            ObjectNode c = threads.get(target).addObject();
            c.put("id", m.path("id").getTextValue());
            c.put("targetid", target);
            c.put("time", m.path("time").getTextValue());
            c.put("name", m.path("sendname").getTextValue());
            c.put("title", title(target));
            c.put("content", m.path("content").getTextValue());
            c.put("replyid", own ? "0" : m.path("replyId").getTextValue());
        }
        ArrayNode comments = out.putArray("comments");
        for (ArrayNode thread : threads.values()) {
            String key = "comment" + comments.size();
            comments.addObject().put(key, thread);
        }
    }

    /** The name of a message target: "a"/"in"+article id, "st"+team (article) id, "do"+doctor id. */
    private String title(String target) {
        JsonNode found = target.startsWith("do") ? find("doctors", "id", target.substring(2))
                : find("articles", "id", target.substring(target.startsWith("a") ? 1 : 2));
        return found == null ? "" : found.has("name") ? found.path("name").getTextValue() : found.path("articlename").getTextValue();
    }

    /** The user's messages of a type, newest first: type "0" notices to all or to the user, otherwise board messages from or to the user. */
    private ArrayNode userMessages(String userId, String type) {
        List<JsonNode> found = new ArrayList<JsonNode>();
        for (JsonNode m : data.path("messages")) {
            String to = m.path("messageTo").getTextValue();
            if (type.equals("0") ? m.path("type").getTextValue().equals("0") && (to.isEmpty() || to.equals(userId))
                    : m.path("type").getTextValue().equals("2") && !userId.isEmpty() && (to.equals(userId) || m.path("messagefrom").getTextValue().equals(userId))) {
                found.add(m);
            }
        }
        return newestFirst(found);
    }

    /** The board messages on the given targets, newest first. */
    private ArrayNode messages(String... targets) {
        List<JsonNode> found = new ArrayList<JsonNode>();
        for (JsonNode m : data.path("messages")) {
            if (m.path("type").getTextValue().equals("2") && Arrays.asList(targets).contains(m.path("targetId").getTextValue())) found.add(m);
        }
        return newestFirst(found);
    }

    /** Messages as the app reads them: newest first, content encoded, with the sender's name and image. */
    private ArrayNode newestFirst(List<JsonNode> found) {
        found.sort((a, b) -> a.path("time").getTextValue().equals(b.path("time").getTextValue())
                ? Integer.parseInt(b.path("id").getTextValue()) - Integer.parseInt(a.path("id").getTextValue())
                : b.path("time").getTextValue().compareTo(a.path("time").getTextValue()));
        ArrayNode list = mapper.createArrayNode();
        for (JsonNode m : found) {
            ObjectNode msg = list.addObject();
            msg.putAll((ObjectNode) m);
            msg.put("content", CodecUtil.encode(m.path("content").getTextValue()));
            ObjectNode sender = find("users", "id", m.path("messagefrom").getTextValue());
            msg.put("sendname", sender == null ? "系统" : sender.path("name").getTextValue());
            msg.put("sendimg", sender == null ? "" : sender.path("imgurl").getTextValue());
        }
        return list;
    }

    /** An article as the app reads it: articleid, encoded description and (except for links) encoded content. */
    private ObjectNode article(JsonNode a) {
        ObjectNode copy = mapper.createObjectNode();
        copy.putAll((ObjectNode) a);
        copy.put("articleid", a.path("id").getTextValue());
        copy.put("articledesc", CodecUtil.encode(a.path("articledesc").getTextValue()));
        if (!a.path("articletype").getTextValue().equals("Link")) {
            copy.put("articlecontent", CodecUtil.encode(a.path("articlecontent").getTextValue()));
        }
        return copy;
    }

    /** A doctor as the app reads it: selfDesc encoded. */
    private ObjectNode doctor(JsonNode d) {
        ObjectNode copy = mapper.createObjectNode();
        copy.putAll((ObjectNode) d);
        copy.put("selfDesc", CodecUtil.encode(d.path("selfDesc").getTextValue()));
        return copy;
    }

    /** The elements of data[key] whose name contains nameFilter and whose fields equal the given values (empty = any). */
    private ArrayNode select(String key, String nameFilter, String... fieldsAndValues) {
        ArrayNode found = mapper.createArrayNode();
        for (JsonNode item : data.path(key)) {
            boolean match = item.path("name").asText().contains(nameFilter);
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                match &= fieldsAndValues[i + 1].isEmpty() || fieldsAndValues[i + 1].equals(item.path(fieldsAndValues[i]).asText());
            }
            if (match) found.add(item);
        }
        return found;
    }

    private ObjectNode find(String key, String field, String value) {
        for (JsonNode item : data.path(key)) {
            if (!value.isEmpty() && value.equals(item.path(field).asText())) return (ObjectNode) item;
        }
        return null;
    }

    /** Appends a new element with the next id to data[key]. */
    private ObjectNode add(String key) {
        int id = 0;
        for (JsonNode item : data.path(key)) id = Math.max(id, Integer.parseInt(item.path("id").asText()));
        ObjectNode item = ((ArrayNode) data.path(key)).addObject();
        item.put("id", String.valueOf(id + 1));
        return item;
    }

    /** A request parameter as text; missing, null or "null" gives "". */
    private static String param(JsonNode params, String key) {
        String value = params.path(key).isValueNode() ? params.path(key).asText() : "";
        return value.equals("null") ? "" : value;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
