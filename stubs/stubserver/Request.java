// Replacement server standing in for the app's backend, which can't be reached: one incoming SOAP call
// (method = local name of the first child of Body; namespaces and i:type ignored, i:nil/i:null = null).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class Request {

  public final String method;
  /** Namespace of the call element, echoed on the response element. */
  public final String ns;
  /** The call element itself, for WCF methods with nested (complex) parameters. */
  public final Element call;
  public final Store store;
  /** "http://127.0.0.1:port" of this server. */
  public final String base;
  /** Flat parameters in wire order (nil → null). */
  public final Map<String, String> params = new LinkedHashMap<>();

  Request(Element call, Store store, String base) {
    this.call = call;
    this.method = call.getLocalName() != null ? call.getLocalName() : call.getNodeName();
    this.ns = call.getNamespaceURI();
    this.store = store;
    this.base = base;
    for (Element e : kids(call)) params.put(name(e), value(e));
  }

  /** A parameter's value, null when nil or absent. */
  public String p(String name) {
    return params.get(name);
  }

  /** A "|"-joined (or other) list parameter split into its parts; empty for null/"". */
  public List<String> list(String name, String sep) {
    return Soap.split(p(name), sep);
  }

  /**
   * The check-value rule (protocol.md 1.1): MD5 (upper hex, GB2312) of "k=v&amp;…" over every parameter before
   * checkValue/verifyCode, in wire order, null as "null"; compared ignoring case.
   */
  public boolean signed() {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : params.entrySet()) {
      if ("checkValue".equals(e.getKey()) || "verifyCode".equals(e.getKey())) {
        return e.getValue() != null && sb.length() > 0
            && Soap.md5(sb.substring(0, sb.length() - 1)).equalsIgnoreCase(e.getValue());
      }
      sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
    }
    return false;
  }

//-------------------------------------------------------------------------------------------------
// DOM helpers (also for WCF handlers reading complex parameters, positionally if need be)

  public static String name(Node n) {
    return n.getLocalName() != null ? n.getLocalName() : n.getNodeName().replaceFirst("^.*:", "");
  }

  /** Text of an element; null when it carries i:nil="true" or i:null="true" (any prefix). */
  public static String value(Element e) {
    if (e == null) return null;
    NamedNodeMap a = e.getAttributes();
    for (int i = 0; i < a.getLength(); i++) {
      String n = name(a.item(i));
      if (("nil".equals(n) || "null".equals(n)) && "true".equals(a.item(i).getNodeValue())) return null;
    }
    return e.getTextContent();
  }

  public static List<Element> kids(Element e) {
    List<Element> list = new ArrayList<>();
    for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) list.add((Element) n);
    }
    return list;
  }

  /** First child element with that local name (any name when null), or null. */
  public static Element first(Element e, String name) {
    for (Element k : kids(e)) {
      if (name == null || name.equals(name(k))) return k;
    }
    return null;
  }
}
