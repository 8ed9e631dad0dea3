// Stand-in for the three servers the code talks to, which cannot be reached here: the app's GraphQL
// API (api.service.example), its reporting server (reporting.service.example) and the survey service
// (api.refiner.io). One HTTPS server on 127.0.0.1:443 keeps their state in memory and answers each
// operation from it; the forms the survey service holds are in forms.json beside this file.
package servers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public final class ServersStandIn {
  private static final String HERE = "stubs/servers/";
  private static final Pattern ROOT_FIELD = Pattern.compile("\\{\\s*(\\w+)");
  private static ServersStandIn running;

  private final Map<String, String> users = new HashMap<>();
  private final List<JsonObject> collections = new ArrayList<>();
  private final List<JsonObject> tags = new ArrayList<>();
  private final List<JsonObject> articles = new ArrayList<>();
  private final Set<String> shownForms = new HashSet<>();
  private final List<JsonObject> received = new ArrayList<>();
  private JsonObject formsData;
  private int nextId;

  /** Starts the stand-in once per JVM, with the TLS key the JVM's default SSL context holds. */
  public static synchronized ServersStandIn start() throws Exception {
    if (running == null) {
      ServersStandIn standIn = new ServersStandIn();
      HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
      server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
      server.createContext("/", standIn::handle);
      server.start();
      standIn.reset();
      running = standIn;
    }
    return running;
  }

  /** Back to the first state: one default collection, no tags, articles, users or requests. */
  public synchronized void reset() throws IOException {
    users.clear();
    tags.clear();
    articles.clear();
    shownForms.clear();
    received.clear();
    collections.clear();
    collections.add(stored("title", "My Articles", "isDefault", true));
    formsData = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(HERE + "forms.json")), StandardCharsets.UTF_8))
        .getAsJsonObject();
  }

  /** A JWT-shaped token for the user, known to the API from now on. */
  public synchronized String login(String uId) {
    Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
    String payload = "{\"uId\":\"" + uId + "\",\"n\":" + (++nextId) + "}";
    String token = base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
        + base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
    users.put(token, uId);
    return token;
  }

  /** Every request received for an operation (GraphQL root field, report/add, or survey action), oldest first. */
  public synchronized List<JsonObject> received(String operation) {
    List<JsonObject> found = new ArrayList<>();
    for (JsonObject request : received) {
      if (operation.equals(request.get("operation").getAsString())) {
        found.add(request);
      }
    }
    return found;
  }

  public synchronized List<JsonObject> articles() {
    return new ArrayList<>(articles);
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      answer(exchange);
    } catch (RuntimeException e) {
      send(exchange, 500, "application/json", json("error", String.valueOf(e)).toString());
    }
  }

  private void answer(HttpExchange exchange) throws IOException {
    String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
    String path = exchange.getRequestURI().getPath();
    String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    JsonElement body = text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
    int status = 200;
    String reply;
    synchronized (this) {
      if (host.equals("api.refiner.io") && path.equals("/mobile-sdk/v1/renderer")) {
        send(exchange, 200, "text/html", new String(Files.readAllBytes(Paths.get(HERE + "renderer.html")), StandardCharsets.UTF_8));
        return;
      }
      String operation;
      JsonObject answer;
      if (host.equals("api.service.example")) {
        // Only the first word after the first opening brace of the query text is taken as the
        // operation, so a document with several root fields is answered for the first one alone,
        // whereas a GraphQL server parses and runs the whole document.
        Matcher root = ROOT_FIELD.matcher(body.getAsJsonObject().get("query").getAsString());
        operation = root.find() ? root.group(1) : "";
        // Arguments are read only from the request's variables object, so arguments written inline
        // in the query text are ignored here, unlike a GraphQL server, which resolves both.
        answer = graphQl(operation, exchange.getRequestHeaders().getFirst("X-Authorization"), body.getAsJsonObject());
      } else if (host.equals("reporting.service.example") && path.equals("/api/report/add")) {
        operation = "report/add";
        answer = json("success", true);
      } else if (host.equals("api.refiner.io") && path.matches("/mobile-sdk/v1/[^/]+/[a-z-]+")) {
        operation = path.substring(path.lastIndexOf('/') + 1);
        answer = survey(operation, body.getAsJsonObject());
      } else {
        operation = "unknown";
        answer = json("error", "No such operation");
      }
      if (answer == null) {
        status = 404;
        answer = json("error", "No such operation: " + operation);
      }
      JsonObject headers = new JsonObject();
      exchange.getRequestHeaders().forEach((name, values) -> headers.addProperty(name.toLowerCase(), values.get(0)));
      JsonObject request = json("operation", operation, "host", host);
      request.add("headers", headers);
      request.add("body", body);
      received.add(request);
      reply = answer.toString();
    }
    send(exchange, status, "application/json", reply);
  }

  private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private JsonObject graphQl(String operation, String token, JsonObject request) {
    String uId = token == null ? null : users.get(token);
    JsonObject variables = request.has("variables") ? request.getAsJsonObject("variables") : new JsonObject();
    if (operation.equals("refreshToken")) {
      JsonObject refreshed = new JsonObject();
      refreshed.add("token", uId == null ? JsonNull.INSTANCE : new JsonPrimitive(login(uId)));
      return data(operation, refreshed);
    }
    if (uId == null) {
      return result(operation, false, "Not authorised", "AUTH001", JsonNull.INSTANCE);
    }
    // Each answer holds every stored field of the item, whatever the query selects, while a
    // GraphQL server returns only the selected fields.
    switch (operation) {
      case "getCollections":
        return result(operation, true, "Collections", "COLLECTIONGET001", sorted(collections, "title"));
      case "addCollection": {
        JsonObject collection = stored("title", variables.get("title").getAsString(), "isDefault", false,
            "description", variables.get("description").getAsString());
        collections.add(collection);
        return result(operation, true, "Collection added", "COLLECTIONADD001", collection);
      }
      case "editArticleCollection": {
        JsonObject article = find(articles, "id", variables.get("id"));
        if (article == null || find(collections, "id", variables.get("newCollectionID")) == null) {
          return result(operation, false, "No such article or collection", "COLLECTIONEDIT002", JsonNull.INSTANCE);
        }
        article.add("collectionId", variables.get("newCollectionID"));
        return result(operation, true, "Article moved", "COLLECTIONEDIT001", json("id", article.get("id").getAsString()));
      }
      case "getTags":
        return result(operation, true, "Tags", "TAGGET001", sorted(tags, "name"));
      case "addArticleTags": {
        JsonObject article = find(articles, "id", variables.get("articleId"));
        if (article == null) {
          return result(operation, false, "No such article", "TAGADD002", JsonNull.INSTANCE);
        }
        for (JsonElement name : variables.getAsJsonArray("tagNames")) {
          JsonObject tag = find(tags, "name", name);
          if (tag == null) {
            tag = stored("name", name.getAsString());
            tags.add(tag);
          }
          article.getAsJsonArray("tags").add(tag.get("id"));
        }
        return result(operation, true, "Tags added", "TAGADD001", json("id", article.get("id").getAsString()));
      }
      case "addArticle": {
        JsonObject saved = find(articles, "url", variables.get("url"));
        if (saved != null) {
          return result(operation, false, "Article already saved", "ARTICLEADD004", json("id", saved.get("id").getAsString()));
        }
        JsonObject article = variables.deepCopy();
        article.addProperty("id", "a" + (++nextId));
        article.add("collectionId", find(collections, "isDefault", new JsonPrimitive(true)).get("id"));
        article.add("tags", new JsonArray());
        articles.add(article);
        return result(operation, true, "Article added", "ARTICLEADD001", json("id", article.get("id").getAsString()));
      }
      default:
        return null;
    }
  }

  private JsonObject survey(String action, JsonObject request) {
    String contact = request.has("contactRemoteId") ? request.get("contactRemoteId").getAsString() : "";
    switch (action) {
      case "identify-user":
      case "submit-form":
      case "dismiss-form":
        return new JsonObject();
      case "track-event":
        return formFor("event", request.get("eventName"), new JsonObject());
      case "track-screen":
        return formFor("screen", request.get("screenName"), new JsonObject());
      case "show-form": {
        JsonObject reply = formFor("uuid", request.get("formUuid"), null);
        return reply != null ? reply : json("error", "No such form: " + request.get("formUuid").getAsString());
      }
      case "ping":
      case "start-session": {
        JsonObject reply = new JsonObject();
        for (JsonElement form : formsData.getAsJsonArray("forms")) {
          JsonObject trigger = form.getAsJsonObject().getAsJsonObject("trigger");
          if (trigger.has("ping") && !shownForms.contains(contact + "/" + form.getAsJsonObject().get("component").getAsString())) {
            reply = withoutTrigger(form.getAsJsonObject());
            break;
          }
        }
        if (action.equals("ping")) {
          reply.add("nextPing", formsData.get("nextPing"));
        }
        return reply;
      }
      case "mark-form-as-shown":
        shownForms.add(contact + "/" + request.get("formUuid").getAsString());
        return json("formViewUuid", UUID.randomUUID().toString());
      default:
        return null;
    }
  }

  /** The reply for the first form whose trigger (or uuid) has this value, or orElse. */
  private JsonObject formFor(String key, JsonElement value, JsonObject orElse) {
    for (JsonElement element : formsData.getAsJsonArray("forms")) {
      JsonObject form = element.getAsJsonObject();
      JsonElement formValue = key.equals("uuid") ? form.get("component") : form.getAsJsonObject("trigger").get(key);
      if (formValue != null && formValue.equals(value)) {
        return withoutTrigger(form);
      }
    }
    return orElse;
  }

  private static JsonObject withoutTrigger(JsonObject form) {
    JsonObject reply = form.deepCopy();
    reply.remove("trigger");
    return reply;
  }

  private static JsonObject json(Object... keysAndValues) {
    JsonObject json = new JsonObject();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      json.add((String) keysAndValues[i], new Gson().toJsonTree(keysAndValues[i + 1]));
    }
    return json;
  }

  /** A new stored item: the fields, a new id and timestamps. */
  private JsonObject stored(Object... keysAndValues) {
    JsonObject item = json(keysAndValues);
    String now = String.valueOf(System.currentTimeMillis());
    item.addProperty("id", "i" + (++nextId));
    item.addProperty("createdAt", now);
    item.addProperty("updatedAt", now);
    return item;
  }

  private static JsonObject find(List<JsonObject> items, String key, JsonElement value) {
    for (JsonObject candidate : items) {
      JsonElement field = candidate.get(key);
      if (field != null && field.equals(value)) {
        return candidate;
      }
    }
    return null;
  }

  private static JsonArray sorted(List<JsonObject> items, String key) {
    List<JsonObject> copy = new ArrayList<>(items);
    copy.sort((a, b) -> a.get(key).getAsString().compareToIgnoreCase(b.get(key).getAsString()));
    JsonArray array = new JsonArray();
    copy.forEach(array::add);
    return array;
  }

  private static JsonObject result(String operation, boolean success, String msg, String msgId, JsonElement data) {
    JsonObject result = new JsonObject();
    result.addProperty("success", success);
    result.addProperty("msg", msg);
    result.addProperty("msgId", msgId);
    result.add("data", data);
    return data(operation, result);
  }

  private static JsonObject data(String operation, JsonObject value) {
    JsonObject operations = new JsonObject();
    operations.add(operation, value);
    JsonObject reply = new JsonObject();
    reply.add("data", operations);
    return reply;
  }
}
