// Stands in for the app's server: the same calls over HTTP, in memory, seeded from stubs/data.json.
package stubs;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
  private static final class Refusal extends RuntimeException {
    final int code;
    Refusal(int code, String message) { super(message); this.code = code; }
  }

  private static final Gson GSON = new Gson();
  private final HttpServer http;
  private final JsonObject data;
  private final Map<String, String> tokens = new HashMap<>(), pushTokens = new HashMap<>();
  private final Map<String, Set<String>> favorites = new HashMap<>();
  private String auth;

  private StubServer(int port) throws IOException {
    data = GSON.fromJson(Files.readString(Path.of("stubs/data.json")), JsonObject.class);
    http = HttpServer.create(new InetSocketAddress(port), 0);
    http.createContext("/", this::handle);
    http.start();
  }

  public static StubServer start(int port) throws IOException { return new StubServer(port); }

  public void stop() { http.stop(0); }

  public synchronized String pushTokenOf(String username) { return pushTokens.get(username); }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
    start(port);
    System.out.println("Stub server on http://localhost:" + port + "/");
  }

  private synchronized void handle(HttpExchange x) throws IOException {
    try {
      String path = x.getRequestURI().getPath(), text = new String(x.getRequestBody().readAllBytes(), UTF_8);
      String h = x.getRequestHeaders().getFirst("Authorization");
      auth = h == null ? null : h.replaceFirst("^Bearer ", "");
      int code = 200;
      JsonElement out;
      try {
        JsonObject b = text.isBlank() ? new JsonObject() : GSON.fromJson(text, JsonObject.class);
        out = route(x.getRequestMethod() + path.replaceAll("/\\d+", "/#"), path.replaceAll("\\D", ""), x.getRequestURI().getQuery(), b);
      } catch (Refusal r) {
        code = r.code;
        out = obj("message", r.getMessage());
      } catch (RuntimeException e) {
        code = 400;
        out = obj("message", "bad request: " + e);
      }
      byte[] bytes = out.toString().getBytes(UTF_8);
      x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
      x.sendResponseHeaders(code, bytes.length);
      x.getResponseBody().write(bytes);
    } finally {
      x.close();
    }
  }

  private JsonElement route(String key, String n, String query, JsonObject b) {
    JsonArray list = new JsonArray();
    switch (key) {
      case "POST/auth/login": {
        String pass = s(b, "password"), phone = s(b, "phone");
        if (blank(pass)) {
          if (blank(phone)) throw new Refusal(400, "password or phone is required");
          JsonObject u = find("users", "phone", phone);
          return token(u != null ? u : addUser(phone, "", null, phone));
        }
        JsonObject u = user(s(b, "username"));
        if (u == null || !pass.equals(s(u, "password"))) throw new Refusal(401, "wrong username or password");
        return token(u);
      }
      case "POST/auth/register": {
        String name = s(b, "username"), pass = s(b, "password");
        if (blank(name) || blank(pass)) throw new Refusal(400, "username and password are required");
        if (find("users", "username", name) != null) throw new Refusal(409, "username is taken");
        return token(addUser(name, pass, email(s(b, "email")), s(b, "phone")));
      }
      case "POST/auth/forgot": {
        JsonObject u = user(s(b, "username"));
        if (u == null) throw new Refusal(404, "unknown user");
        return obj("message", "Password reset instructions were sent to " + s(u, "username"));
      }
      case "GET/profile":
        return profile(me());
      case "POST/profile": {
        JsonObject u = me();
        email(s(b, "email"));
        for (String k : List.of("firstName", "lastName", "email", "phone"))
          if (s(b, k) != null) u.addProperty(k, s(b, k));
        return profile(u);
      }
      case "POST/profile/password": {
        JsonObject u = me();
        if (!Objects.equals(s(u, "password"), s(b, "currentPassword"))) throw new Refusal(403, "wrong password");
        if (blank(s(b, "newPassword"))) throw new Refusal(400, "new password is empty");
        u.addProperty("password", s(b, "newPassword"));
        return obj("message", "password changed");
      }
      case "POST/push-token":
        pushTokens.put(s(me(), "username"), s(b, "token"));
        return obj("message", "push token saved");
      case "GET/posts/#":
        return post(n);
      case "GET/posts/related/#":
        for (JsonElement p : data.getAsJsonArray("posts"))
          for (JsonElement c : p.getAsJsonObject().getAsJsonArray("category"))
            if (s(c.getAsJsonObject(), "id").equals(n) && !("exclude=" + s(p.getAsJsonObject(), "id")).equals(query)) list.add(p);
        return list;
      case "GET/posts/#/comments":
        post(n);
        for (JsonElement c : data.getAsJsonArray("comments"))
          if (n.equals(s(c.getAsJsonObject(), "postId"))) list.add(c);
        return list;
      case "POST/comments": {
        JsonObject p = post(s(b, "postId")), u = find("users", "username", tokens.get(String.valueOf(auth)));
        String content = s(b, "content"), name = s(b, "name");
        if (blank(content)) throw new Refusal(400, "the comment is empty");
        email(s(b, "email"));
        JsonArray all = data.getAsJsonArray("comments");
        JsonObject c = obj("id", String.valueOf(all.size() + 1), "postId", p.get("id"), "commentContent", content,
            "commentDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
            "commentAuthor", u != null ? (s(u, "firstName") + " " + s(u, "lastName")).trim() : blank(name) ? "Guest" : name,
            "parent", s(b, "parent"));
        all.add(c);
        p.addProperty("commentCount", num(p, "commentCount") + 1);
        return c;
      }
      case "POST/comments/action": {
        JsonObject c = find("comments", "id", s(b, "commentId"));
        if (c == null) throw new Refusal(404, "unknown comment");
        String action = String.valueOf(s(b, "action"));
        if (!action.matches("like|dislike")) throw new Refusal(400, "action must be like or dislike");
        c.addProperty(action + "s", num(c, action + "s") + 1);
        return c;
      }
      case "GET/posts/#/favorite":
      case "POST/posts/#/favorite": {
        Set<String> f = favorites.computeIfAbsent(s(me(), "username"), k -> new HashSet<>());
        post(n);
        if (key.startsWith("POST") && !f.remove(n)) f.add(n);
        return obj("favorite", f.contains(n));
      }
      case "POST/rate": {
        JsonObject p = post(s(b, "postId"));
        if (s(b, "rate") != null) {
          float rate = b.get("rate").getAsFloat();
          if (rate < 0 || rate > 5) throw new Refusal(400, "rate must be 0 to 5");
          double sum = (p.has("rateSum") ? p.get("rateSum").getAsDouble() : 0) + rate;
          int count = num(p, "rateCount") + 1;
          p.addProperty("rateSum", sum);
          p.addProperty("rateCount", count);
          p.addProperty("rateAverage", String.format(Locale.US, "%.1f", sum / count));
        } else if (s(b, "like") != null) {
          String k = b.get("like").getAsBoolean() ? "likes" : "dislikes";
          p.addProperty(k, num(p, k) + 1);
        } else throw new Refusal(400, "rate or like is required");
        return p;
      }
      default:
        throw new Refusal(404, "no such call: " + key);
    }
  }

  private JsonObject me() {
    if (auth == null) throw new Refusal(401, "login required");
    JsonObject u = find("users", "username", tokens.get(auth));
    if (u == null) throw new Refusal(401, "unknown token");
    return u;
  }

  private JsonObject user(String name) {
    JsonObject u = null;
    for (String k : List.of("username", "email", "phone"))
      if (u == null) u = find("users", k, name);
    return u;
  }

  private JsonObject post(String id) {
    JsonObject p = find("posts", "id", id);
    if (p == null) throw new Refusal(404, "unknown post");
    return p;
  }

  private JsonObject addUser(String name, String pass, String email, String phone) {
    JsonObject u = obj("username", name, "password", pass, "email", Objects.toString(email, ""), "phone", Objects.toString(phone, ""),
        "firstName", name, "lastName", "", "memberships", new JsonArray());
    data.getAsJsonArray("users").add(u);
    return u;
  }

  private JsonObject token(JsonObject user) {
    String t = UUID.randomUUID().toString();
    tokens.put(t, s(user, "username"));
    return obj("token", t);
  }

  private static JsonObject profile(JsonObject user) {
    JsonObject p = user.deepCopy();
    p.remove("password");
    return p;
  }

  private JsonObject find(String list, String key, String value) {
    for (JsonElement e : data.getAsJsonArray(list))
      if (value != null && value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
    return null;
  }

  private static String email(String email) {
    if (!blank(email) && !email.contains("@")) throw new Refusal(400, "invalid e-mail: " + email);
    return email;
  }

  private static boolean blank(String s) { return s == null || s.isBlank(); }

  private static String s(JsonObject o, String key) {
    JsonElement e = o.get(key);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  private static int num(JsonObject o, String key) { return o.has(key) ? o.get(key).getAsInt() : 0; }

  private static JsonObject obj(Object... keyValues) {
    JsonObject o = new JsonObject();
    for (int i = 0; i < keyValues.length; i += 2)
      o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
    return o;
  }
}
