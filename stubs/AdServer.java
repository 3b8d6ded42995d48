import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the ad network's server, which is not to be had here. Serves the pages that
 * AppController shows: one item a line, fields split by '|' (text, link, form, field, submit,
 * menu). Start it with: java stubs/AdServer.java PORT
 */
public class AdServer {

  public static void main(String[] args) throws IOException {
    int port = Integer.parseInt(args[0]);
    String base = "http://localhost:" + port + "/";
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      String query = exchange.getRequestURI().getRawQuery();
      String appId = param(query, "appId");
      String page;
      if (path.equals("/start")) {
        page = "text|Welcome, app " + appId + "! Offers for you today.\n"
            + "link|More offers|" + base + "offers?appId=" + appId + "|\n"
            + "link|Call us|tel:5550100|\n"
            + "link|Visit the shop|" + base + "shop|" + base + "confirm?appId=" + appId + "\n"
            + "link|Broken link|" + base + "missing|\n"
            + "form|get|" + base + "submit\n"
            + "field|name|Your name\n"
            + "submit|Send\n"
            + "menu|news|News|news?appId=" + appId + "|Loading the news...\n";
      } else if (path.equals("/exit")) {
        page = "text|Goodbye, app " + appId + ". Tell us what you think.\n"
            + "form|post|" + base + "submit\n"
            + "field|email|Your e-mail\n"
            + "field|comment|Comment\n"
            + "submit|Send\n";
      } else if (path.equals("/offers")) {
        page = "text|Today's offers for app " + appId + ": none yet.\n";
      } else if (path.equals("/news")) {
        page = "text|No news for app " + appId + ".\n";
      } else if (path.equals("/submit")) {
        String form = exchange.getRequestMethod().equals("POST")
            ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : query;
        StringBuilder answer = new StringBuilder("text|Thank you. Received by " + exchange.getRequestMethod() + ":\n");
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
          String[] kv = pair.split("=", 2);
          answer.append("text|").append(decode(kv[0])).append(" = ").append(kv.length > 1 ? decode(kv[1]) : "").append('\n');
        }
        page = answer.toString();
      } else {
        send(exchange, 404, "text|Not found\n");
        return;
      }
      send(exchange, 200, page);
    });
    server.start();
    System.out.println("Ad server stand-in on " + base);
  }

  private static String param(String query, String name) {
    for (String pair : query == null ? new String[0] : query.split("&")) {
      if (pair.startsWith(name + "=")) {
        return decode(pair.substring(name.length() + 1));
      }
    }
    return "";
  }

  private static String decode(String s) {
    return URLDecoder.decode(s, StandardCharsets.UTF_8);
  }

  private static void send(HttpExchange exchange, int status, String page) throws IOException {
    byte[] body = page.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
