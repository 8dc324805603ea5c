// Replacement server standing in for the app's backend, which can't be reached: the in-memory store,
// tables of records (field name → text) seeded from /stubserver/seed.txt; areas add their own tables.
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Store {

  /** One record; keys are the bean property names the app's parsers read. */
  public static final class Rec extends LinkedHashMap<String, String> {
    private static final long serialVersionUID = 1L;
  }

  private static final Pattern VAR = Pattern.compile("\\$\\{(base|day:(-?\\d+))\\}");

  /** kind → records, in seed/insertion order. */
  public final Map<String, List<Rec>> tables = new LinkedHashMap<>();
  public final LocalDate today = LocalDate.now();
  public final String base;
  /** Counter for ids made by the server (show numbers, tokens, orders …). */
  public int seq = 1000;

  Store(String base) {
    this.base = base;
    try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.txt")) {
      if (in == null) throw new IOException("seed /stubserver/seed.txt not on the class path");
      BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
      for (String line; (line = r.readLine()) != null;) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) continue;
        String[] parts = line.split("\\|");
        Rec rec = new Rec();
        for (int i = 1; i < parts.length; i++) {
          int eq = parts[i].indexOf('=');
          rec.put(parts[i].substring(0, eq), subst(parts[i].substring(eq + 1)));
        }
        if ("show".equals(parts[0])) expandShow(rec); else all(parts[0]).add(rec);
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** yyyy-MM-dd of today + offset days. */
  public String day(int offset) {
    return today.plusDays(offset).toString();
  }

  public String nextId() {
    return String.valueOf(++seq);
  }

  public List<Rec> all(String kind) {
    return tables.computeIfAbsent(kind, k -> new ArrayList<>());
  }

  /** Records whose fields equal the given name/value pairs (a null value matches anything). */
  public List<Rec> where(String kind, String... kv) {
    List<Rec> out = new ArrayList<>();
    for (Rec r : all(kind)) {
      boolean ok = true;
      for (int i = 0; ok && i + 1 < kv.length; i += 2) ok = kv[i + 1] == null || kv[i + 1].equals(r.get(kv[i]));
      if (ok) out.add(r);
    }
    return out;
  }

  public Rec find(String kind, String... kv) {
    List<Rec> l = where(kind, kv);
    return l.isEmpty() ? null : l.get(0);
  }

  public Rec add(String kind, String... kv) {
    Rec r = new Rec();
    for (int i = 0; i + 1 < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
    all(kind).add(r);
    return r;
  }

  private String subst(String v) {
    Matcher m = VAR.matcher(v);
    StringBuilder sb = new StringBuilder();
    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(m.group(2) == null ? base : day(Integer.parseInt(m.group(2)))));
    return m.appendTail(sb).toString();
  }

  /** A "show" seed line with days=0,1,… and times=HH:mm,… becomes one show per day and time. */
  private void expandShow(Rec t) {
    Rec cinema = find("cinema", "linkId", t.get("cinemaLinkId"));
    Rec hall = find("hall", "cinemaLinkId", t.get("cinemaLinkId"), "id", t.get("hallId"));
    for (String d : t.remove("days").split(",")) {
      for (String time : t.get("times").split(",")) {
        Rec s = new Rec();
        s.put("seqNo", nextId());
        s.put("showSeqNo", s.get("seqNo"));
        s.put("date", day(Integer.parseInt(d.trim())));
        s.put("time", time.trim());
        s.put("cinemaId", cinema.get("id"));
        s.put("hallName", hall.get("name"));
        s.putAll(t);
        s.remove("times");
        all("show").add(s);
      }
    }
  }
}
