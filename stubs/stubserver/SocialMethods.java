// Replacement server standing in for the app's backend, which can't be reached: the plain pages beside
// it (the update packages, the weibo services' authorisation and posts, address geocoding).
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class SocialMethods {

  private SocialMethods() {
  }

  static void register() {
    for (String name : new String[] {"generic.apk", "ume.apk"}) {
      ReplacementServer.page("/apk/" + name, (s, q) -> apk(name));
    }
    ReplacementServer.page("/tencent/oauth2/authorize", (s, q) -> authorize(s, q, "tencent", "OPENID1", "&openid=OPENID1&openkey=OPENKEY1"));
    ReplacementServer.page("/sina/oauth2/authorize", (s, q) -> authorize(s, q, "sina", "1001", "&uid=1001"));
    for (String call : new String[] {"t/add", "t/add_pic"}) {
      ReplacementServer.upload("/tencent/" + call, (s, q, pic) -> post(s, "tencent", query(q).get("access_token"),
          query(q).get("content"), pic, "{\"ret\":3,\"msg\":\"access token invalid\"}", "{\"ret\":0,\"msg\":\"ok\",\"data\":{\"id\":\"%s\"}}"));
    }
    for (String call : new String[] {"statuses/update", "statuses/upload"}) {
      ReplacementServer.upload("/sina/" + call, (s, q, pic) -> post(s, "sina", query(q).get("access_token"),
          query(q).get("status"), pic, "{\"error_code\":21332,\"error\":\"invalid access token\"}", "{\"id\":%s}"));
    }
    ReplacementServer.page("/maps/api/geocode/json", SocialMethods::geocode);
    ReplacementServer.page("/baidu/geocoder", SocialMethods::reverseGeocode);
  }

  /** The package of a version: a small file named after it, so a download can be checked. */
  static String apk(String name) {
    StringBuilder body = new StringBuilder();
    while (body.length() < 8000) body.append("stand-in package ").append(name).append('\n');
    return body.toString();
  }

  /**
   * Grants at once: a new token for the service's one user, kept in table "weiboToken" (token service user),
   * then a redirect to redirect_uri with the token in the fragment, as the implicit grant does.
   */
  static String authorize(Store store, String q, String service, String user, String extra) {
    String redirect = query(q).get("redirect_uri");
    if (redirect == null) return "redirect_uri missing";
    String token = "TOKEN" + store.nextId();
    store.add("weiboToken", "token", token, "service", service, "user", user);
    return "302 " + redirect + "#access_token=" + token + "&expires_in=604800" + extra;
  }

  /**
   * A post of a granted token's user, kept in table "weiboPost" (id service user text pic, the picture's
   * bytes in Base64, empty without one); answers the stored post's id, or the refusal for an unknown token.
   */
  static String post(Store store, String service, String token, String text, byte[] pic, String refusal, String answer) {
    Store.Rec grant = store.find("weiboToken", "token", String.valueOf(token), "service", service);
    if (grant == null) return refusal;
    String id = store.nextId();
    store.add("weiboPost", "id", id, "service", service, "user", grant.get("user"), "text", text, "pic",
        Base64.getEncoder().encodeToString(pic));
    return String.format(answer, id);
  }

  /** Coordinates of a cinema's address, in the answer shape of the Google geocoding service. */
  static String geocode(Store store, String q) {
    Store.Rec c = store.find("cinema", "address", query(q).get("address"));
    return c == null ? "{\"status\":\"ZERO_RESULTS\",\"results\":[]}"
        : "{\"status\":\"OK\",\"results\":[{\"geometry\":{\"location\":{\"lat\":" + c.get("latitude")
            + ",\"lng\":" + c.get("longitude") + "}}}]}";
  }

  /** The city nearest to "lat,lng" among the stored cities (the Baidu geocoder's answer shape). */
  static String reverseGeocode(Store store, String q) {
    String[] at = String.valueOf(query(q).get("location")).split(",");
    Store.Rec best = null;
    double bestD = Double.MAX_VALUE;
    try {
      double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
      for (Store.Rec c : store.all("city")) {
        double d = Math.hypot(lat - Double.parseDouble(c.get("locationLat")), lng - Double.parseDouble(c.get("locationLon")));
        if (d < bestD) {
          bestD = d;
          best = c;
        }
      }
    } catch (RuntimeException e) {
      return "{\"status\":2,\"message\":\"bad location\"}";
    }
    String city = best.get("cityName") + "市";
    return "{\"status\":0,\"result\":{\"formatted_address\":\"" + city + "(" + at[0] + "," + at[1]
        + ")附近\",\"addressComponent\":{\"city\":\"" + city + "\"}}}";
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> q = new HashMap<>();
    if (raw == null) return q;
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return q;
  }
}
