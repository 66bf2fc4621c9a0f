/*
 * Stand-in for the ads server, on this machine at the port the app's setting names. It answers
 * the global config and the ad units of ads-server.json in the {"code":…, "data":…} envelope,
 * encoded with the SDK's own DataDecoder (a unit given as a string is the whole payload),
 * answers the IP lookup with the caller's address, and records, decoded, what the SDK reports
 * to it.
 */
package stub.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tornerel.ads.core.internal.utils.DataDecoder;
import com.tornerel.ads.core.internal.utils.SignUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsServer {
  private static AdsServer running;

  private final HttpServer server;
  private final JSONObject data;
  private final String appId;
  private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

  private AdsServer() throws Exception {
    data = new JSONObject(new String(Files.readAllBytes(new File("stubs/ads-server.json").toPath()),
        StandardCharsets.UTF_8));
    appId = data.getString("app_id");
    server = HttpServer.create(new InetSocketAddress("localhost", data.getInt("port")), 0);
    server.createContext("/", this::handle);
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
  }

  /** Starts the server on this machine at the port of ads-server.json, once. */
  public static synchronized AdsServer start() throws Exception {
    if (running == null) {
      running = new AdsServer();
    }
    return running;
  }

  public static synchronized void stop() {
    if (running != null) {
      running.server.stop(0);
      running = null;
    }
  }

  /**
   * What reached the server, oldest first: "skc", "medc <ad id>", "dot <event>", "udot <device>"
   * (both decoded), "ip" and "track <path>".
   */
  public List<String> getReceived() {
    return new ArrayList<>(received);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String query = exchange.getRequestURI().getQuery();
    String answer;
    try {
      if (path.equals("/v2/ska/skc/")) {
        received.add("skc");
        answer = envelope(data.getJSONObject("global"));
      } else if (path.equals("/v2/ska/medc/")) {
        String adId = param(query, "ad_id");
        received.add("medc " + adId);
        JSONObject units = data.getJSONObject("units");
        if (!units.has(adId)) {
          answer = new JSONObject().put("code", 404).put("msg", "unknown ad unit").toString();
        } else if (units.isNull(adId)) {
          answer = new JSONObject().put("code", 200).put("data", "").toString();
        } else if (units.get(adId) instanceof String) {
          answer = envelope(new JSONObject(units.getString(adId)));
        } else {
          answer = envelope(new JSONObject().put("ad_config", new JSONArray().put(units.get(adId))));
        }
      } else if (path.equals("/ip")) {
        received.add("ip");
        answer = exchange.getRemoteAddress().getAddress().getHostAddress();
      } else if (path.equals("/dot")) {
        JSONObject body = new JSONObject(read(exchange.getRequestBody()));
        received.add(param(query, "h") + " " + DataDecoder.decode(body.getString("data"), appId));
        answer = new JSONObject().put("code", 200).toString();
      } else {
        received.add("track " + path + (query == null ? "" : "?" + query));
        answer = "";
      }
    } catch (Exception e) {
      e.printStackTrace();
      exchange.sendResponseHeaders(500, -1);
      exchange.close();
      return;
    }
    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
    OutputStream out = exchange.getResponseBody();
    out.write(bytes);
    out.close();
  }

  private String envelope(JSONObject payload) throws Exception {
    String encoded = DataDecoder.encrypt(payload.toString(), SignUtil.getKey(appId), SignUtil.getIv(appId));
    return new JSONObject().put("code", 200).put("data", encoded).toString();
  }

  private static String param(String query, String name) {
    for (String pair : query == null ? new String[0] : query.split("&")) {
      if (pair.startsWith(name + "=")) {
        return pair.substring(name.length() + 1);
      }
    }
    return "";
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int read; (read = in.read(buffer)) > 0; ) {
      bytes.write(buffer, 0, read);
    }
    return bytes.toString("UTF-8");
  }
}
