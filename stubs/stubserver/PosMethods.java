// Replacement server standing in for the app's backend, which can't be reached: goods (concessions).
// Tables: "goods" (seeded: cinemaLinkId id name goodsClass sellPrice discountPrice compound stock), "posHold"
// (id pass datetime user workstation total totalDiscount status cinemaId cinemaLinkId cinemaName phoneUserName
// cardFacadeCd time, plus the card-order fields CardMethods lists) and "posHoldGood" (holdId cinemaLinkId id
// name price count total).
package stubserver;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Store.Rec;

final class PosMethods {

  private PosMethods() {
  }

  static void register() {
    ReplacementServer.method("qryPosGoodsClass", PosMethods::qryPosGoodsClass);
    ReplacementServer.method("qryPosGoods", PosMethods::qryPosGoods);
    ReplacementServer.method("qryPosHoldPrice", PosMethods::qryPosHoldPrice);
    ReplacementServer.signed("fixPosMemberCardHold", PosMethods::fixPosMemberCardHold);
  }

  private static Rec cinema(Request r) {
    return r.p("cinemaLinkId") == null ? null : r.store.find("cinema", "linkId", r.p("cinemaLinkId"), "id", r.p("cinemaId"));
  }

  static String qryPosGoodsClass(Request r) {
    Set<String> classes = new LinkedHashSet<>();
    if (cinema(r) != null) {
      for (Rec g : r.store.where("goods", "cinemaLinkId", r.p("cinemaLinkId"))) classes.add(g.get("goodsClass"));
    }
    if (classes.isEmpty()) return Soap.fail("1", "该影院暂无卖品");
    StringBuilder sb = new StringBuilder();
    for (String c : classes) sb.append(Soap.text("goodsClass", c));
    return Soap.ok(sb);
  }

  static String qryPosGoods(Request r) {
    if (cinema(r) == null) return Soap.fail("1", "影院不存在");
    StringBuilder sb = new StringBuilder();
    for (Rec g : r.store.where("goods", "cinemaLinkId", r.p("cinemaLinkId"), "goodsClass", r.p("goodsClass"))) {
      sb.append(Soap.tag("good", g, "id name sellPrice discountPrice compound stock", null));
    }
    return Soap.ok("<goods>" + sb + "</goods>");
  }

  /** The basket's goods lines (id, name, price = member price, count, total), or an error payload. */
  private static Object basket(Request r) {
    List<String> ids = r.list("goodsIdList", "|"), counts = r.list("goodsCountList", "|"), prices = r.list("goodsPriceList", "|");
    if (ids.isEmpty() || ids.size() != counts.size() || ids.size() != prices.size()) return Soap.fail("2", "未选择商品或商品信息不完整");
    List<Rec> lines = new ArrayList<>();
    for (int i = 0; i < ids.size(); i++) {
      Rec g = r.store.find("goods", "cinemaLinkId", r.p("cinemaLinkId"), "id", ids.get(i));
      if (g == null) return Soap.fail("3", "商品不存在: " + ids.get(i));
      if (!counts.get(i).matches("[1-9]\\d{0,2}")) return Soap.fail("2", "商品数量不正确: " + g.get("name"));
      if (new BigDecimal(g.get("sellPrice")).compareTo(num(prices.get(i))) != 0) return Soap.fail("4", "商品价格不符: " + g.get("name"));
      if (Integer.parseInt(g.get("stock")) < Integer.parseInt(counts.get(i))) return Soap.fail("5", "库存不足: " + g.get("name"));
      Rec line = new Rec();
      line.putAll(Map.of("id", g.get("id"), "name", g.get("name"), "price", g.get("discountPrice"), "count", counts.get(i),
          "total", new BigDecimal(g.get("discountPrice")).multiply(new BigDecimal(counts.get(i))).toPlainString(),
          "sellTotal", new BigDecimal(g.get("sellPrice")).multiply(new BigDecimal(counts.get(i))).toPlainString()));
      lines.add(line);
    }
    return lines;
  }

  private static BigDecimal num(String s) {
    try {
      return new BigDecimal(s);
    } catch (RuntimeException e) {
      return BigDecimal.valueOf(-1);
    }
  }

  private static BigDecimal sum(List<Rec> lines, String key) {
    BigDecimal t = BigDecimal.ZERO;
    for (Rec l : lines) t = t.add(new BigDecimal(l.get(key)));
    return t;
  }

  /** Sell and member totals of the basket; the card (no password sent) must belong to the cinema. */
  @SuppressWarnings("unchecked")
  static String qryPosHoldPrice(Request r) {
    if (cinema(r) == null) return Soap.fail("1", "影院不存在");
    if (r.store.find("card", "cinemaLinkId", r.p("cinemaLinkId"), "cardFacadeCd", r.p("cardFacadeCd")) == null) {
      return Soap.fail("1", "会员卡不存在");
    }
    Object b = basket(r);
    if (b instanceof String) return (String) b;
    List<Rec> lines = (List<Rec>) b;
    return Soap.ok(Soap.tag("holdDetail", "total", sum(lines, "sellTotal").toPlainString(),
        "totalDiscount", sum(lines, "total").toPlainString()));
  }

  /** Pays the basket at member price from the card, lowers the stock and keeps the hold (status N = not taken). */
  static String fixPosMemberCardHold(Request r) {
    Rec card = CardMethods.card(r);
    if (cinema(r) != null && card == null) return Soap.fail("1", "会员卡号或者密码不正确");
    return hold(r, card);
  }

  /** The Payment service's fixPosHold operation: the basket paid by Alipay, at sell price. */
  static String fixPosHold(Request r) {
    return hold(r, null);
  }

  /** The hold of a basket paid from the card (member price, token needed) or, card null, by Alipay. */
  @SuppressWarnings("unchecked")
  private static String hold(Request r, Rec card) {
    Rec cinema = cinema(r);
    if (cinema == null) return Soap.fail("1", "影院不存在");
    if (r.store.find("user", "phoneUserName", r.p("phoneUserName")) == null) return Soap.fail("6", "用户不存在");
    Object b = basket(r);
    if (b instanceof String) return (String) b;
    if (card != null && !CardMethods.useToken(r.store, r.p("token"))) return Soap.fail("7", "token无效");
    List<Rec> lines = (List<Rec>) b;
    String key = card == null ? "sellTotal" : "total";
    BigDecimal total = sum(lines, key), before = card == null ? null : new BigDecimal(card.get("balance"));
    if (card != null && !CardMethods.debit(card, total)) return Soap.fail("8", "会员卡余额不足");
    LocalDateTime now = LocalDateTime.now().withNano(0);
    String id = "P" + r.store.nextId();
    int count = 0;
    for (Rec l : lines) {
      Rec g = r.store.find("goods", "cinemaLinkId", cinema.get("linkId"), "id", l.get("id"));
      g.put("stock", String.valueOf(Integer.parseInt(g.get("stock")) - Integer.parseInt(l.get("count"))));
      count += Integer.parseInt(l.get("count"));
      r.store.add("posHoldGood", "holdId", id, "cinemaLinkId", cinema.get("linkId"), "id", l.get("id"), "name", l.get("name"),
          "price", card == null ? g.get("sellPrice") : l.get("price"), "count", l.get("count"), "total", l.get(key));
    }
    Rec h = r.store.add("posHold", "id", id, "pass", String.format("%06d", (Long.parseLong(r.store.nextId()) * 7919) % 1000000),
        "datetime", now.toString().replace('T', ' '), "user", r.p("phoneUserName"), "workstation", "WAP",
        "total", total.toPlainString(), "totalDiscount", total.toPlainString(), "status", "N",
        "cinemaId", cinema.get("id"), "cinemaLinkId", cinema.get("linkId"), "cinemaName", cinema.get("name"),
        "phoneUserName", r.p("phoneUserName"), "time", now.toString());
    if (card != null) {
      h.putAll(Map.of("cardFacadeCd", card.get("cardFacadeCd"), "filmName", "卖品", "showDate", now.toLocalDate().toString(),
          "showTime", now.toLocalTime().toString().substring(0, 5), "ticketCount", String.valueOf(count), "amt", total.toPlainString(),
          "balanceBefore", before.toPlainString(), "balanceAfter", card.get("balance"), "marking", card.get("tradeMarking"),
          "refundFlg", "N"));
    }
    return Soap.ok(Soap.tag("holdDetail", h, "id pass datetime total totalDiscount status", null));
  }
}
