// Replacement server standing in for the app's backend, which can't be reached: the plain pages beside
// it (the update packages, the weibo services' authorisation and posting, address geocoding).
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class SocialMethods {

  private SocialMethods() {
  }

  static void register() {
    for (String name : new String[] {"generic.apk", "ume.apk"}) {
      ReplacementServer.page("/apk/" + name, (s, q) -> apk(name));
    }
    ReplacementServer.page("/tencent/oauth2/authorize", (s, q) -> authorize(q, "&openid=OPENID1&openkey=OPENKEY1"));
    ReplacementServer.page("/sina/oauth2/authorize", (s, q) -> authorize(q, "&uid=1001"));
    for (String call : new String[] {"t/add", "t/add_pic", "user/info"}) {
      ReplacementServer.page("/tencent/" + call, (s, q) -> "{\"ret\":0,\"msg\":\"ok\"}");
    }
    for (String call : new String[] {"statuses/update", "statuses/upload"}) {
      ReplacementServer.page("/sina/" + call, (s, q) -> "{\"id\":1,\"text\":\"" + query(q).get("status") + "\"}");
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

  /** Grants at once: redirects to redirect_uri with the token in the fragment, as the implicit grant does. */
  static String authorize(String q, String extra) {
    String redirect = query(q).get("redirect_uri");
    return redirect == null ? "redirect_uri missing"
        : "302 " + redirect + "#access_token=TOKEN" + System.nanoTime() % 100000 + "&expires_in=604800" + extra;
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
