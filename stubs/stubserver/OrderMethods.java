// Replacement server standing in for the app's backend, which can't be reached: seat locks, ticket
// prices and ticket orders (cash, member card, voucher). Tables: "lock" and "sold" (cinemaLinkId, showSeqNo,
// sectionId, rowId, columnId, phoneUserName, orderNo), "order" (the fields phoneUserOrders lists), "voucher".
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import stubserver.Store.Rec;

final class OrderMethods {

  private OrderMethods() {
  }

  static void register() {
    ReplacementServer.signed("phoneLockSeat", OrderMethods::phoneLockSeat);
    ReplacementServer.signed("phoneUnlockSeat", OrderMethods::phoneUnlockSeat);
    ReplacementServer.signed("qryPrice", OrderMethods::qryPrice);
    ReplacementServer.signed("fixCashOrder", r -> order(r.store, r.params, true, "CASH"));
    ReplacementServer.signed("resCashOrder", r -> order(r.store, r.params, false, "CASH"));
    ReplacementServer.signed("fixMemberCardOrder", r -> order(r.store, r.params, true, "MBC"));
    ReplacementServer.signed("resMemberCardOrder", r -> order(r.store, r.params, false, "MBC"));
    ReplacementServer.signed("fixVoucherOrder", r -> order(r.store, r.params, true, "VOU"));
  }

  /** seatId "row:col|…"; codes as the seat view reads them: 2 repair, 3 taken, 4 count, 6 show, 12 >6, 13 started. */
  static String phoneLockSeat(Request r) {
    Store st = r.store;
    Rec show = st.find("show", "cinemaLinkId", r.p("cinemaLinkId"), "showSeqNo", r.p("showSeqNo"));
    Rec sec = show == null ? null
        : st.find("section", "cinemaLinkId", show.get("cinemaLinkId"), "hallId", show.get("hallId"), "id", r.p("sectionId"));
    if (sec == null || r.p("cinemaLinkId") == null || r.p("sectionId") == null) return Soap.fail("6", "场次信息无效");
    if (!started(show).isAfter(LocalDateTime.now())) return Soap.fail("13", "不能锁定已开场的场次");
    List<String> ids = r.list("seatId", "|");
    if (ids.size() > 6) return Soap.fail("12", "每笔订单最大锁位数为6个");
    if (ids.isEmpty() || !String.valueOf(ids.size()).equals(r.p("ticketCount"))) return Soap.fail("4", "没有足够的座位");
    String user = r.p("phoneUserName");
    StringBuilder seats = new StringBuilder();
    for (String id : ids) {
      String[] rc = id.split(":", 2);
      Rec seat = null;
      for (Rec s : CatalogueMethods.seats(sec)) {
        if (rc.length == 2 && s.get("rowId").equals(rc[0]) && s.get("columnId").equals(rc[1])) seat = s;
      }
      if (seat == null) return Soap.fail("6", "座位不存在: " + id);
      if ("Y".equals(seat.get("damagedFlg"))) return Soap.fail("2", "座位正在维修");
      String[] key = {"cinemaLinkId", show.get("cinemaLinkId"), "showSeqNo", show.get("showSeqNo"), "sectionId", sec.get("id"),
          "rowId", rc[0], "columnId", rc[1]};
      if (st.find("sold", key) != null) return Soap.fail("3", "座位已被他人选择");
      for (Rec l : st.where("lock", key)) {
        if (!l.get("phoneUserName").equals(user)) return Soap.fail("3", "座位已被他人选择");
      }
      seats.append(Soap.tag("seat", "sectionId", sec.get("id"), "rowId", rc[0], "columnId", rc[1]));
    }
    // a new lock replaces what this user held for the show
    st.all("lock").removeAll(st.where("lock", "phoneUserName", user, "cinemaLinkId", show.get("cinemaLinkId"),
        "showSeqNo", show.get("showSeqNo")));
    for (String id : ids) {
      String[] rc = id.split(":", 2);
      st.add("lock", "cinemaLinkId", show.get("cinemaLinkId"), "showSeqNo", show.get("showSeqNo"), "sectionId", sec.get("id"),
          "rowId", rc[0], "columnId", rc[1], "phoneUserName", user, "orderNo", r.p("orderNo"));
    }
    return Soap.ok("<seats>" + seats + "</seats>");
  }

  /** Releases every seat the user holds at the cinema. */
  static String phoneUnlockSeat(Request r) {
    r.store.all("lock").removeAll(r.store.where("lock", "phoneUserName", r.p("phoneUserName"), "cinemaLinkId", r.p("cinemaLinkId")));
    return Soap.data("0", "", null);
  }

  static String qryPrice(Request r) {
    Rec show = show(r.store, r.params);
    Rec card = null;
    if (r.p("cardNum") != null && !r.p("cardNum").isEmpty()) {
      card = r.store.find("card", "cinemaLinkId", r.p("cinemaLinkId"), "cardFacadeCd", r.p("cardNum"));
      if (card == null) return Soap.fail("1", "会员卡不存在");
    }
    String standard = show == null ? null : standard(show, r.p("sectionId"));
    if (standard == null) return Soap.fail("6", "场次信息无效");
    Rec sec = r.store.find("section", "cinemaLinkId", show.get("cinemaLinkId"), "hallId", show.get("hallId"), "id", r.p("sectionId"));
    StringBuilder sb = new StringBuilder();
    for (Rec t : r.store.all("ticket")) {
      sb.append(Soap.tag("ticket", "name", t.get("name"), "price", price(standard, t, card).toPlainString(),
          "favorableFlg", t.get("favorableFlg"), "maxTkts", t.get("maxTkts"), "marketPriceFlg", t.get("marketPriceFlg")));
    }
    return Soap.ok(Soap.tag("section", Map.of("id", sec.get("id"), "name", sec.get("name"), "maxDisTkts", sec.get("maxDisTkts")),
        "id name maxDisTkts", sb));
  }

  /**
   * A buy (fix) or reserve of the seats the user locked under orderNo; the lists must match qryPrice and the
   * cinema's fee rule. Also used for the Payment service's fixOrder operation (payment "ALI").
   */
  static String order(Store st, Map<String, String> p, boolean fix, String payment) {
    Rec show = st.find("show", "cinemaLinkId", p.get("cinemaLinkId"), "showSeqNo", p.get("showSeqNo"));
    Rec cinema = st.find("cinema", "linkId", p.get("cinemaLinkId"));
    if (show == null || cinema == null) return Soap.fail("6", "场次信息无效");
    List<Rec> locks = st.where("lock", "phoneUserName", p.get("phoneUserName"), "cinemaLinkId", show.get("cinemaLinkId"),
        "showSeqNo", show.get("showSeqNo"), "orderNo", p.get("orderNo"));
    List<String> types = Soap.split(p.get("ticketTypeList"), "|"), prices = Soap.split(p.get("priceList"), "|"),
        fees = Soap.split(p.get("feeList"), "|");
    int n = locks.size();
    if (n == 0 || !String.valueOf(n).equals(p.get("ticketCount")) || types.size() != n || prices.size() != n || fees.size() != n) {
      return Soap.fail("7", "锁定座位已失效或票数不符");
    }
    Rec card = null;
    if ("MBC".equals(payment)) {
      card = CardMethods.card(st, cinema.get("linkId"), p.get("cardFacadeCd"), p.get("cardPass"));
      if (card == null) return Soap.fail("1", "会员卡号或者密码不正确");
    }
    BigDecimal tickets = BigDecimal.ZERO, fee = BigDecimal.ZERO;
    String standard = standard(show, locks.get(0).get("sectionId"));
    for (int i = 0; i < n; i++) {
      Rec t = st.find("ticket", "name", types.get(i));
      BigDecimal price = num(prices.get(i));
      if (t == null || price == null || price.compareTo(price(standard, t, card)) != 0) return Soap.fail("8", "票价不符: " + types.get(i));
      if (num(fees.get(i)) == null) return Soap.fail("8", "手续费不符");
      tickets = tickets.add(price);
      fee = fee.add(num(fees.get(i)));
    }
    BigDecimal feeValue = num(cinema.get("feeValue"));
    BigDecimal wanted = "T".equals(cinema.get("feeType")) ? feeValue.multiply(BigDecimal.valueOf(n))
        : "X".equals(cinema.get("feeType")) ? feeValue : BigDecimal.ZERO;
    if (fee.compareTo(wanted) != 0) return Soap.fail("8", "手续费不符");
    BigDecimal total = tickets.add(fee);
    List<String> vouchers = Soap.split(p.get("voucherMarkIdList"), "|");
    if ("VOU".equals(payment)) {
      if (vouchers.size() != n || vouchers.contains("")) return Soap.fail("9", "券号数量与票数不符");
      for (String v : vouchers) {
        if (st.find("voucher", "code", v) != null || vouchers.indexOf(v) != vouchers.lastIndexOf(v)) return Soap.fail("9", "券号已使用: " + v);
      }
    } else if ("CASH".equals(payment) && (p.get("phoneNo") == null || !p.get("phoneNo").matches("1\\d{10}"))) {
      return Soap.fail("1", "手机号码不正确");
    }
    BigDecimal before = card == null ? null : num(card.get("balance"));
    if (card != null && fix && !CardMethods.debit(card, total)) return Soap.fail("2", "会员卡余额不足");
    StringBuilder extra = new StringBuilder();
    Rec o = st.add("order", "bookingId", "B" + st.nextId(),
        "confirmationId", String.valueOf(10000000 + Long.parseLong(st.nextId()) * 7919 % 89999999),
        "phoneUserName", p.get("phoneUserName"), "orderNo", p.get("orderNo"), "ticketCount", String.valueOf(n),
        "cinemaId", cinema.get("id"), "cinemaLinkId", cinema.get("linkId"), "cinemaName", cinema.get("name"),
        "hallId", show.get("hallId"), "filmId", show.get("filmId"), "filmName", st.find("film", "id", show.get("filmId")).get("name"),
        "showSeqNo", show.get("showSeqNo"), "showDate", show.get("date"), "showTime", show.get("time"),
        "ticketTypeList", p.get("ticketTypeList"), "priceList", p.get("priceList"), "feeList", p.get("feeList"),
        "priceTotal", total.toPlainString(), "fee", fee.toPlainString(), "payment", payment, "fix", fix ? "Y" : "N",
        "phoneNo", p.get("phoneNo"), "time", LocalDateTime.now().withNano(0).toString());
    if (card != null) {
      if (fix) o.put("marking", card.get("tradeMarking"));
      o.putAll(Map.of("cardFacadeCd", card.get("cardFacadeCd"), "amt", total.toPlainString(), "balanceBefore", before.toPlainString(),
          "balanceAfter", card.get("balance"), "refundFlg", "N"));
      extra.append(Soap.text("balance", card.get("balance"))).append(Soap.text("cumulationMarking", card.get("cumulationMarking")))
          .append(Soap.text("tradeMarking", fix ? card.get("tradeMarking") : "0"));
    }
    for (String v : vouchers) st.add("voucher", "code", v, "confirmationId", o.get("confirmationId"));
    StringBuilder seats = new StringBuilder();
    for (Rec l : locks) {
      st.all("lock").remove(l);
      Rec s = st.add("sold", "cinemaLinkId", l.get("cinemaLinkId"), "showSeqNo", l.get("showSeqNo"), "sectionId", l.get("sectionId"),
          "rowId", l.get("rowId"), "columnId", l.get("columnId"), "phoneUserName", l.get("phoneUserName"), "orderNo", l.get("orderNo"),
          "confirmationId", o.get("confirmationId"));
      seats.append(Soap.tag("seat", "ticketNo", "T" + st.nextId(), "sectionId", s.get("sectionId"), "rowId", s.get("rowId"),
          "columnId", s.get("columnId"), "printedFlg", "N", "lastModifyTime", o.get("time"), "statusInd", fix ? "S" : "R"));
    }
    return Soap.ok(Soap.text("bookingId", o.get("bookingId")) + Soap.text("confirmationId", o.get("confirmationId"))
        + "<seats>" + seats + "</seats>" + extra);
  }

//-------------------------------------------------------------------------------------------------

  private static Rec show(Store st, Map<String, String> p) {
    for (Rec s : st.where("show", "cinemaLinkId", p.get("cinemaLinkId"), "filmId", p.get("filmId"), "date", p.get("showDate"),
        "hallId", p.get("hallId"))) {
      if (s.get("time").equals(p.get("showTime"))) return s;
    }
    return null;
  }

  /** The standard price of a section of a show, null when the show has no such section. */
  private static String standard(Rec show, String sectionId) {
    for (String sec : Soap.split(show.get("sections"), ",")) {
      if (sec.startsWith(sectionId + ":")) return sec.substring(sectionId.length() + 1);
    }
    return null;
  }

  /** standard + the type's diff, at the card grade's discount when a card pays. */
  private static BigDecimal price(String standard, Rec ticket, Rec card) {
    BigDecimal p = num(standard).add(num(ticket.get("diff")));
    if (card != null) p = p.multiply(num(card.get("gradeDiscount")));
    return p.setScale(2, RoundingMode.HALF_UP);
  }

  private static BigDecimal num(String s) {
    try {
      return new BigDecimal(s.trim());
    } catch (RuntimeException e) {
      return null;
    }
  }

  private static LocalDateTime started(Rec show) {
    return LocalDateTime.parse(show.get("date") + "T" + show.get("time"));
  }
}
