// STAND-IN for the school's API server, which cannot be had here: see the class comment and README.md.
package com.brisatec.sport.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN for the school's API server (Constant.getApiUrl()), which cannot be had here.
 * It answers every path the app calls, in the server's reply form {"sysCode","sysMsg","result"}.
 * Users, fences, articles and the app config come from a data file (stubs/data.json); tokens,
 * races, their points and the read articles are kept in memory, and every reply is computed from
 * them. Start it with: mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=com.brisatec.sport.stub.ApiServer -Dexec.args="8080 stubs/data.json"
 */
public class ApiServer {
    private final HttpServer server;
    private final File dataDir;
    private final JsonObject data;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, Race> races = new HashMap<>();
    private final Map<String, Set<String>> readArticles = new HashMap<>();
    private int nextRaceId = 1;

    static class Race {
        String id;
        String account;
        boolean open = true;
        boolean valid = false;
        List<JsonObject> points = new ArrayList<>();
        List<JsonObject> flyingPoints = new ArrayList<>();

        /** The distance run is the largest totalDistance (whole metres) among the stored points. */
        int distance() {
            int max = 0;
            for (JsonObject point : points) {
                max = Math.max(max, (int) Double.parseDouble(point.get("totalDistance").getAsString()));
            }
            return max;
        }
    }

    public ApiServer(int port, File dataFile) throws IOException {
        dataDir = dataFile.getAbsoluteFile().getParentFile();
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public ApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/data.json");
        ApiServer apiServer = new ApiServer(port, dataFile).start();
        System.out.println("API stand-in on http://127.0.0.1:" + apiServer.getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/download/appPackage.do")) {
                String name = data.getAsJsonObject("appConfig").get("packageFile").getAsString();
                sendFile(exchange, new File(dataDir, name), "application/vnd.android.package-archive");
            } else if (path.startsWith("/images/")) {
                sendFile(exchange, new File(dataDir, path.substring("/images/".length()).replace("/", "")), "image/png");
            } else {
                JsonObject reply = answer(path, readForm(exchange), "http://" + exchange.getRequestHeaders().getFirst("Host"));
                if (reply == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException ex) {
            send(exchange, 500, "text/plain", String.valueOf(ex).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The reply to one form POST, or null for a path the server does not have. */
    JsonObject answer(String path, Map<String, String> form, String baseUrl) {
        switch (path) {
            case "/front/frontUser/1.0/login.do":
                return login(form.get("account"), form.get("password"));
            case "/config/1.0/getConfig.do":
                return config(baseUrl);
            case "/config/1.0/getRaceSet.do":
                JsonObject raceSet = new JsonObject();
                raceSet.add("fenceList", data.get("fences"));
                return reply("1000", "成功", raceSet);
        }
        JsonObject user = tokens.get(form.get("token"));
        if (user == null) {
            return reply("1002", "登录已失效，请重新登录", null);
        }
        String account = user.get("account").getAsString();
        switch (path) {
            case "/front/frontUser/1.0/getCurrentFrontUserInfo.do":
                return userInfo(user);
            case "/front/raceRecord/1.0/getCurrentTermRaceRecordReport.do":
                return report(user);
            case "/front/raceRecord/1.0/startRaceRecord.do":
                return startRace(account);
            case "/front/raceRecord/1.0/addRaceRecordGPS.do":
                return addPoints(account, form.get("params"), false);
            case "/front/raceRecord/1.0/addRaceRecordFlyingGPS.do":
                return addPoints(account, form.get("params"), true);
            case "/front/raceRecord/1.0/endRaceRecord.do":
                return endRace(user, form.get("raceRecordId"), false);
            case "/front/raceRecord/1.0/endRaceRecordForce.do":
                return endRace(user, form.get("raceRecordId"), true);
            case "/front/article/1.0/getNewArticleCount.do":
                return reply("1000", "成功", unreadArticles(account).size());
            case "/front/article/1.0/saveArticleRead.do":
                readArticles.computeIfAbsent(account, k -> new HashSet<>()).addAll(unreadArticles(account));
                return reply("1000", "成功", null);
            default:
                return null;
        }
    }

    private JsonObject login(String account, String password) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("account").getAsString().equals(account) && password != null && !password.isEmpty()
                    && user.get("password").getAsString().equals(password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user);
                return reply("1000", "登录成功", token);
            }
        }
        return reply("1001", "账号或密码错误", null);
    }

    private JsonObject config(String baseUrl) {
        JsonObject appConfig = data.getAsJsonObject("appConfig");
        JsonObject startImage = new JsonObject();
        startImage.addProperty("imageUrl", baseUrl + "/images/" + appConfig.get("startImage").getAsString());
        JsonObject adImage = new JsonObject();
        adImage.addProperty("imageUrl", baseUrl + "/images/" + appConfig.get("adImage").getAsString());
        adImage.addProperty("isShow", appConfig.get("adIsShow").getAsInt());
        JsonObject appPackageInfo = new JsonObject();
        appPackageInfo.addProperty("packageVersion", appConfig.get("packageVersion").getAsString());
        appPackageInfo.addProperty("downloadUrl", baseUrl + "/download/appPackage.do");
        JsonObject result = new JsonObject();
        result.add("startImage", startImage);
        result.add("adImage", adImage);
        result.add("appPackageInfo", appPackageInfo);
        return reply("1000", "成功", result);
    }

    private JsonObject userInfo(JsonObject user) {
        JsonObject frontUserInfo = new JsonObject();
        frontUserInfo.add("realName", user.get("realName"));
        frontUserInfo.add("empNo", user.get("empNo"));
        JsonObject appConfigInfo = new JsonObject();
        appConfigInfo.add("loginValidate", user.get("loginValidate"));
        appConfigInfo.add("isOpenRace", user.get("isOpenRace"));
        JsonObject studentInfo = new JsonObject();
        studentInfo.add("schoolName", user.get("schoolName"));
        JsonObject result = new JsonObject();
        result.add("frontUserInfo", frontUserInfo);
        result.add("appConfigInfo", appConfigInfo);
        result.add("studentInfo", studentInfo);
        return reply("1000", "成功", result);
    }

    /** The valid runs of the data file and of this server's life, in metres. */
    private List<Integer> validRuns(String account) {
        List<Integer> runs = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("account").getAsString().equals(account)) {
                for (JsonElement distance : user.getAsJsonArray("finishedRaces")) {
                    runs.add(distance.getAsInt());
                }
            }
        }
        for (Race race : races.values()) {
            if (race.account.equals(account) && race.valid) {
                runs.add(race.distance());
            }
        }
        return runs;
    }

    private int totalMetres(String account) {
        int total = 0;
        for (int distance : validRuns(account)) {
            total += distance;
        }
        return total;
    }

    /** 1 + the number of users (of the class, or of the school) who have run farther. */
    private int place(JsonObject user, boolean sameClass) {
        int mine = totalMetres(user.get("account").getAsString());
        int place = 1;
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject other = element.getAsJsonObject();
            if (sameClass && !other.get("className").getAsString().equals(user.get("className").getAsString())) {
                continue;
            }
            if (totalMetres(other.get("account").getAsString()) > mine) {
                place++;
            }
        }
        return place;
    }

    private JsonObject report(JsonObject user) {
        String account = user.get("account").getAsString();
        double finishKm = totalMetres(account) / 1000.0;
        JsonObject result = new JsonObject();
        result.addProperty("term", data.get("term").getAsString());
        result.addProperty("minMileage", user.get("minMileage").getAsInt());
        result.addProperty("residueDistance", String.format("%.2f", Math.max(0, data.get("termMileageKm").getAsDouble() - finishKm)));
        result.addProperty("coursePlace", place(user, true));
        result.addProperty("allPlace", place(user, false));
        result.addProperty("raceCount", validRuns(account).size());
        result.addProperty("finishDistance", String.format("%.2f", finishKm));
        return reply("1000", "成功", result);
    }

    private JsonObject startRace(String account) {
        for (Race race : races.values()) {
            if (race.account.equals(account) && race.open) {
                return reply("1007", "您有一次未完成的跑步，是否继续？", race.id);
            }
        }
        Race race = new Race();
        race.id = String.valueOf(nextRaceId++);
        race.account = account;
        races.put(race.id, race);
        return reply("1000", "开始跑步", race.id);
    }

    private JsonObject addPoints(String account, String params, boolean flying) {
        JsonArray points;
        try {
            points = JsonParser.parseString(params).getAsJsonArray();
        } catch (RuntimeException ex) {
            return reply("1003", "参数错误", null);
        }
        for (JsonElement element : points) {
            Race race = races.get(element.getAsJsonObject().get("raceRecordId").getAsString());
            if (race == null || !race.account.equals(account) || !race.open) {
                return reply("1004", "跑步记录不存在或已结束", null);
            }
        }
        for (JsonElement element : points) {
            Race race = races.get(element.getAsJsonObject().get("raceRecordId").getAsString());
            (flying ? race.flyingPoints : race.points).add(element.getAsJsonObject());
        }
        return reply("1000", "上传成功", points.size());
    }

    private JsonObject endRace(JsonObject user, String raceRecordId, boolean force) {
        Race race = races.get(raceRecordId);
        if (race == null || !race.account.equals(user.get("account").getAsString()) || !race.open) {
            return reply("1004", "跑步记录不存在或已结束", null);
        }
        int distance = race.distance();
        int minMileage = user.get("minMileage").getAsInt();
        if (force) {
            race.open = false;
            return reply("1000", "本次跑步已结束，成绩无效", null);
        }
        if (distance < minMileage) {
            return reply("1007", String.format("本次里程%.2f公里，未达到最低里程%.2f公里", distance / 1000.0, minMileage / 1000.0), null);
        }
        race.open = false;
        race.valid = true;
        return reply("1000", String.format("本次跑步有效，里程%.2f公里", distance / 1000.0), null);
    }

    private Set<String> unreadArticles(String account) {
        Set<String> unread = new HashSet<>();
        Set<String> read = readArticles.getOrDefault(account, new HashSet<>());
        for (JsonElement element : data.getAsJsonArray("articles")) {
            String id = element.getAsJsonObject().get("id").getAsString();
            if (!read.contains(id)) {
                unread.add(id);
            }
        }
        return unread;
    }

    private static JsonObject reply(String sysCode, String sysMsg, Object result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("sysCode", sysCode);
        reply.addProperty("sysMsg", sysMsg);
        if (result instanceof JsonElement) {
            reply.add("result", (JsonElement) result);
        } else if (result instanceof Number) {
            reply.addProperty("result", (Number) result);
        } else if (result != null) {
            reply.addProperty("result", result.toString());
        }
        return reply;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
