// Replacement server standing in for the app's backend, which can't be reached: member cards, their
// bindings to users, grades and use policies. Tables: "card" (seeded), "relation" (phoneUserName,
// cinemaLinkId, cardFacadeCd, createTime), "grade" (seeded), "cardRecharge" (the fields the recharge list
// shows, plus cinemaLinkId, cardFacadeCd). A card's spending orders are the "order" records paid with it
// (OrderMethods) and the goods holds paid with it ("posHold", PosMethods); its points records derive from both.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store.Rec;

/**
 * Answers the member-card calls by reading and changing records in the request's store, and every
 * handler returns its SOAP reply text through Soap. register names each handler to
 * ReplacementServer under its call name. Most handlers first look the card up through card(), so
 * an unknown card and a wrong password get the same refusal. Bindings live in "relation", holder
 * edits spend a one-use token from "token", and the order and points lists merge the ticket orders
 * and goods holds paid with the card. debit, which no handler in this file calls, charges a card
 * and adds its points.
 */
final class CardMethods {

  /** The card fields qryMemberCardInfo sends, as MemberCardInfo names them. */
  private static final String[] INFO = {"cardFacadeCd", "type", "state", "balance", "cumulationMarking", "tradeMarking",
      "addmoneyTm", "consumeUpgradeTime", "registerDt", "saleDate", "invalidationDate", "firstDate", "lastDate", "userId",
      "cardName", "idCard", "address", "mobilePhone", "birthdate", "mailAddress", "phone", "sex", "avaiFlg",
      "upgradePolicyCd", "gradeDiscount"};
  /** Holder fields modifyMemberCardInfo writes: request name → card field. */
  private static final String[] HOLDER = {"cardUserId", "userId", "idCard", "idCard", "address", "address", "mobilePhone",
      "mobilePhone", "birthdate", "birthdate", "mailAddress", "mailAddress", "phone", "phone", "sex", "sex"};
  /**
   * Sent with code 1 both for an unknown card and for a wrong password, since card() returns null
   * in both cases.
   */
  private static final String BAD_CARD = "会员卡号或者密码不正确";

  private CardMethods() {
  }

  /**
   * The three record lists share one handler, records, and are told apart by the kind string
   * passed with each.
   */
  static void register() {
    ReplacementServer.signed("qryMemberCardInfo", CardMethods::qryMemberCardInfo);
    ReplacementServer.method("phoneUserCardRelationConditional", CardMethods::bind);
    ReplacementServer.method("phoneUserCardRelationList", CardMethods::relationList);
    ReplacementServer.method("phoneUserCardUnrelation", CardMethods::unbind);
    ReplacementServer.signed("modifyMemberCardInfo", CardMethods::modifyMemberCardInfo);
    ReplacementServer.signed("qryMemberCardOrders", r -> records(r, "order"));
    ReplacementServer.signed("qryMemberCardRechargeRecords", r -> records(r, "recharge"));
    ReplacementServer.signed("qryMemberCardMarkingRecords", r -> records(r, "marking"));
    ReplacementServer.method("qryGradeList", CardMethods::qryGradeList);
    ReplacementServer.method("qryUsePolicyDetail", CardMethods::qryUsePolicyDetail);
  }

  /** The card named by cinemaLinkId/cardFacadeCd if cardPass is its password, else null. */
  static Rec card(Store st, String linkId, String cardNo, String pass) {
    // When either lookup key is missing, the result is null before the store is searched; a null
    // pass never matches, because equals(null) is false.
    Rec c = linkId == null || cardNo == null ? null : st.find("card", "cinemaLinkId", linkId, "cardFacadeCd", cardNo);
    return c != null && c.get("cardPass").equals(pass) ? c : null;
  }

  /**
   * Takes cinemaLinkId, cardFacadeCd and cardPass from r.p, so each caller's request needs all
   * three.
   */
  static Rec card(Request r) {
    return card(r.store, r.p("cinemaLinkId"), r.p("cardFacadeCd"), r.p("cardPass"));
  }

  /** Debits a card (1 point a yuan); false when the balance is short. */
  static boolean debit(Rec card, BigDecimal amount) {
    BigDecimal balance = new BigDecimal(card.get("balance"));
    // The check runs before any field changes, so a short card is left as it was.
    if (balance.compareTo(amount) < 0) return false;
    // Example: balance 50.00 and amount 35.80 give a balance of 14.20 and 35 points, because the
    // fraction is dropped; cumulationMarking grows by 35 and tradeMarking becomes 35, which
    // replaces the last debit's value.
    int points = amount.setScale(0, RoundingMode.DOWN).intValue();
    card.put("balance", balance.subtract(amount).setScale(2).toPlainString());
    card.put("cumulationMarking", String.valueOf(Integer.parseInt(card.get("cumulationMarking")) + points));
    card.put("tradeMarking", String.valueOf(points));
    card.put("lastDate", LocalDateTime.now().toLocalDate().toString());
    return true;
  }

  static String qryMemberCardInfo(Request r) {
    Rec c = card(r);
    if (c == null) return Soap.fail("1", BAD_CARD);
    StringBuilder sb = new StringBuilder();
    for (String k : INFO) {
      // Null and empty fields are left out, so the card element holds only the INFO fields that
      // have values, in INFO's order.
      if (c.get(k) != null && !c.get(k).isEmpty()) sb.append(Soap.text(k, c.get(k)));
    }
    return Soap.ok("<card>" + sb + "</card>");
  }

  /** bindKey "I;N", "N;M" … (I id card, N holder name, M mobile) with bindValue parts in that order. */
  static String bind(Request r) {
    // The checks run in a fixed order and the first failure answers: unknown user (2), bad card or
    // password (1), holder details (3), existing binding (4); the relation is added only after all
    // of them pass.
    if (r.store.find("user", "phoneUserName", r.p("phoneUserName")) == null) return Soap.fail("2", "用户不存在");
    Rec c = card(r);
    if (c == null) return Soap.fail("1", BAD_CARD);
    List<String> keys = Soap.split(r.p("bindKey"), ";"), values = Soap.split(r.p("bindValue"), ";");
    if (keys.size() != values.size()) return Soap.fail("3", "持卡人信息不符");
    for (int i = 0; i < keys.size(); i++) {
      // Example: bindKey "I;N" with bindValue " id ;name" compares "id" with idCard and "name"
      // with userId, each trimmed and ignoring case. Any other letter maps to null and fails, and
      // a null card field also fails.
      String field = "I".equals(keys.get(i)) ? "idCard" : "N".equals(keys.get(i)) ? "userId" : "M".equals(keys.get(i)) ? "mobilePhone" : null;
      if (field == null || !values.get(i).trim().equalsIgnoreCase(c.get(field))) return Soap.fail("3", "持卡人信息不符");
    }
    // A duplicate is the same user, cinema and card together, so another user can still bind the
    // same card.
    if (r.store.find("relation", "phoneUserName", r.p("phoneUserName"), "cinemaLinkId", r.p("cinemaLinkId"),
        "cardFacadeCd", r.p("cardFacadeCd")) != null) {
      return Soap.fail("4", "该会员卡已绑定");
    }
    // The nanos are cut and the T becomes a space; LocalDateTime.toString leaves out zero seconds,
    // so the text may end at the minutes.
    r.store.add("relation", "phoneUserName", r.p("phoneUserName"), "cinemaLinkId", r.p("cinemaLinkId"),
        "cardFacadeCd", r.p("cardFacadeCd"), "createTime", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
    return Soap.data("0", "绑定成功", null);
  }

  static String relationList(Request r) {
    StringBuilder sb = new StringBuilder();
    for (Rec rel : r.store.where("relation", "phoneUserName", r.p("phoneUserName"))) {
      Rec cinema = r.store.find("cinema", "linkId", rel.get("cinemaLinkId"));
      Rec c = r.store.find("card", "cinemaLinkId", rel.get("cinemaLinkId"), "cardFacadeCd", rel.get("cardFacadeCd"));
      // A binding whose cinema or card record is gone is skipped, and the rest of the list is
      // still sent.
      if (cinema == null || c == null || r.p("phoneUserName") == null) continue;
      sb.append(Soap.tag("card", "cinemaId", cinema.get("id"), "cinemaLinkId", cinema.get("linkId"), "cinemaName",
          cinema.get("name"), "cardFacadeCd", c.get("cardFacadeCd"), "createTime", rel.get("createTime"),
          "memberCardGradeId", c.get("gradeId")));
    }
    return Soap.ok(sb);
  }

  /** The request names no user (nor password): every binding of the card goes. */
  static String unbind(Request r) {
    // Bindings are matched on the card alone. They are collected first and then taken out of the
    // live table in one removeAll, so the table is not changed while it is being walked.
    List<Rec> rels = r.store.where("relation", "cinemaLinkId", r.p("cinemaLinkId"), "cardFacadeCd", r.p("cardFacadeCd"));
    if (rels.isEmpty() || r.p("cardFacadeCd") == null) return Soap.fail("1", "该会员卡未绑定");
    r.store.all("relation").removeAll(rels);
    return Soap.data("0", "解绑成功", null);
  }

  static String modifyMemberCardInfo(Request r) {
    Rec c = card(r);
    if (c == null) return Soap.fail("1", BAD_CARD);
    Rec cinema = r.store.find("cinema", "linkId", r.p("cinemaLinkId"));
    if (cinema == null || !"true".equals(cinema.get("modifyCardInfoFlg"))) return Soap.fail("5", "该影院不支持修改会员卡信息");
    // The token is checked only after the card and cinema pass, so a refusal for those does not
    // spend it.
    if (!useToken(r.store, r.p("token"))) return Soap.fail("6", "token无效");
    // HOLDER is read in pairs, request name then card field: cardUserId sets userId, and the other
    // names stay the same. Only values that are given get written, trimmed; a missing one leaves
    // the field as it was.
    for (int i = 0; i < HOLDER.length; i += 2) {
      if (r.p(HOLDER[i]) != null) c.put(HOLDER[i + 1], r.p(HOLDER[i]).trim());
    }
    return Soap.data("0", "修改成功", null);
  }

  /** A token from getToken, valid today; each is used once. */
  static boolean useToken(Store st, String token) {
    Rec t = token == null ? null : st.find("token", "token", token);
    String today = st.day(0);
    // Dates are compared as strings, and both ends are included: the token passes when startDate ≤
    // today ≤ endDate. Removing it on success makes any second use fail.
    if (t == null || today.compareTo(t.get("startDate")) < 0 || today.compareTo(t.get("endDate")) > 0) return false;
    st.all("token").remove(t);
    return true;
  }

  /** The card's orders, recharges or points records dated from startDate to endDate. */
  static String records(Request r, String kind) {
    Rec c = card(r);
    if (c == null) return Soap.fail("1", BAD_CARD);
    // A missing startDate becomes "" and a missing endDate "9", so a bound that is not given lets
    // everything through: any day text that begins with a digit below 9 sorts before "9".
    String from = r.p("startDate") == null ? "" : r.p("startDate"), to = r.p("endDate") == null ? "9" : r.p("endDate");
    String cinemaName = r.store.find("cinema", "linkId", c.get("cinemaLinkId")).get("name");
    StringBuilder sb = new StringBuilder();
    // Recharges come from their own table and return here. Orders and points records both walk the
    // card's spending list below.
    if ("recharge".equals(kind)) {
      for (Rec rec : r.store.where("cardRecharge", "cinemaLinkId", c.get("cinemaLinkId"), "cardFacadeCd", c.get("cardFacadeCd"))) {
        if (in(rec.get("rechargeDate"), from, to)) sb.append(Soap.tag("record", rec, "!cinemaLinkId cardFacadeCd", null));
      }
      return Soap.ok(sb);
    }
    for (Rec o : spending(r.store, c)) {
      if (!in(o.get("time"), from, to)) continue;
      if ("order".equals(kind)) {
        sb.append(Soap.tag("order", o, "filmName cinemaName showDate showTime ticketCount amt balanceBefore balanceAfter marking refundFlg", null));
      } else if (o.get("marking") != null) {
        sb.append(Soap.tag("record", "method", "消费", "markingDate", o.get("time").substring(0, 10), "marking", o.get("marking"),
            "refundMarking", "0", "cinemaName", cinemaName));
      }
    }
    return Soap.ok(sb);
  }

  /** Ticket orders and goods holds paid (or reserved) with the card, oldest first. */
  private static List<Rec> spending(Store st, Rec c) {
    List<Rec> out = new ArrayList<>(st.where("order", "cinemaLinkId", c.get("cinemaLinkId"), "cardFacadeCd", c.get("cardFacadeCd")));
    out.addAll(st.where("posHold", "cinemaLinkId", c.get("cinemaLinkId"), "cardFacadeCd", c.get("cardFacadeCd")));
    // The orders and holds are sorted together by their time text, so entries from the two tables
    // interleave.
    out.sort((a, b) -> a.get("time").compareTo(b.get("time")));
    return out;
  }

  private static boolean in(String dateTime, String from, String to) {
    // Only the first ten characters are compared. from is inclusive and to is exclusive, so a
    // record dated on endDate itself falls outside. A time that is null or shorter than ten
    // characters becomes "", which passes only when from is empty.
    String day = dateTime == null || dateTime.length() < 10 ? "" : dateTime.substring(0, 10);
    return day.compareTo(from) >= 0 && day.compareTo(to) < 0;
  }

  static String qryGradeList(Request r) {
    // The cinema must match on both cinemaLinkId and cinemaId, but the grades are then listed by
    // cinemaLinkId alone.
    if (r.store.find("cinema", "linkId", r.p("cinemaLinkId"), "id", r.p("cinemaId")) == null) return Soap.fail("1", "影院不存在");
    StringBuilder sb = new StringBuilder();
    for (Rec g : r.store.where("grade", "cinemaLinkId", r.p("cinemaLinkId"))) {
      sb.append(Soap.tag("grade", g, "gradeId gradeDesc usePolicyId usePolicyDesc", null));
    }
    return Soap.ok(sb);
  }

  static String qryUsePolicyDetail(Request r) {
    Rec g = r.p("cinemaLinkId") == null ? null : r.store.find("grade", "cinemaLinkId", r.p("cinemaLinkId"), "usePolicyId", r.p("usePolicyId"));
    // Either key missing is refused with code 1; the policy's fields are read from the matching
    // grade record.
    if (g == null || r.p("usePolicyId") == null) return Soap.fail("1", "用卡政策不存在");
    return Soap.ok(Soap.tag("usePolicy", g, "usePolicyId usePolicyDesc minInAmt transactAmtMoney transactFee transactValidityPeriod "
        + "maxDiscountTicketsPerDay maxDiscountTicketsPerShow useVipFlag useNormalFlag extensionFlg extensionAmt", null));
  }
}
