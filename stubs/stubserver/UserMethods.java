// Replacement server standing in for the app's backend, which can't be reached: user accounts. Tables:
// "user" (phoneUserName phoneUserPass authId email idcard gender birth, and the associated credentials mobile,
// sina, tencent), "verify" (token type target code; the code also goes to the "sms" log). The Authentication
// and Verify services (WCF style) and the phone service's user methods, orders and goods holds included.
package stubserver;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.w3c.dom.Element;

import stubserver.Store.Rec;

final class UserMethods {

  /** Credential type → field of "user" holding it. */
  private static final Map<String, String> FIELD = new LinkedHashMap<>();

  static {
    FIELD.put("AUTH_ID", "authId");
    FIELD.put("GWACCOUNT", "phoneUserName");
    FIELD.put("PHONE", "mobile");
    FIELD.put("EMAIL", "email");
    FIELD.put("OAUTH_SINA", "sina");
    FIELD.put("OAUTH_TENCENT", "tencent");
  }

  private UserMethods() {
  }

  static void register() {
    ReplacementServer.wcf("Authenticate", UserMethods::authenticate);
    ReplacementServer.wcf("Associate", UserMethods::associate);
    ReplacementServer.wcf("QueryAssociatedCredentials", UserMethods::queryAssociatedCredentials);
    ReplacementServer.wcf("RequestVerify", UserMethods::requestVerify);
    ReplacementServer.method("phoneUserRegister", UserMethods::phoneUserRegister);
    ReplacementServer.method("phoneUserLogin", UserMethods::phoneUserLogin);
    ReplacementServer.method("qryUserRegistInfo", UserMethods::qryUserRegistInfo);
    ReplacementServer.method("phoneUserRegistInfoModify", UserMethods::phoneUserRegistInfoModify);
    ReplacementServer.method("phoneUserPasswordModify", UserMethods::phoneUserPasswordModify);
    ReplacementServer.signed("phoneUserOrders", UserMethods::phoneUserOrders);
    ReplacementServer.method("qryUserPosHoldOrder", UserMethods::qryUserPosHoldOrder);
    ReplacementServer.method("qryPosHoldOrder", UserMethods::qryPosHoldOrder);
  }

//-------------------------------------------------------------------------------------------------
// Authentication and Verify services: parameters read positionally (type, then credential)

  /** The credential element at position i: {identifier, password or null}. */
  private static String[] credential(Request r, int i) {
    List<Element> c = Request.kids(Request.kids(r.call).get(i));
    return new String[] {c.isEmpty() ? null : Request.value(c.get(0)), c.size() < 2 ? null : Request.value(c.get(1))};
  }

  private static String type(Request r, int i) {
    return Request.value(Request.kids(r.call).get(i)).trim();
  }

  /** The user holding that credential; a password, when sent, must match (OAuth and AUTH_ID send none). */
  private static Rec holder(Store st, String type, String[] cred) {
    String field = FIELD.get(type);
    Rec u = field == null || cred[0] == null ? null : st.find("user", field, cred[0]);
    return u == null || cred[1] != null && !cred[1].equals(u.get("phoneUserPass")) ? null : u;
  }

  static String authenticate(Request r) {
    String type = type(r, 0);
    Rec u = holder(r.store, type, credential(r, 1));
    if (u == null) {
      return type.startsWith("OAUTH_") ? Soap.wcf("2", "该账号尚未绑定", null) : Soap.wcf("1", "用户名或密码错误", null);
    }
    return Soap.wcf("0", "", Soap.text("AuthId", u.get("authId")) + Soap.text("Identifier", u.get("phoneUserName")));
  }

  /** Adds a credential to the user of the raw one; a PHONE/EMAIL one comes as (verify token, code). */
  static String associate(Request r) {
    Rec u = holder(r.store, type(r, 0), credential(r, 1));
    if (u == null) return Soap.wcf("1", "用户不存在", null);
    String type = type(r, 2), field = FIELD.get(type);
    String[] cred = credential(r, 3);
    String id = cred[0];
    if ("PHONE".equals(type) || "EMAIL".equals(type)) {
      Rec v = cred[0] == null ? null : r.store.find("verify", "token", cred[0], "type", type);
      if (v == null || cred[1] == null || !cred[1].equals(v.get("code"))) return Soap.wcf("3", "验证码错误", null);
      r.store.all("verify").remove(v);
      id = v.get("target");
    }
    if (field == null || "AUTH_ID".equals(type) || "GWACCOUNT".equals(type) || id == null) {
      return Soap.wcf("4", "不能绑定该类型", null);
    }
    Rec other = r.store.find("user", field, id);
    if (other != null && other != u) return Soap.wcf("5", "该账号已被其他用户绑定", null);
    u.put(field, id);
    return Soap.wcf("0", "", null);
  }

  /** One {Type, Identifier} per credential type the user may hold; Identifier nil when none. */
  static String queryAssociatedCredentials(Request r) {
    Rec u = holder(r.store, type(r, 0), credential(r, 1));
    if (u == null) return Soap.wcf("1", "用户不存在", null);
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : FIELD.entrySet()) {
      if ("AUTH_ID".equals(e.getKey())) continue;
      String v = u.get(e.getValue());
      sb.append("<Credential>").append(Soap.text("Type", e.getKey()))
          .append(v == null || v.isEmpty() ? "<Identifier i:nil=\"true\"/>" : Soap.text("Identifier", v)).append("</Credential>");
    }
    return Soap.wcf("0", "", sb.toString());
  }

  /** Sends (logs) a 6-digit code to the phone or address and answers the token that Associate takes with it. */
  static String requestVerify(Request r) {
    String type = type(r, 0), target = credential(r, 1)[0];
    if (target == null || target.trim().isEmpty()) return Soap.wcf("1", "号码不能为空", null);
    String token = "V" + r.store.nextId() + Integer.toHexString(new Random().nextInt());
    String code = String.format("%06d", new Random().nextInt(1000000));
    r.store.add("verify", "token", token, "type", type, "target", target, "code", code);
    r.store.add("sms", "time", LocalDateTime.now().withNano(0).toString(), "phoneNo", target,
        "content", "您的验证码是" + code, "invokeType", "verify" + type, "specialIdentity", token, "system", "WAP");
    return Soap.wcf("0", "", Soap.esc(token));
  }

//-------------------------------------------------------------------------------------------------
// Phone service

  private static Rec user(Request r) {
    String name = r.p("phoneUserName");
    return name == null ? null : r.store.find("user", "phoneUserName", name);
  }

  private static boolean blank(String s) {
    return s == null || s.trim().isEmpty();
  }

  static String phoneUserRegister(Request r) {
    String name = r.p("phoneUserName"), pass = r.p("phoneUserPass");
    if (blank(name) || blank(pass)) return Soap.fail("51499", "用户名或密码不合法");
    if (name.length() > 20) return Soap.fail("51204", "用户名过长");
    if (user(r) != null) return Soap.fail("51200", "用户已存在");
    if (!blank(r.p("idcard")) && r.store.find("user", "idcard", r.p("idcard")) != null) return Soap.fail("51201", "身份证已注册");
    if (!blank(r.p("email")) && r.store.find("user", "email", r.p("email")) != null) return Soap.fail("51202", "邮箱已注册");
    Rec u = r.store.add("user", "phoneUserName", name, "phoneUserPass", pass, "authId", "A" + r.store.nextId());
    for (String k : new String[] {"email", "idcard", "gender", "birth"}) {
      if (!blank(r.p(k))) u.put(k, r.p(k));
    }
    return Soap.ok(null);
  }

  /** loginIdentify is the account name, or a bound phone or e-mail. */
  static String phoneUserLogin(Request r) {
    String id = r.p("loginIdentify");
    Rec u = null;
    for (String f : new String[] {"phoneUserName", "mobile", "email"}) {
      if (u == null && id != null) u = r.store.find("user", f, id);
    }
    if (u == null || !u.get("phoneUserPass").equals(r.p("phoneUserPass"))) return Soap.fail("1", "用户名或密码错误");
    return Soap.ok(Soap.text("phoneUserName", u.get("phoneUserName")));
  }

  static String qryUserRegistInfo(Request r) {
    Rec u = user(r);
    if (u == null) return Soap.fail("1", "用户不存在");
    return Soap.ok(Soap.text("name", u.get("phoneUserName")) + Soap.text("idcard", u.get("idcard"))
        + Soap.text("gender", u.get("gender")) + Soap.text("email", u.get("email")) + Soap.text("brith", u.get("birth")));
  }

  static String phoneUserRegistInfoModify(Request r) {
    Rec u = user(r);
    if (u == null || !u.get("phoneUserPass").equals(r.p("phoneUserPass"))) return Soap.fail("1", "用户名或密码错误");
    Rec other = blank(r.p("email")) ? null : r.store.find("user", "email", r.p("email"));
    if (other != null && other != u) return Soap.fail("51202", "邮箱已注册");
    for (String k : new String[] {"email", "birth", "idcard", "gender"}) u.put(k, r.p(k));
    return Soap.ok(null);
  }

  static String phoneUserPasswordModify(Request r) {
    Rec u = user(r);
    if (u == null || !u.get("phoneUserPass").equals(r.p("phoneUserPass"))) return Soap.fail("1", "原始密码错误");
    if (blank(r.p("phoneUserNewPass"))) return Soap.fail("2", "新密码不能为空");
    u.put("phoneUserPass", r.p("phoneUserNewPass"));
    return Soap.ok(null);
  }

  /** The user's ticket orders ("order", OrderMethods) whose show date is in [startDate, endDate). */
  static String phoneUserOrders(Request r) {
    if (user(r) == null) return Soap.fail("1", "用户不存在");
    String from = r.p("startDate"), to = r.p("endDate");
    StringBuilder sb = new StringBuilder();
    for (Rec o : r.store.where("order", "phoneUserName", r.p("phoneUserName"))) {
      String d = o.get("showDate");
      if ((from == null || d.compareTo(from) >= 0) && (to == null || d.compareTo(to) < 0)) {
        sb.append(Soap.tag("order", o, "ticketCount confirmationId cinemaId cinemaLinkId cinemaName showDate showTime filmId "
            + "filmName priceTotal fee", null));
      }
    }
    return Soap.ok(sb);
  }

  /**
   * The user's goods holds ("posHold", PosMethods) by cinema. Every kept hold is paid: the list's status is
   * the payment state (its parser drops unpaid "N" ones); the pickup state is in qryPosHoldOrder.
   */
  static String qryUserPosHoldOrder(Request r) {
    if (user(r) == null) return Soap.fail("1", "用户不存在");
    Map<String, StringBuilder> byCinema = new LinkedHashMap<>();
    for (Rec h : r.store.where("posHold", "phoneUserName", r.p("phoneUserName"))) {
      byCinema.computeIfAbsent(h.get("cinemaLinkId"), k -> new StringBuilder()).append(Soap.tag("holdDetail", "id", h.get("id"),
          "datetime", h.get("datetime"), "user", h.get("user"), "workstation", h.get("workstation"), "total", h.get("total"),
          "status", "Y"));
    }
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, StringBuilder> e : byCinema.entrySet()) {
      Rec c = r.store.find("cinema", "linkId", e.getKey());
      Map<String, String> attrs = Map.of("cinemaId", c.get("id"), "cinemaLinkId", c.get("linkId"), "cinemaName", c.get("name"));
      sb.append(Soap.tag("cinema", attrs, "cinemaId cinemaLinkId cinemaName", e.getValue()));
    }
    return Soap.ok(sb);
  }

  /** One hold with its goods; status N = not taken, Y = taken, C = refunded. */
  static String qryPosHoldOrder(Request r) {
    Rec h = r.store.find("posHold", "cinemaId", r.p("cinemaId"), "cinemaLinkId", r.p("cinemaLinkId"), "id", r.p("holdId"));
    if (h == null || r.p("holdId") == null) return Soap.fail("1", "订单不存在");
    StringBuilder sb = new StringBuilder();
    for (Rec g : r.store.where("posHoldGood", "holdId", h.get("id"))) sb.append(Soap.tag("good", g, "id name price count total", null));
    return Soap.ok(Soap.tag("holdDetail", h, "id datetime user workstation total status pass", sb));
  }
}
