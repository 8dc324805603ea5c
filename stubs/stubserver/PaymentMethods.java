// Replacement server standing in for the app's backend, which can't be reached: the Payment service
// (RequestToken, CreatePayment, QueryPayment) and the Alipay gateway it stands for (GET /gateway/trade for the
// secure client stand-in, GET /service/rest.htm for the WAP page). No money moves: a payment stays unpaid until
// a test calls setPaid, which runs the token's operations in order. Tables: "payToken" (token, type, used),
// "payOp" (token, idx, opName, opParams, status, opResult), "payment" (id, token, subject, amount, alipayType,
// phoneUserName, cinemaLinkId, trade, ops, refund, ext), "cardRecharge" (the recharge records CardMethods lists).
package stubserver;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import stubserver.Store.Rec;

public final class PaymentMethods {

  private PaymentMethods() {
  }

  static void register() {
    ReplacementServer.wcf("RequestToken", PaymentMethods::requestToken);
    ReplacementServer.wcf("CreatePayment", PaymentMethods::createPayment);
    ReplacementServer.wcf("QueryPayment", PaymentMethods::queryPayment);
    ReplacementServer.page("/gateway/trade", PaymentMethods::gatewayTrade);
    ReplacementServer.page("/service/rest.htm", PaymentMethods::wapPage);
  }

  static String requestToken(Request r) {
    synchronized (r.store) {
      List<Element> ops = Request.kids(Request.first(r.call, "OperationsOnPayDone"));
      if (ops.isEmpty()) return Soap.wcf("1", "没有支付后的操作", null);
      String token = "T" + r.store.nextId();
      r.store.add("payToken", "token", token, "type", r.p("OperationsType"), "used", "N");
      for (int i = 0; i < ops.size(); i++) {
        List<Element> op = Request.kids(ops.get(i));
        r.store.add("payOp", "token", token, "idx", String.valueOf(i), "opName", Request.value(op.get(0)),
            "opParams", op.size() > 1 ? Request.value(op.get(1)) : null, "status", "OPERATION_READY");
      }
      return Soap.wcf("0", "", Soap.esc(token));
    }
  }

  /** TradeInfo children in order: Subject, Body, Amount, UserId, CinemaLinkId, PhoneUserName, AlipayType. */
  static String createPayment(Request r) {
    synchronized (r.store) {
      Rec t = r.store.find("payToken", "token", r.p("Token"), "used", "N");
      if (t == null) return Soap.wcf("1", "token无效", null);
      List<Element> info = Request.kids(Request.first(r.call, "TradeInfo"));
      BigDecimal amount;
      try {
        amount = new BigDecimal(Request.value(info.get(2)).trim());
      } catch (RuntimeException e) {
        amount = BigDecimal.ZERO;
      }
      if (info.size() != 7 || amount.signum() <= 0 || !"ALIPAY".equals(r.p("Type"))) return Soap.wcf("2", "支付信息不正确", null);
      t.put("used", "Y");
      String id = r.store.nextId(), total = amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
      String subject = Request.value(info.get(0)), type = Request.value(info.get(6));
      r.store.add("payment", "id", id, "token", t.get("token"), "subject", subject, "amount", total, "alipayType", type,
          "cinemaLinkId", Request.value(info.get(4)), "phoneUserName", Request.value(info.get(5)),
          "trade", "TRADE_PENDING", "ops", "OPERATIONS_PENDING", "refund", "REFUND_NOT_EXIST", "ext", "ORDER_STARTED");
      String request = "SECURE_APP".equals(type)
          ? "partner=\"2088000000000001\"&seller=\"alipay@127.0.0.1\"&out_trade_no=\"" + id + "\"&subject=\"" + subject
              + "\"&body=\"" + Request.value(info.get(1)) + "\"&total_fee=\"" + total + "\"&notify_url=\"" + r.base + "/gateway/notify\""
          : "out_trade_no=" + id + "&subject=" + enc(subject) + "&total_fee=" + total + "&call_back_url=" + enc("ticketing://Callback");
      return Soap.wcf("0", "", Soap.text("RequestString", request)
          + "<ExternalOrderInfo>" + Soap.text("Id", id) + Soap.text("Status", "ORDER_STARTED") + "</ExternalOrderInfo>");
    }
  }

  static String queryPayment(Request r) {
    synchronized (r.store) {
      Rec p = r.store.find("payment", "id", r.p("PaymentId"));
      if (p == null) return Soap.wcf("1", "支付不存在", null);
      StringBuilder ops = new StringBuilder();
      for (Rec op : r.store.where("payOp", "token", p.get("token"))) {
        ops.append("<InternalOpeartionInfo>").append(Soap.text("OpName", op.get("opName"))).append(Soap.text("Status", op.get("status")))
            .append(op.get("opResult") == null ? "<OpResult i:nil=\"true\"/>" : Soap.text("OpResult", op.get("opResult")))
            .append("</InternalOpeartionInfo>");
      }
      return Soap.wcf("0", "", Soap.text("Success", String.valueOf("OPERATIONS_SUCCESS".equals(p.get("ops"))))
          + Soap.text("TradeStatus", p.get("trade")) + Soap.text("OperationsStatus", p.get("ops"))
          + Soap.text("RefundStatus", p.get("refund")) + "<ExternalOrderInfo>" + Soap.text("Id", p.get("id"))
          + Soap.text("Status", p.get("ext")) + "</ExternalOrderInfo><InternalOrderInfo>" + ops + "</InternalOrderInfo>");
    }
  }

  /**
   * For tests only: the buyer pays payment id. The operations then run in order; the first failure stops them
   * and the payment is refunded. True when every operation succeeded.
   */
  public static boolean setPaid(Store st, String id) {
    synchronized (st) {
      Rec p = st.find("payment", "id", id, "trade", "TRADE_PENDING");
      if (p == null) throw new IllegalArgumentException("no unpaid payment " + id);
      p.put("trade", "TRADE_SUCCESS_OR_FINISHED");
      p.put("ext", "ORDER_SUCCESS");
      String card = null;
      for (Rec op : st.where("payOp", "token", p.get("token"))) {
        Map<String, String> params = params(op.get("opParams"), false);
        if (card != null) params.putIfAbsent("cardFacadeCd", card);
        String result;
        try {
          result = run(st, op.get("opName"), params);
        } catch (Exception e) {
          result = Soap.fail("99", "server error: " + e);
        }
        op.put("opResult", result);
        if (!result.startsWith("<data result=\"0\"")) {
          op.put("status", "OPERATION_FAILED");
          p.put("ops", "OPERATIONS_FAILED");
          p.put("refund", "REFUND_SUCCESS");
          return false;
        }
        op.put("status", "OPERATION_SUCCESS");
        if ("createMemberCard".equals(op.get("opName"))) card = result.replaceAll(".*<cardFacadeCd>([^<]*)</cardFacadeCd>.*", "$1");
      }
      p.put("ops", "OPERATIONS_SUCCESS");
      return true;
    }
  }

  private static String run(Store st, String name, Map<String, String> p) throws Exception {
    switch (name) {
      case "fixOrder":
        return OrderMethods.order(st, p, true, "ALI");
      case "fixPosHold":
        return PosMethods.fixPosHold(request(st, name, p));
      case "phoneUserCardRelationConditional":
        return CardMethods.bind(request(st, name, p));
      case "modifyMemberCardBalance":
        return recharge(st, p);
      case "createMemberCard":
        return createCard(st, p);
      default:
        return Soap.fail("-1", "unknown operation " + name);
    }
  }

  /** Adds balance to the card (its password checked) and records the recharge. */
  private static String recharge(Store st, Map<String, String> p) {
    Rec c = CardMethods.card(st, p.get("cinemaLinkId"), p.get("cardFacadeCd"), p.get("cardPass"));
    if (c == null) return Soap.fail("1", "会员卡号或者密码不正确");
    BigDecimal add = new BigDecimal(p.get("balance")), before = new BigDecimal(c.get("balance"));
    if (add.signum() <= 0) return Soap.fail("2", "充值金额不正确");
    c.put("balance", before.add(add).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
    c.put("addmoneyTm", LocalDate.now().toString());
    st.add("cardRecharge", "cinemaLinkId", c.get("cinemaLinkId"), "cardFacadeCd", c.get("cardFacadeCd"),
        "rechargeAmt", add.toPlainString(), "rechargeDate", LocalDate.now().toString(), "balanceBefore", before.toPlainString(),
        "balanceAfter", c.get("balance"), "rechargeMarking", "0",
        "cinemaName", st.find("cinema", "linkId", c.get("cinemaLinkId")).get("name"));
    return Soap.ok(Soap.text("balance", c.get("balance")));
  }

  /** A new card of the grade with that use policy, balance 0 (a recharge follows), holder data as sent. */
  private static String createCard(Store st, Map<String, String> p) {
    Rec cinema = st.find("cinema", "linkId", p.get("cinemaLinkId"), "id", p.get("cinemaId"));
    if (cinema == null || !"true".equals(cinema.get("createMemberCard"))) return Soap.fail("1", "该影院不支持申请会员卡");
    Rec g = st.find("grade", "cinemaLinkId", cinema.get("linkId"), "usePolicyId", p.get("usePolicyId"));
    if (g == null) return Soap.fail("2", "用卡政策不存在");
    String pass = p.get("cardPass"), name = p.get("cardUserId"), idCard = p.get("idCard");
    if (pass == null || pass.length() < 6 || name == null || name.trim().isEmpty() || idCard == null || idCard.trim().isEmpty()) {
      return Soap.fail("3", "持卡人信息不完整");
    }
    String no = "6" + cinema.get("linkId").substring(1) + String.format("%06d", Integer.parseInt(st.nextId())), today = st.day(0);
    Rec c = st.add("card", "cinemaLinkId", cinema.get("linkId"), "cardFacadeCd", no, "cardPass", pass, "gradeId", g.get("gradeId"),
        "type", g.get("gradeDesc"), "cardName", g.get("gradeDesc"), "state", "正常", "balance", "0.00", "cumulationMarking", "0",
        "tradeMarking", "0", "addmoneyTm", today, "consumeUpgradeTime", today, "registerDt", today, "saleDate", today,
        "invalidationDate", LocalDate.parse(today).plusMonths(Integer.parseInt(g.get("transactValidityPeriod"))).toString(),
        "firstDate", today, "lastDate", today, "userId", name.trim(), "idCard", idCard.trim(), "avaiFlg", "Y",
        "upgradePolicyCd", "1", "gradeDiscount", g.get("gradeDiscount"));
    for (String k : new String[] {"address", "mobilePhone", "birthdate", "mailAddress", "phone"}) c.put(k, p.get(k));
    return Soap.ok(Soap.text("cardFacadeCd", no));
  }

//-------------------------------------------------------------------------------------------------
// the Alipay gateway

  /** For the secure client stand-in: "TRADE_SUCCESS sign" once paid, else "WAIT_BUYER_PAY". */
  static String gatewayTrade(Store st, String query) {
    synchronized (st) {
      Rec p = st.find("payment", "id", params(query, true).get("out_trade_no"));
      return p == null || "TRADE_PENDING".equals(p.get("trade")) ? "WAIT_BUYER_PAY"
          : "TRADE_SUCCESS " + Soap.md5("out_trade_no=" + p.get("id") + "&total_fee=" + p.get("amount"));
    }
  }

  /** The WAP cashier: a paid trade redirects to the app's call_back_url, an unpaid one shows what is due. */
  static String wapPage(Store st, String query) {
    synchronized (st) {
      Map<String, String> q = params(query, true);
      Rec p = st.find("payment", "id", q.get("out_trade_no"));
      if (p != null && !"TRADE_PENDING".equals(p.get("trade"))) {
        return "302 " + q.get("call_back_url") + "?out_trade_no=" + p.get("id") + "&result=success";
      }
      return "<html><body><p>" + (p == null ? "交易不存在" : Soap.esc(p.get("subject")) + "：待付款 " + p.get("amount") + " 元")
          + "</p></body></html>";
    }
  }

//-------------------------------------------------------------------------------------------------

  /** "k=v&k=v" in order, URL-decoded or as sent (the operations' strings are not encoded). */
  static Map<String, String> params(String s, boolean decode) {
    Map<String, String> m = new LinkedHashMap<>();
    for (String kv : Soap.split(s, "&")) {
      int eq = kv.indexOf('=');
      if (eq > 0) m.put(kv.substring(0, eq), decode ? URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8) : kv.substring(eq + 1));
    }
    return m;
  }

  private static String enc(String s) {
    return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
  }

  /** An in-process call of a flat method with these parameters. */
  private static Request request(Store st, String method, Map<String, String> p) throws Exception {
    Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element call = d.createElement(method);
    for (Map.Entry<String, String> e : p.entrySet()) {
      call.appendChild(d.createElement(e.getKey())).setTextContent(e.getValue());
    }
    return new Request(call, st, st.base);
  }
}
