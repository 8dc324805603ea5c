package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Rules of the replacement server: the check value, in-band refusals. */
public class ReplacementServerTest {

  private static String post(String method, String params) throws Exception {
    ReplacementServer server = ReplacementServer.start(0).reset();
    HttpURLConnection c = (HttpURLConnection) new URL(server.base + "/svc").openConnection();
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
    String body = "<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" "
        + "xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body><" + method + " xmlns=\"urn:t\">"
        + "<userId>u</userId><userPass>p</userPass>" + params + "</" + method + "></v:Body></v:Envelope>";
    try (OutputStream out = c.getOutputStream()) {
      out.write(body.getBytes(StandardCharsets.UTF_8));
    }
    assertEquals(200, c.getResponseCode());
    return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  @Test
  public void checkValueIsUpperHexMd5OfThePrecedingPairs() throws Exception {
    assertEquals("3580B7A92F3BEFC56159CA5A57CEFF0D", Soap.md5("userId=u&userPass=p"));
    String answer = post("getToken", "<checkValue>3580b7a92f3befc56159ca5a57ceff0d</checkValue>");
    assertTrue(answer, answer.contains("result=&quot;0&quot;") && answer.contains("&lt;token&gt;T"));
  }

  @Test
  public void wrongCheckValueIsRefusedInBand() throws Exception {
    String answer = post("getToken", "<checkValue>00000000000000000000000000000000</checkValue>");
    assertTrue(answer, answer.contains("<getTokenResult>&lt;data result=&quot;105&quot;"));
  }

  @Test
  public void unknownCityIsAnsweredInBand() throws Exception {
    String answer = post("qrySearchCinema", "<searchKey>L</searchKey><searchValue>火星</searchValue>");
    assertTrue(answer, answer.contains("result=&quot;1&quot; message=&quot;没有该城市: 火星&quot;"));
  }
}
