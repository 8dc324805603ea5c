// Replacement server standing in for the app's backend, which can't be reached: builders for the
// compact <data result message>…</data> payloads, the SOAP envelopes and WCF-style Data blocks.
package stubserver;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class Soap {

  private Soap() {
  }

  /** &lt;data result message&gt;inner&lt;/data&gt;, compact. */
  public static String data(String result, String message, CharSequence inner) {
    String open = "<data result=\"" + esc(result) + "\" message=\"" + esc(message == null ? "" : message) + "\"";
    return inner == null || inner.length() == 0 ? open + "/>" : open + ">" + inner + "</data>";
  }

  public static String ok(CharSequence inner) {
    return data("0", "", inner);
  }

  public static String fail(String result, String message) {
    return data(result, message, null);
  }

  /**
   * &lt;tag a="…"…&gt;inner&lt;/tag&gt; with attributes from a record: keys null = all, "a b c" = those
   * (nulls skipped), "!a b" = all but those.
   */
  public static String tag(String tag, Map<String, String> rec, String keys, CharSequence inner) {
    StringBuilder sb = new StringBuilder("<").append(tag);
    boolean except = keys != null && keys.startsWith("!");
    List<String> ks = keys == null ? null : Arrays.asList((except ? keys.substring(1) : keys).trim().split("\\s+"));
    for (String k : ks == null || except ? rec.keySet() : ks) {
      String v = rec.get(k);
      if (v != null && !(except && ks.contains(k))) sb.append(' ').append(k).append("=\"").append(esc(v)).append('"');
    }
    return inner == null || inner.length() == 0 ? sb.append("/>").toString()
        : sb.append('>').append(inner).append("</").append(tag).append('>').toString();
  }

  /** &lt;tag a1="v1" a2="v2"…/&gt; from name/value pairs (null values skipped). */
  public static String tag(String tag, String... kv) {
    Map<String, String> m = new java.util.LinkedHashMap<>();
    for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
    return tag(tag, m, null, null);
  }

  /** &lt;tag&gt;text&lt;/tag&gt;. */
  public static String text(String tag, String text) {
    return "<" + tag + ">" + esc(text) + "</" + tag + ">";
  }

  /** s split at every sep (kept empty parts); empty list for null/"". */
  public static List<String> split(String s, String sep) {
    List<String> out = new java.util.ArrayList<>();
    if (s != null && !s.isEmpty()) out.addAll(Arrays.asList(s.split(java.util.regex.Pattern.quote(sep), -1)));
    return out;
  }

  /** XML text/attribute escaping (null → ""). */
  public static String esc(String s) {
    if (s == null) return "";
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (char c : s.toCharArray()) {
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        case '\n': sb.append("&#10;"); break;
        case '\r': sb.append("&#13;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /** Upper-case hex MD5 of the GB2312 bytes (unmappable chars become '?'), as WebService.md5Hash. */
  public static String md5(String s) {
    try {
      byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("GB2312")));
      StringBuilder sb = new StringBuilder();
      for (byte b : d) sb.append(String.format("%02X", b & 0xFF));
      return sb.toString();
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new AssertionError(e);
    }
  }

  /** WCF result block: &lt;Data&gt;&lt;Result/&gt;&lt;Message/&gt;&lt;Detail&gt;detailXml&lt;/Detail&gt;&lt;/Data&gt; (null → nil Detail). */
  public static String wcf(String result, String message, String detailXml) {
    return "<Data>" + text("Result", result) + text("Message", message == null ? "" : message)
        + (detailXml == null ? "<Detail i:nil=\"true\"/>" : "<Detail>" + detailXml + "</Detail>") + "</Data>";
  }

  /** SOAP 1.1 response: &lt;methodResponse xmlns=ns&gt;&lt;methodResult&gt;inner&lt;/methodResult&gt;…. */
  static String envelope(String method, String ns, String inner) {
    return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
        + " xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><s:Body><" + method + "Response"
        + (ns == null ? "" : " xmlns=\"" + esc(ns) + "\"") + "><" + method + "Result>" + inner + "</" + method
        + "Result></" + method + "Response></s:Body></s:Envelope>";
  }

  static String fault(String message) {
    return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
        + "<s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>" + esc(message)
        + "</faultstring></s:Fault></s:Body></s:Envelope>";
  }
}
