// Replacement server standing in for the app's backend, which can't be reached: one SOAP 1.1 endpoint on
// 127.0.0.1 (any path) for the default/phone services and the WCF services, plus generated poster PNGs.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ReplacementServer {

  /** One SOAP method: flat ones return the &lt;data&gt; payload, WCF ones the inner XML of …Result. */
  public interface Handler { String handle(Request r) throws Exception; }

  private static final Map<String, Handler> FLAT = new HashMap<>();
  private static final Map<String, Handler> WCF = new HashMap<>();
  private static final Map<String, Page> PAGES = new HashMap<>();
  private static final Map<String, Upload> UPLOADS = new HashMap<>();
  private static final Pattern POSTER = Pattern.compile("/poster/(\\w+)_(\\d{1,3})x(\\d{1,3})\\.png");
  private static ReplacementServer running;

  static {
    CatalogueMethods.register();
    OrderMethods.register();
    CardMethods.register();
    PosMethods.register();
    PaymentMethods.register();
    UserMethods.register();
    SocialMethods.register();
  }

  /** Registers a DEFAULT/PHONE method; the handler's payload is escaped into …Result. */
  public static void method(String name, Handler h) { FLAT.put(name, h); }

  /** Like method, but refuses in-band (result 105) when checkValue/verifyCode does not match. */
  public static void signed(String name, Handler h) {
    FLAT.put(name, r -> r.signed() ? h.handle(r) : Soap.fail("105", "checkValue error"));
  }

  /** Registers a WCF method; the handler returns the inner XML of …Result, e.g. Soap.wcf(...). */
  public static void wcf(String name, Handler h) { WCF.put(name, h); }

  /** A GET page (store, raw query) → HTML, or "302 URL" for a redirect (the payment gateway's pages). */
  public interface Page { String handle(Store store, String query); }

  public static void page(String path, Page p) { PAGES.put(path, p); }

  /** A POST page (store, raw query, request body) → JSON (the weibo services' posts). */
  public interface Upload { String handle(Store store, String query, byte[] body); }

  public static void upload(String path, Upload u) { UPLOADS.put(path, u); }

  private final HttpServer http;
  public final int port;
  public final String base;
  public volatile Store store;

  private ReplacementServer(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.createContext("/", this::exchange);
    this.port = http.getAddress().getPort();
    base = "http://127.0.0.1:" + this.port;
    store = new Store(base);
    http.start();
  }

  /** Starts the server on 127.0.0.1 (0 = any free port); a second call returns the running one. */
  public static synchronized ReplacementServer start(int port) throws IOException {
    if (running != null) {
      if (port == 0 || running.port == port) return running;
      running.stop();
    }
    // a copy loaded by another class loader (e.g. a Robolectric sandbox) hands the port over
    Object other = System.getProperties().get("stubserver.port." + port);
    if (other instanceof AutoCloseable) {
      try { ((AutoCloseable) other).close(); } catch (Exception e) { /* already stopped */ }
    }
    running = new ReplacementServer(port);
    System.getProperties().put("stubserver.port." + running.port, (AutoCloseable) running::stop);
    return running;
  }

  /** Reloads the store from the seed: every earlier change is dropped. */
  public ReplacementServer reset() {
    store = new Store(base);
    return this;
  }

  public void stop() {
    http.stop(0);
    System.getProperties().remove("stubserver.port." + port);
    synchronized (ReplacementServer.class) {
      if (running == this) running = null;
    }
  }

  public static void main(String[] args) throws IOException {
    ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    System.out.println("Replacement server listening on " + s.base + "/");
  }

//-------------------------------------------------------------------------------------------------

  private void exchange(HttpExchange ex) throws IOException {
    try {
      Matcher m = POSTER.matcher(ex.getRequestURI().getPath());
      if ("GET".equals(ex.getRequestMethod()) && m.matches()) {
        Store.Rec film = store.find("film", "id", m.group(1));
        int rgb = film == null ? 0x888888 : Integer.parseInt(film.getOrDefault("color", "888888"), 16);
        send(ex, 200, "image/png", png(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), rgb));
        return;
      }
      Page page = "GET".equals(ex.getRequestMethod()) ? PAGES.get(ex.getRequestURI().getPath()) : null;
      if (page != null) {
        String body = page.handle(store, ex.getRequestURI().getRawQuery());
        if (body.startsWith("302 ")) ex.getResponseHeaders().set("Location", body.substring(4));
        send(ex, body.startsWith("302 ") ? 302 : 200, "text/html; charset=utf-8",
            body.startsWith("302 ") ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
        return;
      }
      Upload upload = "POST".equals(ex.getRequestMethod()) ? UPLOADS.get(ex.getRequestURI().getPath()) : null;
      if (upload != null) {
        String body = upload.handle(store, ex.getRequestURI().getRawQuery(), ex.getRequestBody().readAllBytes());
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        return;
      }
      if (!"POST".equals(ex.getRequestMethod())) {
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        return;
      }
      Element call;
      try {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setExpandEntityReferences(false);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = f.newDocumentBuilder().parse(ex.getRequestBody());
        call = Request.first(Request.first(doc.getDocumentElement(), "Body"), null);
      } catch (Exception e) {
        call = null;
      }
      if (call == null) {
        send(ex, 500, "text/xml; charset=utf-8", Soap.fault("no SOAP call in request").getBytes(StandardCharsets.UTF_8));
        return;
      }
      send(ex, 200, "text/xml; charset=utf-8", answer(new Request(call, store, base)).getBytes(StandardCharsets.UTF_8));
    } catch (RuntimeException e) {
      e.printStackTrace();
      send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    } finally {
      ex.close();
    }
  }

  /** Dispatches one call; every business error, an unknown method included, is answered in-band. */
  static String answer(Request r) {
    Handler w = WCF.get(r.method);
    if (w != null) {
      String inner;
      try {
        inner = w.handle(r);
      } catch (Exception e) {
        e.printStackTrace();
        inner = Soap.wcf("99", "server error: " + e, null);
      }
      return Soap.envelope(r.method, r.ns, inner);
    }
    Handler h = FLAT.get(r.method);
    String payload;
    try {
      payload = h == null ? Soap.fail("-1", "unknown method " + r.method) : h.handle(r);
    } catch (Exception e) {
      e.printStackTrace();
      payload = Soap.fail("99", "server error: " + e);
    }
    return Soap.envelope(r.method, r.ns, Soap.esc(payload));
  }

  private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  /** A solid-colour RGB PNG of the given size (poster placeholder). */
  static byte[] png(int w, int h, int rgb) throws IOException {
    ByteArrayOutputStream raw = new ByteArrayOutputStream();
    try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
      byte[] row = new byte[1 + 3 * w];
      for (int x = 0; x < w; x++) {
        row[1 + 3 * x] = (byte) (rgb >> 16);
        row[2 + 3 * x] = (byte) (rgb >> 8);
        row[3 + 3 * x] = (byte) rgb;
      }
      for (int y = 0; y < h; y++) z.write(row);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream d = new DataOutputStream(out);
    d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
    ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
    new DataOutputStream(ihdr).writeInt(w);
    new DataOutputStream(ihdr).writeInt(h);
    ihdr.write(new byte[] {8, 2, 0, 0, 0});
    chunk(d, "IHDR", ihdr.toByteArray());
    chunk(d, "IDAT", raw.toByteArray());
    chunk(d, "IEND", new byte[0]);
    return out.toByteArray();
  }

  private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
    byte[] t = type.getBytes(StandardCharsets.US_ASCII);
    CRC32 crc = new CRC32();
    crc.update(t);
    crc.update(data);
    d.writeInt(data.length);
    d.write(t);
    d.write(data);
    d.writeInt((int) crc.getValue());
  }
}
