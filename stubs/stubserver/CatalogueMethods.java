// Replacement server standing in for the app's backend, which can't be reached: the catalogue
// (cities, cinemas, films, shows, seat maps, sold seats, phone versions, SMS, tokens).
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import stubserver.Store.Rec;

/**
 * Answers the catalogue calls from the request's store and writes the SOAP reply text through
 * Soap. The search calls share one path: search turns searchKey/searchValue into a key map,
 * badCity refuses an unknown city, and shows picks the matching shows from today on, sorted by
 * date and time. Seat maps are not stored seat by seat; seats() generates them from each section's
 * rows, cols and marked-seat lists. messageSender and getToken are the only calls here that add
 * records, to "sms" and "token"; a token issued here is spent by CardMethods.useToken.
 */
final class CatalogueMethods {

  /**
   * Film fields shared by the film list reply and the film detail reply.
   */
  private static final String FILM_ATTRS = "id name type director player language dimensional imax duration dateIn";

  private CatalogueMethods() {
  }

  static void register() {
    ReplacementServer.method("qryLocation", CatalogueMethods::qryLocation);
    ReplacementServer.method("qrySearchCinema", CatalogueMethods::qrySearchCinema);
    ReplacementServer.method("qryCinemaDetail", CatalogueMethods::qryCinemaDetail);
    ReplacementServer.method("qrySearchUniqueFilm", CatalogueMethods::qrySearchUniqueFilm);
    ReplacementServer.method("qryUniqueFilmDetail", CatalogueMethods::qryUniqueFilmDetail);
    ReplacementServer.method("qrySearchShow", CatalogueMethods::qrySearchShow);
    ReplacementServer.method("qrySeat", CatalogueMethods::qrySeat);
    ReplacementServer.method("qryTicket", CatalogueMethods::qryTicket);
    ReplacementServer.method("qryPhoneVersion", CatalogueMethods::qryPhoneVersion);
    ReplacementServer.method("messageSender", CatalogueMethods::messageSender);
    ReplacementServer.signed("getToken", CatalogueMethods::getToken);
  }

  static String qryLocation(Request r) {
    StringBuilder sb = new StringBuilder();
    // Every city record is sent with all of its fields.
    for (Rec c : r.store.all("city")) sb.append(Soap.tag("location", c, null, null));
    return Soap.ok(sb);
  }

  static String qrySearchCinema(Request r) {
    Map<String, String> f = search(r);
    // An unknown city is refused in-band before any cinema is read.
    String bad = badCity(r.store, f);
    if (bad != null) return bad;
    StringBuilder sb = new StringBuilder();
    for (Rec c : r.store.all("cinema")) {
      // A cinema passes when it lies in city L (if L is given) and its linkId equals C (if C is
      // given); with neither key, every cinema is listed.
      if (inCity(c, f.get("L")) && (f.get("C") == null || f.get("C").equals(c.get("linkId")))) {
        sb.append(Soap.tag("cinema", c, "id linkId name address tel latitude longitude", null));
      }
    }
    return Soap.ok(sb);
  }

  static String qryCinemaDetail(Request r) {
    // The cinema must match on both cinemaLinkId and cinemaId.
    Rec c = r.store.find("cinema", "linkId", r.p("cinemaLinkId"), "id", r.p("cinemaId"));
    if (c == null || r.p("cinemaLinkId") == null) return Soap.fail("1", "影院不存在");
    StringBuilder sb = new StringBuilder();
    for (String p : Soap.split(c.get("posTypes"), ",")) sb.append(Soap.text("posType", p));
    for (String s : Soap.split(c.get("smsIdentitys"), ",")) sb.append(Soap.text("smsIdentity", s));
    for (String b : Soap.split(c.get("bookingTypes"), ",")) {
      // bookingTypes is a comma list of "payment:booking" pairs, split with limit 2, so "A:B:C"
      // gives paymentMethod A and bookingMethod "B:C".
      String[] pm = b.split(":", 2);
      sb.append(Soap.tag("bookingType", "paymentMethod", pm[0], "bookingMethod", pm[1]));
    }
    return Soap.ok(Soap.tag("cinema", c, "!cityName posTypes smsIdentitys bookingTypes", sb));
  }

  static String qrySearchUniqueFilm(Request r) {
    Map<String, String> f = search(r);
    String bad = badCity(r.store, f);
    if (bad != null) return bad;
    // Film ids are gathered without repeats from the matching shows from today on, and the films
    // are then written in the film table's order; a film with no such show is left out.
    List<String> ids = new ArrayList<>();
    for (Rec s : shows(r.store, f)) {
      if (!ids.contains(s.get("filmId"))) ids.add(s.get("filmId"));
    }
    StringBuilder sb = new StringBuilder();
    for (Rec film : r.store.all("film")) {
      if (ids.contains(film.get("id"))) sb.append(Soap.tag("film", film, FILM_ATTRS, pictureLinks(r, film)));
    }
    return Soap.ok(sb);
  }

  static String qryUniqueFilmDetail(Request r) {
    Rec film = r.store.find("film", "id", r.p("filmUId"));
    if (film == null || r.p("filmUId") == null) return Soap.fail("1", "暂无该影片详情");
    Map<String, String> f = new HashMap<>();
    f.put("FU", film.get("id"));
    // The TreeSets give each list sorted and without repeats, built from the film's shows from
    // today on in any cinema.
    TreeSet<String> dates = new TreeSet<>(), dims = new TreeSet<>(), imax = new TreeSet<>();
    for (Rec s : shows(r.store, f)) {
      dates.add(s.get("date"));
      dims.add(s.get("dimensional"));
      imax.add(s.get("imax"));
    }
    StringBuilder sb = new StringBuilder(Soap.text("introduction", film.get("introduction"))).append(pictureLinks(r, film));
    for (String d : dates) sb.append(Soap.tag("showDate", "name", d));
    for (String d : dims) sb.append(Soap.tag("dimensionalItem", "name", d));
    for (String i : imax) sb.append(Soap.tag("imaxItem", "name", i));
    return Soap.ok(Soap.tag("film", film, FILM_ATTRS, sb));
  }

  /** Keys C/FU/D/DM/I: list of shows; with L and no C: the shows grouped by cinema (qrySearchLocationShow). */
  static String qrySearchShow(Request r) {
    Map<String, String> f = search(r);
    String bad = badCity(r.store, f);
    if (bad != null) return bad;
    // The LinkedHashMap keeps the cinemas in the order of their first show, which is
    // date-then-time order because shows sorts that way.
    Map<String, StringBuilder> byCinema = new LinkedHashMap<>();
    for (Rec s : shows(r.store, f)) {
      Rec film = r.store.find("film", "id", s.get("filmId"));
      StringBuilder inner = new StringBuilder(Soap.tag("film", "id", film.get("id"), "name", film.get("name"),
          "language", s.get("language"), "dimensional", s.get("dimensional"), "imax", s.get("imax")));
      // sections is a comma list of "sectionId:price". Example: "A:35" gives sectionId A and
      // standard 35, and the name comes from the hall's section record, or is A itself when no
      // such record is stored.
      for (String sec : Soap.split(s.get("sections"), ",")) {
        String[] idPrice = sec.split(":");
        Rec hs = r.store.find("section", "cinemaLinkId", s.get("cinemaLinkId"), "hallId", s.get("hallId"), "id", idPrice[0]);
        inner.append(Soap.tag("section", "sectionId", idPrice[0], "sectionName", hs == null ? idPrice[0] : hs.get("name"),
            "standard", idPrice[1]));
      }
      byCinema.computeIfAbsent(s.get("cinemaLinkId"), k -> new StringBuilder())
          .append(Soap.tag("show", s, "seqNo showSeqNo date time hallId hallName throughFlag", inner));
    }
    // Without a city, or with C given, the shows go out as one flat list; only a city search
    // without C wraps each cinema's shows in its cinema element.
    if (f.get("L") == null || f.get("C") != null) return Soap.ok(String.join("", byCinema.values()));
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, StringBuilder> e : byCinema.entrySet()) {
      Rec c = r.store.find("cinema", "linkId", e.getKey());
      sb.append(Soap.tag("cinema", c, "id linkId name address tel latitude longitude", e.getValue()));
    }
    return Soap.ok(sb);
  }

  static String qrySeat(Request r) {
    String link = r.p("cinemaLinkId");
    // The hall must exist for this cinema, and its sections then give the seat map that seats()
    // generates.
    if (link == null || r.store.find("hall", "cinemaLinkId", link, "id", r.p("hallId")) == null) {
      return Soap.fail("1", "影厅不存在");
    }
    StringBuilder sb = new StringBuilder();
    for (Rec sec : r.store.where("section", "cinemaLinkId", link, "hallId", r.p("hallId"))) {
      StringBuilder seats = new StringBuilder();
      for (Rec seat : seats(sec)) seats.append(Soap.tag("seat", seat, null, null));
      sb.append(Soap.tag("section", sec, "id name", seats));
    }
    // The whole map is wrapped in an effective element dated st.day(0).
    return Soap.ok(Soap.tag("effective", Map.of("date", r.store.day(0)), null, sb));
  }

  /** Seats taken for a show: tables "sold" and "lock" (cinemaLinkId, showSeqNo, sectionId, rowId, columnId). */
  static String qryTicket(Request r) {
    String link = r.p("cinemaLinkId");
    // Only the show is checked. The sections are taken from the hallId given in the request.
    if (link == null || r.store.find("show", "cinemaLinkId", link, "showSeqNo", r.p("showSeqNo")) == null) {
      return Soap.fail("6", "场次不存在");
    }
    StringBuilder sb = new StringBuilder();
    for (Rec sec : r.store.where("section", "cinemaLinkId", link, "hallId", r.p("hallId"))) {
      StringBuilder seats = new StringBuilder();
      // Sold and locked seats are written the same way, sold first, so the reply does not tell
      // them apart.
      for (String kind : new String[] {"sold", "lock"}) {
        for (Rec t : r.store.where(kind, "cinemaLinkId", link, "showSeqNo", r.p("showSeqNo"), "sectionId", sec.get("id"))) {
          seats.append(Soap.tag("seat", t, "rowId columnId", null));
        }
      }
      // A section with no taken seat still appears, empty.
      sb.append(Soap.tag("section", sec, "id", seats));
    }
    return Soap.ok(sb);
  }

  static String qryPhoneVersion(Request r) {
    StringBuilder sb = new StringBuilder();
    for (Rec v : r.store.where("phoneVersion", "featureCode", r.p("featureCode"))) {
      // phoneSystem is optional and is compared ignoring case; when it is absent, every version
      // for the featureCode is listed.
      if (r.p("phoneSystem") != null && !r.p("phoneSystem").equalsIgnoreCase(v.get("phoneSystem"))) continue;
      StringBuilder in = new StringBuilder();
      for (String k : new String[] {"featureCode", "phoneSystem", "version", "updateContent", "updateUrl"}) {
        in.append(Soap.text(k, v.get(k)));
      }
      sb.append("<phoneVersion>").append(in).append("</phoneVersion>");
    }
    return Soap.ok(sb);
  }

  /** Keeps the SMS in table "sms" (cinemaLinkId, phoneNo, content, invokeType, specialIdentity, system, time). */
  static String messageSender(Request r) {
    // The number must be 11 digits that begin with 1. It is checked before the content, so a bad
    // number answers 1 even when the content is empty.
    if (r.p("phoneNo") == null || !r.p("phoneNo").matches("1\\d{10}")) return Soap.fail("1", "手机号码不正确");
    if (r.p("content") == null || r.p("content").isEmpty()) return Soap.fail("2", "短信内容为空");
    // This time keeps the T between date and time, unlike the createTime of bindings.
    Rec sms = r.store.add("sms", "time", java.time.LocalDateTime.now().withNano(0).toString());
    // All six fields are copied as they are given, including nulls.
    for (String k : new String[] {"cinemaLinkId", "phoneNo", "content", "invokeType", "specialIdentity", "system"}) {
      sms.put(k, r.p(k));
    }
    return Soap.data("0", "短信已发送", null);
  }

  /** Issues a token valid today and tomorrow, kept in table "token" (token, startDate, endDate). */
  static String getToken(Request r) {
    // The token is "T", then the store's next id, then the hex of a random int; a negative int
    // gives eight hex digits from its two's-complement bits. It is valid on st.day(0) and
    // st.day(1), both included by useToken.
    Rec t = r.store.add("token", "token", "T" + r.store.nextId() + Integer.toHexString(new java.util.Random().nextInt()),
        "startDate", r.store.day(0), "endDate", r.store.day(1));
    return Soap.ok(Soap.text("token", t.get("token")) + Soap.text("startDate", t.get("startDate"))
        + Soap.text("endDate", t.get("endDate")));
  }

//-------------------------------------------------------------------------------------------------

  /** The seats of a seeded section: rowId/columnId labels, rowNum and columnNum 1-based
   *  (the seat view keeps row 0 and column 0 as margins). */
  static List<Rec> seats(Rec sec) {
    // rows is "first-last" and cols is a count. Example: rows "3-5" and cols 4 give 12 seats, with
    // rowId 3 to 5 and rowNum 1 to 3, and columnId and columnNum 1 to 4.
    String[] rows = sec.get("rows").split("-");
    int first = Integer.parseInt(rows[0]), last = Integer.parseInt(rows[1]), cols = Integer.parseInt(sec.get("cols"));
    // damaged, love and wheel are comma lists of "row:col".
    List<String> damaged = Soap.split(sec.get("damaged"), ","), love = Soap.split(sec.get("love"), ","), wheel = Soap.split(sec.get("wheel"), ",");
    List<Rec> out = new ArrayList<>();
    for (int row = first; row <= last; row++) {
      for (int col = 1; col <= cols; col++) {
        Rec s = new Rec();
        s.put("rowId", String.valueOf(row));
        s.put("columnId", String.valueOf(col));
        s.put("rowNum", String.valueOf(row - first + 1));
        s.put("columnNum", String.valueOf(col));
        s.put("damagedFlg", damaged.contains(row + ":" + col) ? "Y" : "N");
        // A seat listed in love gets "1" and the seat to its right gets "2", so one entry marks a
        // pair: love "3:2" marks 3:2 as 1 and 3:3 as 2. A seat that is both listed and right of a
        // listed one stays 1.
        s.put("loveInd", love.contains(row + ":" + col) ? "1" : love.contains(row + ":" + (col - 1)) ? "2" : "0");
        s.put("typeInd", wheel.contains(row + ":" + col) ? "W" : "N");
        out.add(s);
      }
    }
    return out;
  }

  /** Shows from today on, filtered by search keys L city, C cinemaLinkId, FU film, D date, DM dimensional, I imax. */
  static List<Rec> shows(Store st, Map<String, String> f) {
    List<Rec> out = new ArrayList<>();
    String today = st.day(0);
    for (Rec s : st.all("show")) {
      // Dates are compared as strings, and shows dated before st.day(0) are dropped.
      if (s.get("date").compareTo(today) < 0) continue;
      // The city filter looks up each show's cinema, and a show whose cinema is missing fails it.
      if (f.get("L") != null && !inCity(st.find("cinema", "linkId", s.get("cinemaLinkId")), f.get("L"))) continue;
      if (!eq(f, "C", s, "cinemaLinkId") || !eq(f, "FU", s, "filmId") || !eq(f, "D", s, "date")
          || !eq(f, "DM", s, "dimensional") || !eq(f, "I", s, "imax")) continue;
      out.add(s);
    }
    // Sorting on date and time joined into one string orders the shows by date, then by time.
    out.sort((a, b) -> (a.get("date") + a.get("time")).compareTo(b.get("date") + b.get("time")));
    return out;
  }

  /** searchKey "K1;K2" with searchValue "v1;v2" → {K1=v1, K2=v2}; "" or "null" values are no filter. */
  static Map<String, String> search(Request r) {
    Map<String, String> f = new HashMap<>();
    // The pairs stop at the shorter list. Example: searchKey "L;C;FU" with searchValue "X;null"
    // gives {L=X}, because C is "null" and FU has no value.
    List<String> keys = Soap.split(r.p("searchKey"), ";"), values = Soap.split(r.p("searchValue"), ";");
    for (int i = 0; i < keys.size() && i < values.size(); i++) {
      String v = values.get(i).trim();
      if (!v.isEmpty() && !"null".equals(v)) f.put(keys.get(i).trim(), v);
    }
    return f;
  }

  private static boolean eq(Map<String, String> f, String key, Rec s, String field) {
    // A key absent from the map matches every show.
    return f.get(key) == null || f.get(key).equals(s.get(field));
  }

  private static boolean inCity(Rec cinema, String city) {
    // Both sides are trimmed and lose one trailing 市, so a city given with or without it still
    // matches. A null city matches any cinema, and a null cinema matches no given city.
    return city == null || cinema != null && cityName(city).equals(cityName(cinema.get("cityName")));
  }

  private static String cityName(String s) {
    return s == null ? "" : s.trim().replaceFirst("市$", "");
  }

  /** In-band refusal when the search names a city the store does not know. */
  private static String badCity(Store st, Map<String, String> f) {
    // Runs only when L is given and uses the same name normalisation as inCity.
    if (f.get("L") == null) return null;
    for (Rec c : st.all("city")) {
      if (cityName(c.get("cityName")).equals(cityName(f.get("L")))) return null;
    }
    return Soap.fail("1", "没有该城市: " + f.get("L"));
  }

  private static String pictureLinks(Request r, Rec film) {
    StringBuilder sb = new StringBuilder();
    // Each film gets two poster links, one per size, built on r.base as /poster/<id>_<size>.png.
    for (String size : new String[] {"240x320", "320x480"}) {
      sb.append(Soap.tag("pictureLink", "type", "mobile_FP_" + size,
          "pictureAddress", r.base + "/poster/" + film.get("id") + "_" + size + ".png"));
    }
    return sb.toString();
  }

}
