/*
 * Stand-in for the SDK's social and game servers (social API, friends and messages, save data,
 * guest accounts, login center, adult check, promotion, analytics logs): a plain HTTP server for
 * the tests and the example. It keeps users, friends, requests, invitations, messages and save
 * data in memory, seeded from seed.json, stores what it is sent and answers from what it holds.
 * Requests are JSON objects POSTed to the paths of com.galvivo.protocol.UrlManager; the caller is
 * the user whose vid is in the "cookies" param. Replies: {"error_code", "error_msg", "data"}.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Iterator;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {
    static final int AUTH = 1300, NO_USER = 2001, NOTHING = 2002, MISSING = 2003, ALREADY = 2004;
    /** A 1x1 picture: every promotion image. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    private static final String[] PROFILE = {"uid", "name", "picture", "comment", "country", "email", "fbid", "is_test_account"};

    private final HttpServer http;
    private final JSONObject db;
    private final JSONObject users = new JSONObject(), saves = new JSONObject(), pgs = new JSONObject(), devices = new JSONObject();
    private final JSONArray walls = new JSONArray(), images = new JSONArray(), logs = new JSONArray();
    private int next = 5000;

    private StandInServer(int port) throws Exception {
        InputStream in = StandInServer.class.getResourceAsStream("/seed.json");
        byte[] seed = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/seed.json"));
        db = new JSONObject(new String(seed, StandardCharsets.UTF_8));
        JSONArray list = db.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) users.put(list.getJSONObject(i).getString("uid"), list.getJSONObject(i));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) {
        System.out.println("stand-in server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8710).url());
    }

    private void handle(HttpExchange x) throws java.io.IOException {
        String path = x.getRequestURI().getPath();
        byte[] out;
        int status = 200;
        if (path.startsWith("/promotion/image/")) {
            out = Base64.getDecoder().decode(PNG);
            x.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            try {
                String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Object reply;
                synchronized (this) {
                    reply = answer(path, body.isBlank() ? new JSONObject() : new JSONObject(body));
                }
                if (reply == null) status = 404;
                out = String.valueOf(reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                status = 400;
                out = e.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        x.sendResponseHeaders(status, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("error_code", 0).put("error_msg", "").put("data", data);
    }

    static JSONObject err(int code, String msg) throws JSONException {
        return new JSONObject().put("error_code", code).put("error_msg", msg);
    }

    static JSONObject profile(JSONObject u) throws JSONException { return new JSONObject(u, PROFILE); }

    private JSONObject byVid(String vid) {
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            JSONObject u = users.optJSONObject(it.next());
            if (u.optString("vid").equals(vid)) return u;
        }
        return null;
    }

    private Object answer(String path, JSONObject in) throws JSONException {
        if (path.startsWith("/social/web/")) {
            String title = db.getJSONObject("pages").optString(path.substring(12), null);
            return title == null ? null : ok(new JSONObject().put("page", path.substring(12)).put("title", title));
        }
        if (path.startsWith("/promotion/")) return promotion(path.substring(11), in);
        if (path.equals("/analytics/log")) {
            JSONArray sent = in.optJSONArray("logs");
            for (int i = 0; sent != null && i < sent.length(); i++) logs.put(sent.get(i));
            return new JSONObject().put("result", 0).put("count", logs.length());
        }
        Object open = open(path, in);
        if (open != null) return open;
        JSONObject cookies = in.optJSONObject("cookies");
        JSONObject me = cookies == null ? null : byVid(cookies.optString("vid"));
        if (me == null) return err(AUTH, "no user for the cookies' vid");
        return mine(path, in, me, me.getString("uid"), cookies.optString("did"));
    }

    /** Requests that need no caller. */
    private Object open(String path, JSONObject in) throws JSONException {
        String uid = in.optString("uid"), guest = in.optString("guest_uid");
        switch (path) {
            case "/social/guest/key":
                if (!guest.isEmpty() && !users.has(guest)) return err(NO_USER, "unknown guest_uid");
                return ok(new JSONObject().put("guest_key", UUID.randomUUID().toString()));
            case "/social/guest/generate":
                if (in.optString("signature").isEmpty()) return err(MISSING, "signature missing");
                String id = String.valueOf(next++);
                users.put(id, new JSONObject().put("uid", id).put("vid", "g" + id).put("name", "Guest " + id).put("did", in.optString("did")));
                return ok(new JSONObject().put("guest_uid", id).put("vid", "g" + id));
            case "/social/guest/login":
                if (!users.has(guest)) return err(NO_USER, "unknown guest_uid");
                return ok(session(users.getJSONObject(guest)));
            case "/social/social/connect":
                if (!users.has(uid)) return err(NO_USER, "unknown uid");
                users.getJSONObject(uid).put("connect", in);
                return ok(profile(users.getJSONObject(uid)));
            case "/social/pgs/set":
                if (!users.has(uid) || in.optString("player_id").isEmpty()) return err(NO_USER, "unknown uid or no player_id");
                pgs.put(in.getString("player_id"), uid);
                return ok(new JSONObject());
            case "/social/pgs/login":
                String linked = pgs.optString(in.optString("player_id"), null);
                return linked == null ? err(NO_USER, "no user for player_id") : ok(session(users.getJSONObject(linked)));
            case "/logincenter/login":
                return users.has(uid) ? ok(session(users.getJSONObject(uid)).put("did", in.optString("did"))) : err(NO_USER, "unknown uid");
            case "/logincenter/getvid": {
                JSONArray uids = in.optJSONArray("uid_list"), vids = new JSONArray();
                for (int i = 0; uids != null && i < uids.length(); i++) {
                    if (!users.has(uids.optString(i))) return err(NO_USER, "unknown uid " + uids.optString(i));
                    vids.put(users.getJSONObject(uids.optString(i)).getString("vid"));
                }
                return ok(new JSONObject().put("vid_list", vids));
            }
            case "/social/profile/get_user": {
                JSONArray ids = in.optJSONArray("user_id"), list = new JSONArray();
                if (ids == null) ids = new JSONArray().put(in.optString("user_id"));
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject u = users.optJSONObject(ids.optString(i));
                    if (u != null) list.put(new JSONObject().put("player_id", u.getString("vid")).put("user_id", u.getString("uid"))
                            .put("profile_name", u.optString("name")).put("profile_img", u.optString("picture")).put("status", "A"));
                }
                return ok(list).put("result_code", 0);
            }
            case "/adult/check": {
                JSONObject u = byVid(in.optString("vid"));
                if (u == null) return new JSONObject().put("result", "").put("msg", "unknown vid");
                if (u.optBoolean("adult")) return new JSONObject().put("result", "N").put("msg", "confirmed");
                return new JSONObject().put("result", "Y").put("msg", "").put("auth_url", url() + "/social/web/adult");
            }
        }
        return null;
    }

    private JSONObject session(JSONObject u) throws JSONException {
        return new JSONObject().put("uid", u.getString("uid")).put("vid", u.getString("vid")).put("vid_type", "v1")
                .put("access_token", UUID.randomUUID().toString());
    }

    /** Requests of the caller [me]. */
    private Object mine(String path, JSONObject in, JSONObject me, String uid, String did) throws JSONException {
        JSONArray friends = db.getJSONArray("friends"), requests = db.getJSONArray("requests"), messages = db.getJSONArray("messages");
        String other = in.optString("uid");
        switch (path) {
            case "/social/user/me": case "/social/user/me/ex": return ok(profile(me));
            case "/social/users": case "/social/users/info": {
                JSONArray uids = in.optJSONArray("uid_list"), list = new JSONArray();
                for (int i = 0; uids != null && i < uids.length(); i++) {
                    if (!users.has(uids.optString(i))) return err(NO_USER, "unknown uid " + uids.optString(i));
                    list.put(profile(users.getJSONObject(uids.optString(i))));
                }
                return ok(list);
            }
            case "/social/user/modify": me.put("comment", in.optString("comment")); return ok(profile(me));
            case "/social/user/me/notification": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject m = messages.getJSONObject(i);
                    if (m.getString("to").equals(uid) && !m.optBoolean("read")) list.put(new JSONObject(m.toString()));
                    if (m.getString("to").equals(uid)) m.put("read", true);
                }
                return ok(new JSONObject().put("notification", list.length()).put("messages", list));
            }
            case "/social/wall/write":
                walls.put(new JSONObject(in, new String[]{"text", "picture", "video_link"}).put("uid", uid));
                return ok(new JSONObject().put("wall_id", walls.length()));
            case "/social/guest/savedata/status":
                if (!users.has(other)) return err(NO_USER, "unknown uid");
                return ok(new JSONObject().put("has_data", saves.has(other)));
            case "/social/user/delete":
                if (!other.equals(uid)) return err(AUTH, "uid is not the caller's");
                users.remove(uid);
                return ok(new JSONObject());
            case "/social/device/registered": {
                boolean known = devices.has(did);
                devices.put(did, true);
                return ok(new JSONObject().put("registered", known));
            }
            case "/social/device/pgs":
                return ok(new JSONObject().put("code", devices.has(did) ? 0 : 1));
            case "/other/savedata/upload":
                if (!in.has("data")) return err(MISSING, "data missing");
                saves.put(uid, new JSONObject(in, new String[]{"data", "hash"}));
                return ok(new JSONObject());
            case "/other/savedata/download":
                return saves.has(uid) ? ok(saves.getJSONObject(uid)) : err(NOTHING, "no save data");
            case "/other/savedata/delete":
                return saves.remove(uid) != null ? ok(new JSONObject()) : err(NOTHING, "no save data");
            case "/other/image/upload":
                if (in.optString("image").isEmpty()) return err(MISSING, "image missing");
                images.put(in.getString("image"));
                return ok(new JSONObject().put("url", url() + "/other/image/" + images.length()));
            case "/friend/friends/all": case "/friend/friends/ingame": case "/friend/friends/outgame":
            case "/friend/friends/all/ex": case "/friend/friends/ingame/ex": case "/friend/friends/outgame/ex": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < friends.length(); i++) {
                    JSONArray f = friends.getJSONArray(i);
                    JSONObject u = users.optJSONObject(f.getString(0).equals(uid) ? f.getString(1) : f.getString(1).equals(uid) ? f.getString(0) : "");
                    if (u == null) continue;
                    boolean game = u.optBoolean("in_game");
                    if (path.contains("ingame") && !game || path.contains("outgame") && game) continue;
                    JSONObject p = profile(u).put("is_" + f.getString(2), true);
                    list.put(path.endsWith("/ex") ? p.put("game_friend", game) : p);
                }
                return ok(new JSONObject().put("friend", list));
            }
            case "/friend/friends/invite": {
                JSONArray list = new JSONArray(), invitations = db.getJSONArray("invitations");
                for (int i = 0; i < invitations.length(); i++) {
                    JSONArray v = invitations.getJSONArray(i);
                    if (v.getString(0).equals(uid) && users.has(v.getString(1)) && list.length() < in.optInt("limit", Integer.MAX_VALUE))
                        list.put(profile(users.getJSONObject(v.getString(1))));
                }
                return ok(new JSONObject().put("friend", list));
            }
            case "/friend/friends/request": {
                String to = in.optString("friend_uid");
                if (!users.has(to)) return err(NO_USER, "unknown friend_uid");
                for (int i = 0; i < friends.length(); i++) {
                    JSONArray f = friends.getJSONArray(i);
                    if (f.getString(0).equals(uid) && f.getString(1).equals(to) || f.getString(1).equals(uid) && f.getString(0).equals(to))
                        return err(ALREADY, "already friends");
                }
                requests.put(new JSONArray().put(uid).put(to));
                return ok(new JSONObject());
            }
            case "/friend/friends/reject":
                for (int i = 0; i < requests.length(); i++)
                    if (requests.getJSONArray(i).getString(0).equals(other) && requests.getJSONArray(i).getString(1).equals(uid)) {
                        requests.remove(i);
                        return ok(new JSONObject());
                    }
                return err(NOTHING, "no request from " + other);
            case "/friend/friends/facebook":
                if (in.optString("token").isEmpty()) return err(MISSING, "token missing");
                me.put("facebook_token", in.getString("token"));
                return ok(new JSONObject());
            case "/friend/friends/receive": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < requests.length(); i++) {
                    JSONObject from = users.optJSONObject(requests.getJSONArray(i).getString(0));
                    if (requests.getJSONArray(i).getString(1).equals(uid) && from != null && list.length() < in.optInt("count", Integer.MAX_VALUE))
                        list.put(profile(from));
                }
                return ok(new JSONObject().put("friend", list));
            }
            case "/friend/message/write":
                if (!users.has(other)) return err(NO_USER, "unknown uid");
                messages.put(new JSONObject(in, new String[]{"text", "picture", "thumbnail", "push", "invite"}).put("from", uid).put("to", other));
                return ok(new JSONObject().put("message_id", messages.length()));
            case "/friend/message/count": {
                int unread = 0, invites = 0, received = 0;
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject m = messages.getJSONObject(i);
                    if (m.getString("to").equals(uid) && !m.optBoolean("read")) unread++;
                    if (m.getString("to").equals(uid) && m.optBoolean("invite")) invites++;
                }
                for (int i = 0; i < requests.length(); i++) if (requests.getJSONArray(i).getString(1).equals(uid)) received++;
                return ok(new JSONObject().put("notification", unread).put("invite", invites).put("receive_friends", received));
            }
        }
        if (!path.startsWith("/social/user/")) return null;
        JSONObject u = users.optJSONObject(path.substring(13));
        return u == null ? err(NO_USER, "unknown uid") : ok(profile(u));
    }

    private Object promotion(String path, JSONObject in) throws JSONException {
        JSONArray banners = db.getJSONArray("banners"), shown = new JSONArray(), images = new JSONArray(), pids = new JSONArray();
        JSONObject banner = null;
        for (int i = 0; i < banners.length(); i++) {
            JSONObject b = banners.getJSONObject(i);
            if (b.getString("pid").equals(in.optString("pid"))) banner = b;
            if (!in.optString("type").isEmpty() && !b.getString("type").equals(in.optString("type"))) continue;
            shown.put(new JSONObject(b.toString()).put("image", url() + b.getString("image")));
            images.put(url() + b.getString("image"));
            pids.put(b.getString("pid"));
        }
        JSONObject reply = new JSONObject().put("result_code", 200).put("result_msg", "");
        if ((path.equals("init") || path.equals("banner")) && in.optString("appid").isBlank())
            return new JSONObject().put("result_code", 400).put("result_msg", "appid missing");
        switch (path) {
            case "init": return reply.put("banners", shown).put("image_list", images).put("activate_cross_pid_list", pids);
            case "banner": return reply.put("banners", shown);
            case "news/log/click": case "news/log/open":
                if (banner == null) return new JSONObject().put("result_code", 404).put("result_msg", "unknown pid");
                String counter = path.endsWith("click") ? "clicks" : "opens";
                banner.put(counter, banner.optInt(counter) + 1);
                return reply.put("id", banner.getString("pid") + "-" + banner.getInt(counter)).put("tail", banner.getString("tail"));
        }
        return null;
    }
}
