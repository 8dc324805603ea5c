/*
 * Builds, signs and sends named requests for cinema seats, orders, member cards, user accounts,
 * goods holds and lookups to two remote web-service endpoints. Each request method starts from a
 * fresh insertion-ordered map seeded with the configured userId and userPass, then puts its own
 * parameters in a fixed order. Many then add an 8-digit randKey and a checkValue, which is the
 * uppercase-hex MD5 (over GB2312 bytes) of every earlier pair joined as key=value&key=value. The
 * map checks selected values as they are put, and is copied to a read-only String-keyed map before
 * WebServiceUtil is called.
 */
package org.obnotra.webservice;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for Cinema Web Service Interface.
 * <p>
 * This class is non-instantiable.
 * 
 */
public final class WebService {
  
  /**
   * Used by the MD5 helper, which logs a missing algorithm or charset here before failing with an
   * AssertionError.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(WebService.class);
  
  /**
   * Hex-Digit chars array to represent values of [0,f].
   */
  private static final char[] HEX_DIGITS = new char[] {
    '0', '1', '2', '3', 
    '4', '5', '6', '7', 
    '8', '9', 'A', 'B', 
    'C', 'D', 'E', 'F'
  };
  
  /**
   * Prevents to instantiate this utility class.
   */
  private WebService() {
    // The constructor is private, so only reflection can reach this line, and it then fails with
    // an AssertionError instead of producing an instance.
    throw new AssertionError("Should not instantiate a utility class.");
  }
  
//-------------------------------------------------------------------------------------------------
  
  /**
   * Creates an checked-params-map with userId/userPass initialized-pair value.
   * 
   * @return    With userId/userPass initialized-pair value.
   */
  private static Map<ParameterEnum, String> createParameterMap() {
    // A new map for each request, so no parameter state is shared between calls. Its put runs the
    // key's check before storing, and its insertion order is later both the order that is signed
    // and the order that is sent.
    final Map<ParameterEnum, String> parameters = new CheckedLinkedHashMap<String>();
    // Credentials are put first, so they lead every checkValue string and every request. userId
    // and userPass use the default no-op check, so any configured value, null included, is
    // accepted here.
    parameters.put(ParameterEnum.userId, Configure.getUserId());
    parameters.put(ParameterEnum.userPass, Configure.getUserPass());
    
    return parameters;
  }
  
//-------------------------------------------------------------------------------------------------
  
  /**
   * Calculates MD5 hash of the specified string, using the <b>GB2312</b> charset.
   * 
   * @param string            Input string that need to calculate its MD5 hash.
   * @return                  MD5 hash String.
   */
  public static String md5Hash(final String string) {
    // Charset.forName throws an unchecked exception here if the runtime has no GB2312 support, so
    // that case never reaches the overload's catch blocks.
    final Charset gb2312 = Charset.forName("GB2312");
    // Non-ASCII text is hashed as GB2312 bytes, so its hash differs from one taken over UTF-8
    // bytes. ASCII-only text encodes to the same bytes in both, so its hash is the same either
    // way.
    final String md5Hash = md5Hash(string, gb2312);

    return md5Hash;
  }
  
  /**
   * Calculates MD5 hash of the specified string, with specified charset.
   * 
   * @param string            Input string that need to calculate its MD5 hash.
   * @param charset           Charset used as byte-input for hash calculation.
   * @return                  MD5 hash String.
   */
  private static String md5Hash(final String string, final Charset charset) {
    try {
      // MD5 yields 16 bytes and each byte becomes two hex chars, so the 32 slots are filled
      // exactly. That length is what checkValue.check requires.
      final char[] md5Chars = new char[32];
      
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      // Passing the charset name selects String.getBytes(String), which declares
      // UnsupportedEncodingException and so needs the second catch. A null string throws
      // NullPointerException here, outside both catches.
      byte[] digest = md5.digest(string.getBytes(charset.name()));
      
      int index = 0;
      // Each byte is widened to an int with sign extension, so the upper nibble is masked after
      // the shift. Example: byte 0xA3 (-93) widens to 0xFFFFFFA3, >>> 4 gives 0x0FFFFFFA, and &
      // 0x0F leaves 10, written as 'A'. The low nibble gives 3, written as '3', so the pair is
      // "A3".
      for (byte b : digest) {
        // Get upper four bits
        md5Chars[index++] = HEX_DIGITS[(b >>> 0x04) & 0x0F];
        // Get lower four bits
        md5Chars[index++] = HEX_DIGITS[b & 0x0F];
      }
      
      // The output is always 32 uppercase hex digits; a digest starting with the bytes 0x0F 0xA3
      // gives a string starting "0FA3".
      return String.valueOf(md5Chars);
    } catch (NoSuchAlgorithmException e) {
      // Both failures are treated as impossible configurations: they are logged, then thrown as
      // AssertionError, an Error that a catch of Exception does not intercept.
      LOGGER.error("Cannot find MD5 digest algorithm");
      throw new AssertionError(e);
    } catch (UnsupportedEncodingException e) {
      LOGGER.error("Cannot find {} charset", charset.name());
      throw new AssertionError(e);
    }
  }
  
//-------------------------------------------------------------------------------------------------
  
  /**
   * Generates an order number from a random base-36 head followed by the timestamp(Unix Milliseconds) in base-36.<br/>
   * <code>
   * orderNo = toUpperCase(toString(random(60466175), 36) + toString(System.currentTimeMillis(), 36))
   * </code>
   * 
   * @return  Order number.
   */
  public static String generateOrderNo() {
    // nextInt(60466175) yields 0 to 60466174, which is below 36^5 = 60466176, so the head has one
    // to five base-36 digits and is not zero-padded. A new Random is created on each call.
    final Random random = new Random();
    final String head = Integer.toString(random.nextInt(60466175), 36);
    // Long.toString with radix 36 writes lowercase letters. While the millisecond clock stays
    // below 36^8 (about 2.82e12), the tail has at most eight digits, so head plus tail stays
    // within the 13 characters that orderNo.check accepts.
    final String tail = Long.toString(System.currentTimeMillis(), 36);
    
    // Example: a head value of 35 gives "z", and a clock of 1000 ms gives "rs" (27*36 + 28), so
    // the result is "ZRS". The head varies in length, so the boundary between head and tail cannot
    // be recovered from the result.
    return new StringBuilder(head).append(tail).toString().toUpperCase();
  }

//-------------------------------------------------------------------------------------------------
  
  /**
   * Generates a random-string, with fixed length, actually, of 8.
   * 
   * @return  An 8-digits random string.
   */
  public static String generateRandom() {
    // Eight slots because randKey.check rejects any other length. Every slot holds a decimal
    // digit, so the key is always eight digits and may start with 0.
    final char[] randoms = new char[8];
    for (int i=0; i<randoms.length; i++) {
      // nextInt(10) + '0' maps 0..9 onto the chars '0'..'9'; for example, 7 becomes (char) 55,
      // which is '7'.
      randoms[i] = (char) ((new Random()).nextInt(10) + '0');
    }
    
    return String.valueOf(randoms);
  }
  
//-------------------------------------------------------------------------------------------------
  
  /**
   * Concatenates all the pair-value of input argParams, eg "key1=value1&key2=value2".
   * 
   * @param argParams     Input pair-value map, note the insertion-order must be kept.
   * @return              MD5 hash value generated of the joined params string.
   */
  private static String gernerateCheckValue(final Map<ParameterEnum, String> argParams) {
    // The string follows the map's entry iteration order. With the insertion-ordered maps used
    // here, the signature therefore depends on the order of the put calls, and reordering them
    // changes every checkValue.
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<ParameterEnum, String> param : argParams.entrySet()) {
      // Keys are appended through Enum.toString, which for ParameterEnum is the constant's name. A
      // null value is appended as the text null rather than failing.
      sb.append(param.getKey()).append("=").append(param.getValue());
      sb.append("&");
    }
    // Removes the trailing separator. Example: userId=u, userPass=p, randKey=12345678 becomes
    // "userId=u&userPass=p&randKey=12345678" before hashing. On an empty map lastIndexOf returns
    // -1 and deleteCharAt throws StringIndexOutOfBoundsException, but every caller passes a map
    // seeded by createParameterMap with two entries.
    sb.deleteCharAt(sb.lastIndexOf("&"));
    
    // Hashes with the GB2312 overload, giving 32 uppercase hex digits that pass checkValue.check
    // when the caller puts the result.
    String md5Hash = WebService.md5Hash(sb.toString());
    return md5Hash;
  }
  
//-------------------------------------------------------------------------------------------------
  
  /**
   * Converts the checked-map into non-checked map, that is, {@link ParameterEnum}s into String itself.
   * 
   * @param argMap      Input checked-map.
   * @return            Converted non-checked map.
   */
  private static Map<String, String> convert(final Map<ParameterEnum, String> argMap) {
    // A plain LinkedHashMap keeps the same iteration order, so the remote call receives the
    // parameters in the order in which they were signed.
    Map<String, String> map = new LinkedHashMap<String, String>();    
    for (Map.Entry<ParameterEnum, String> entry : argMap.entrySet()) {
      // name() gives the constant's exact spelling, for example cinemaLinkId, which is the same
      // text used for that key in the checkValue string.
      map.put(entry.getKey().name(), entry.getValue());
    }
    
    // The read-only wrapper makes any attempt by the callee to modify the map throw
    // UnsupportedOperationException. It wraps the new local map, not the caller's checked map.
    return Collections.unmodifiableMap(map);
  }

//-------------------------------------------------------------------------------------------------
  
  /**
   * Calls remote web service with specified parameters.
   * <p>
   * Note that the checked parameters will be converted into the non-checked map before the invocation.
   * 
   * @param method            Method to be invoked from the remote WS.
   * @param parameters        Parameters to be sent over to the remote WS.
   * @return                  Remote server's response object.
   */
  private static Object callWebService(final String method, final Map<ParameterEnum, String> parameters) {
    // convert runs inside the try, so its failures are wrapped too. An IllegalArgumentException
    // from a value check is raised earlier, by put in the request method, and so reaches the
    // caller unwrapped.
    try {
      return WebServiceUtil.callWebService(method, convert(parameters));
    } catch (Exception e) {
      // Every exception from convert or the remote call, checked or unchecked, is replaced by an
      // InvocationException built from it, so callers of the request methods handle a single type.
      throw new InvocationException(e);   
    }
  }
  
  /**
   * Calls phone's remote web service with specified parameters.
   * <p>
   * Note that the checked parameters will be converted into the non-checked map before the invocation.
   * 
   * @param method            Method to be invoked within the remote phone WS.
   * @param parameters        Parameters to be sent over to the remote phone's WS.
   * @return                  Remote server's response object.
   */
  private static Object callWebServicePhone(final String method, final Map<ParameterEnum, String> parameters) {
    // Works the same way as callWebService but reaches the endpoint through
    // WebServiceUtil.callWebServicePhone. Every request method from qryMemberCardInfo down uses
    // this path, and every one above it uses callWebService.
    try {
      return WebServiceUtil.callWebServicePhone(method, convert(parameters));
    } catch (Exception e) {
      throw new InvocationException(e);  
    }
  }
  
//-------------------------------------------------------------------------------------------------
  
  public static Object lockSeat(
      final String argOrderNo, 
      final Number argTicketCount, 
      final String argCinemaId, 
      final String argCinemaLinkId, 
      final String argHallId, 
      final String argSectionId, 
      final String argFilmId, 
      final String argShowSeqNo, 
      final String argShowDate, 
      final String argShowTime, 
      final String argSeatId) {
    
    // Signed request to the first endpoint. orderNo must be 1 to 13 letters or digits and showDate
    // must parse as yyyy-MM-dd, each checked as it is put, and a null argTicketCount throws
    // NullPointerException at toString before any call. randKey and then checkValue go last, so
    // the hash covers the credentials, all eleven arguments and the random key.
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.orderNo,       argOrderNo);
    parameters.put(ParameterEnum.ticketCount,   argTicketCount.toString());
    parameters.put(ParameterEnum.cinemaId,      argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,  argCinemaLinkId);
    parameters.put(ParameterEnum.hallId,        argHallId);
    parameters.put(ParameterEnum.sectionId,     argSectionId);
    parameters.put(ParameterEnum.filmId,        argFilmId);
    parameters.put(ParameterEnum.showSeqNo,     argShowSeqNo);
    parameters.put(ParameterEnum.showDate,      argShowDate);
    parameters.put(ParameterEnum.showTime,      argShowTime);
    parameters.put(ParameterEnum.seatId,        argSeatId);
    // Each call draws a fresh key, so two lockSeat calls with identical arguments still produce
    // different checkValues.
    parameters.put(ParameterEnum.randKey,       generateRandom());
    // The argument is evaluated before put runs, so checkValue is computed over the map without
    // itself. Any parameter put after this line would be sent but would not be part of the hash.
    parameters.put(ParameterEnum.checkValue,    gernerateCheckValue(parameters));

    // Remote failures surface as InvocationException. The returned Object is whatever
    // WebServiceUtil yields, passed back without inspection.
    final Object response = callWebService("lockSeat", parameters);
    return response;
  }
  
  /**
   * Uses the same signing scheme as lockSeat with only the order and cinema identifiers. The
   * hashed string lists userId, userPass, orderNo, ticketCount, cinemaId, cinemaLinkId and
   * randKey, in that order.
   */
  public static Object unlockSeat(
      final String argOrderNo, 
      final Number argTicketCount, 
      final String argCinemaId, 
      final String argCinemaLinkId) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.orderNo,       argOrderNo);
    parameters.put(ParameterEnum.ticketCount,   argTicketCount.toString());
    parameters.put(ParameterEnum.cinemaId,      argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,  argCinemaLinkId);
    parameters.put(ParameterEnum.randKey,       generateRandom());
    parameters.put(ParameterEnum.checkValue,    gernerateCheckValue(parameters));

    final Object response = callWebService("unlockSeat", parameters);
    return response;
  }
  
  /**
   * Signed like lockSeat, with pricing and payment fields in place of the section and seat. The
   * price, fee and payment values have no check rule, so they are sent and hashed exactly as
   * given.
   */
  public static Object fixOrder(
      final String argOrderNo, 
      final Number argTicketCount, 
      final String argCinemaId, 
      final String argCinemaLinkId, 
      final String argHallId, 
      final String argFilmId, 
      final String argShowSeqNo, 
      final String argShowDate, 
      final String argShowTime, 
      final String argPriceList, 
      final String argFeeList, 
      final String argPayment, 
      final String argPaymentNo) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.orderNo,       argOrderNo);
    parameters.put(ParameterEnum.ticketCount,   argTicketCount.toString());
    parameters.put(ParameterEnum.cinemaId,      argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,  argCinemaLinkId);
    parameters.put(ParameterEnum.hallId,        argHallId);
    parameters.put(ParameterEnum.filmId,        argFilmId);
    parameters.put(ParameterEnum.showSeqNo,     argShowSeqNo);
    parameters.put(ParameterEnum.showDate,      argShowDate);
    parameters.put(ParameterEnum.showTime,      argShowTime);
    parameters.put(ParameterEnum.priceList,     argPriceList);
    parameters.put(ParameterEnum.feeList,       argFeeList);
    parameters.put(ParameterEnum.payment,       argPayment);
    parameters.put(ParameterEnum.paymentNo,     argPaymentNo);
    parameters.put(ParameterEnum.randKey,       generateRandom());
    parameters.put(ParameterEnum.checkValue,    gernerateCheckValue(parameters));

    final Object response = callWebService("fixOrder", parameters);
    return response;
  }
  
  /**
   * Sends the same four signed fields as unlockSeat, in the same order, under the remote method
   * qryOrder.
   */
  public static Object qryOrder(
      final String argOrderNo, 
      final Number argTicketCount, 
      final String argCinemaId, 
      final String argCinemaLinkId) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.orderNo,       argOrderNo);
    parameters.put(ParameterEnum.ticketCount,   argTicketCount.toString());
    parameters.put(ParameterEnum.cinemaId,      argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,  argCinemaLinkId);
    parameters.put(ParameterEnum.randKey,       generateRandom());
    parameters.put(ParameterEnum.checkValue,    gernerateCheckValue(parameters));

    final Object response = callWebService("qryOrder", parameters);
    return response;
  }
  
  /**
   * Unlike the other signed order calls it has no orderNo, so the only value checks are on
   * showDate, randKey and checkValue. The ticket count is still converted with toString and must
   * not be null.
   */
  public static Object vldPrice(
      final Number argTicketCount, 
      final String argCinemaId, 
      final String argCinemaLinkId, 
      final String argHallId, 
      final String argFilmId, 
      final String argShowSeqNo, 
      final String argShowDate, 
      final String argShowTime, 
      final String argSellPriceList, 
      final String argPayment) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.ticketCount,   argTicketCount.toString());
    parameters.put(ParameterEnum.cinemaId,      argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,  argCinemaLinkId);
    parameters.put(ParameterEnum.hallId,        argHallId);
    parameters.put(ParameterEnum.filmId,        argFilmId);
    parameters.put(ParameterEnum.showSeqNo,     argShowSeqNo);
    parameters.put(ParameterEnum.showDate,      argShowDate);
    parameters.put(ParameterEnum.showTime,      argShowTime);
    parameters.put(ParameterEnum.sellPriceList, argSellPriceList);
    parameters.put(ParameterEnum.payment,       argPayment);
    parameters.put(ParameterEnum.randKey,       generateRandom());
    parameters.put(ParameterEnum.checkValue,    gernerateCheckValue(parameters));

    final Object response = callWebService("vldPrice", parameters);
    return response;
  }
  
  /**
   * Unsigned lookup: no randKey or checkValue is added, so the request carries only the
   * credentials and three identifiers, none of which has a check rule.
   */
  public static Object qrySeat(
      final String argCinemaId, 
      final String argCinemaLinkId, 
      final String argHallId) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaId,      argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,  argCinemaLinkId);
    parameters.put(ParameterEnum.hallId,        argHallId);

    final Object response = callWebService("qrySeat", parameters);
    return response;
  }
  
  /**
   * Unsigned. showDate is the only argument with a rule, and an invalid date stops the request
   * with IllegalArgumentException from put.
   */
  public static Object qryTicket(
      final String argCinemaId, 
      final String argCinemaLinkId, 
      final String argHallId, 
      final String argSectionId, 
      final String argFilmId, 
      final String argShowSeqNo, 
      final String argShowDate, 
      final String argShowTime) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaId,      argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,  argCinemaLinkId);
    parameters.put(ParameterEnum.hallId,        argHallId);
    parameters.put(ParameterEnum.sectionId,     argSectionId);
    parameters.put(ParameterEnum.filmId,        argFilmId);
    parameters.put(ParameterEnum.showSeqNo,     argShowSeqNo);
    parameters.put(ParameterEnum.showDate,      argShowDate);
    parameters.put(ParameterEnum.showTime,      argShowTime);

    final Object response = callWebService("qryTicket", parameters);
    return response;
  }
  
  /**
   * Sends only the configured credentials, with no signature.
   */
  public static Object qryCinema() {  
    final Map<ParameterEnum, String> parameters = createParameterMap();

    final Object response = callWebService("qryCinema", parameters);
    return response;
  }
  
  /**
   * Unsigned. argUpdateLevel is converted with toString, so any Number works: Integer 2 sends "2",
   * while null throws NullPointerException before the call.
   */
  public static Object qryShow(
      final Number argUpdateLevel, 
      final String argShowDate, 
      final String argCinemaId, 
      final String argCinemaLinkId) {  
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.updateLevel,   argUpdateLevel.toString());
    parameters.put(ParameterEnum.showDate,      argShowDate);
    parameters.put(ParameterEnum.cinemaId,      argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,  argCinemaLinkId);

    final Object response = callWebService("qryShow", parameters);
    return response;
  }
  
  /**
   * Puts showDate before the cinema identifiers, the reverse of qryShow. Order is not signed here,
   * but it is still the order passed to the remote call.
   */
  public static Object qryFilm(
      final String argCinemaId, 
      final String argCinemaLinkId, 
      final String argShowDate) {  
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.showDate,      argShowDate);
    parameters.put(ParameterEnum.cinemaId,      argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,  argCinemaLinkId);

    final Object response = callWebService("qryFilm", parameters);
    return response;
  }
  
//-------------------------------------------------------------------------------------------------
  
  public static Object qryMemberCardInfo(
      final String argCinemaLinkId, 
      final String argCardFacadeCd, 
      final String argCardPass) {  
    
    // First request on the phone endpoint. It is signed over the credentials, cinemaLinkId, the
    // card number and the card password, so the password is part of the hashed string as well as
    // being sent.
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaLinkId,  argCinemaLinkId);
    parameters.put(ParameterEnum.cardFacadeCd,  argCardFacadeCd);
    parameters.put(ParameterEnum.cardPass,      argCardPass);
    parameters.put(ParameterEnum.randKey,       generateRandom());
    parameters.put(ParameterEnum.checkValue,    gernerateCheckValue(parameters));

    final Object response = callWebServicePhone("qryMemberCardInfo", parameters);
    return response;
  }
  
  /**
   * Signed over the credentials, sixteen arguments and randKey. disTicketCount is a String here
   * and, like the list parameters, has no check rule, whereas ticketCount is a Number converted
   * with toString.
   */
  public static Object fixMemberCardOrder(
      final String argPhoneUserName, 
      final String argOrderNo, 
      final Number argTicketCount, 
      final String argCinemaId, 
      final String argCinemaLinkId, 
      final String argHallId, 
      final String argFilmId, 
      final String argShowSeqNo, 
      final String argShowDate, 
      final String argShowTime, 
      final String argTicketTypeList, 
      final String argPriceList, 
      final String argFeeList, 
      final String argCardFacadeCd, 
      final String argCardPass, 
      final String argDisTicketCount) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.phoneUserName, argPhoneUserName);
    parameters.put(ParameterEnum.orderNo,       argOrderNo);
    parameters.put(ParameterEnum.ticketCount,   argTicketCount.toString());
    parameters.put(ParameterEnum.cinemaId,      argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,  argCinemaLinkId);
    parameters.put(ParameterEnum.hallId,        argHallId);
    parameters.put(ParameterEnum.filmId,        argFilmId);
    parameters.put(ParameterEnum.showSeqNo,     argShowSeqNo);
    parameters.put(ParameterEnum.showDate,      argShowDate);
    parameters.put(ParameterEnum.showTime,      argShowTime);
    parameters.put(ParameterEnum.ticketTypeList, argTicketTypeList);
    parameters.put(ParameterEnum.priceList,     argPriceList);
    parameters.put(ParameterEnum.feeList,       argFeeList);
    parameters.put(ParameterEnum.cardFacadeCd,  argCardFacadeCd);
    parameters.put(ParameterEnum.cardPass,      argCardPass);
    parameters.put(ParameterEnum.disTicketCount, argDisTicketCount);
    parameters.put(ParameterEnum.randKey,       generateRandom());
    parameters.put(ParameterEnum.checkValue,    gernerateCheckValue(parameters));

    final Object response = callWebServicePhone("fixMemberCardOrder", parameters);
    return response;
  }

  public static Object resMemberCardOrder(
      final String argPhoneUserName, 
      final String argOrderNo, 
      final Number argTicketCount, 
      final String argCinemaId, 
      final String argCinemaLinkId, 
      final String argHallId, 
      final String argFilmId, 
      final String argShowSeqNo, 
      final String argShowDate, 
      final String argShowTime, 
      final String argTicketTypeList, 
      final String argPriceList, 
      final String argFeeList, 
      final String argCardFacadeCd, 
      final String argCardPass, 
      final String argDisTicketCount) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.phoneUserName, argPhoneUserName);
    parameters.put(ParameterEnum.orderNo,       argOrderNo);
    parameters.put(ParameterEnum.ticketCount,   argTicketCount.toString());
    parameters.put(ParameterEnum.cinemaId,      argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,  argCinemaLinkId);
    parameters.put(ParameterEnum.hallId,        argHallId);
    parameters.put(ParameterEnum.filmId,        argFilmId);
    parameters.put(ParameterEnum.showSeqNo,     argShowSeqNo);
    parameters.put(ParameterEnum.showDate,      argShowDate);
    parameters.put(ParameterEnum.showTime,      argShowTime);
    parameters.put(ParameterEnum.ticketTypeList, argTicketTypeList);
    parameters.put(ParameterEnum.priceList,     argPriceList);
    parameters.put(ParameterEnum.feeList,       argFeeList);
    parameters.put(ParameterEnum.cardFacadeCd,  argCardFacadeCd);
    parameters.put(ParameterEnum.cardPass,      argCardPass);
    parameters.put(ParameterEnum.disTicketCount, argDisTicketCount);
    parameters.put(ParameterEnum.randKey,       generateRandom());
    parameters.put(ParameterEnum.checkValue,    gernerateCheckValue(parameters));

    final Object response = callWebServicePhone("resMemberCardOrder", parameters);
    return response;
  }
  
//-------------------------------------------------------------------------------------------------
  
  public static Object fixCashOrder(
      final String argPhoneUserName, 
      final String argOrderNo, 
      final Number argTicketCount, 
      final String argCinemaId,
      final String argCinemaLinkId, 
      final String argHallId, 
      final String argFilmId, 
      final String argShowSeqNo, 
      final String argShowDate, 
      final String argShowTime, 
      final String argTicketTypeList, 
      final String argPriceList, 
      final String argFeeList, 
      final String argPhoneNo) {
    
    // Cash variant of the member-card order. phoneNo replaces the card number, card password and
    // discount count, and is the last argument before randKey in the signed string.
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.phoneUserName, argPhoneUserName);
    parameters.put(ParameterEnum.orderNo,       argOrderNo);
    parameters.put(ParameterEnum.ticketCount,   argTicketCount.toString());
    parameters.put(ParameterEnum.cinemaId,      argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,  argCinemaLinkId);
    parameters.put(ParameterEnum.hallId,        argHallId);
    parameters.put(ParameterEnum.filmId,        argFilmId);
    parameters.put(ParameterEnum.showSeqNo,     argShowSeqNo);
    parameters.put(ParameterEnum.showDate,      argShowDate);
    parameters.put(ParameterEnum.showTime,      argShowTime);
    parameters.put(ParameterEnum.ticketTypeList, argTicketTypeList);
    parameters.put(ParameterEnum.priceList,     argPriceList);
    parameters.put(ParameterEnum.feeList,       argFeeList);
    parameters.put(ParameterEnum.phoneNo,       argPhoneNo);
    parameters.put(ParameterEnum.randKey,       generateRandom());
    parameters.put(ParameterEnum.checkValue,    gernerateCheckValue(parameters));

    final Object response = callWebServicePhone("fixCashOrder", parameters);
    return response;
  }
  
  /**
   * Same keys, order and signing as fixCashOrder; only the remote method name differs.
   */
  public static Object resCashOrder(
      final String argPhoneUserName, 
      final String argOrderNo, 
      final Number argTicketCount, 
      final String argCinemaId,
      final String argCinemaLinkId, 
      final String argHallId, 
      final String argFilmId, 
      final String argShowSeqNo, 
      final String argShowDate, 
      final String argShowTime, 
      final String argTicketTypeList, 
      final String argPriceList, 
      final String argFeeList, 
      final String argPhoneNo) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.phoneUserName, argPhoneUserName);
    parameters.put(ParameterEnum.orderNo,       argOrderNo);
    parameters.put(ParameterEnum.ticketCount,   argTicketCount.toString());
    parameters.put(ParameterEnum.cinemaId,      argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,  argCinemaLinkId);
    parameters.put(ParameterEnum.hallId,        argHallId);
    parameters.put(ParameterEnum.filmId,        argFilmId);
    parameters.put(ParameterEnum.showSeqNo,     argShowSeqNo);
    parameters.put(ParameterEnum.showDate,      argShowDate);
    parameters.put(ParameterEnum.showTime,      argShowTime);
    parameters.put(ParameterEnum.ticketTypeList, argTicketTypeList);
    parameters.put(ParameterEnum.priceList,     argPriceList);
    parameters.put(ParameterEnum.feeList,       argFeeList);
    parameters.put(ParameterEnum.phoneNo,       argPhoneNo);
    parameters.put(ParameterEnum.randKey,       generateRandom());
    parameters.put(ParameterEnum.checkValue,    gernerateCheckValue(parameters));

    final Object response = callWebServicePhone("resCashOrder", parameters);
    return response;
  }
  
  /**
   * Unsigned single-field lookup by filmCode.
   */
  public static Object qryFilmDetail(final String argFilmCode) {
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.filmCode,      argFilmCode);

    final Object response = callWebServicePhone("qryFilmDetail", parameters);
    return response;
  }
  
  /**
   * The argument is stored under the key filmUId rather than filmCode, so the remote side receives
   * it as filmUId.
   */
  public static Object qryUniqueFilmDetail(final String argFilmCode) {
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.filmUId,      argFilmCode);

    final Object response = callWebServicePhone("qryUniqueFilmDetail", parameters);
    return response;
  }
  
  /**
   * Unsigned. cinemaLinkId comes before cinemaId in both the parameter list and the map.
   */
  public static Object qryCinemaDetail(
      final String argCinemaLinkId, 
      final String argCinemaId) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaLinkId, argCinemaLinkId);
    parameters.put(ParameterEnum.cinemaId,      argCinemaId);

    final Object response = callWebServicePhone("qryCinemaDetail", parameters);
    return response;
  }
  
  /**
   * Signed differently from the rest: there is no randKey, and the hash of the credentials plus
   * all eleven arguments is stored under verifyCode, which has no check rule, instead of under
   * checkValue.
   */
  public static Object qryPrice(
      final String argCinemaLinkId, 
      final String argCinemaId, 
      final String argShowDate, 
      final String argFilmId,
      final String argShowTime, 
      final String argHallId, 
      final String argSectionId, 
      final String argThroughFlg,
      final String argThroughSeq, 
      final String argSoldBySystem, 
      final String argCardNum) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaLinkId,  argCinemaLinkId);
    parameters.put(ParameterEnum.cinemaId,  argCinemaId);
    parameters.put(ParameterEnum.showDate,argShowDate);
    parameters.put(ParameterEnum.filmId,    argFilmId);
    parameters.put(ParameterEnum.showTime,  argShowTime);
    parameters.put(ParameterEnum.hallId,    argHallId);
    parameters.put(ParameterEnum.sectionId,    argSectionId);
    parameters.put(ParameterEnum.throughFlg,    argThroughFlg);
    parameters.put(ParameterEnum.throughSeq,    argThroughSeq);
    parameters.put(ParameterEnum.soldBySystem,    argSoldBySystem);
    parameters.put(ParameterEnum.cardNum,    argCardNum);
    // As with checkValue elsewhere, the hash is computed before this put, so verifyCode is not
    // part of its own input.
    parameters.put(ParameterEnum.verifyCode, gernerateCheckValue(parameters));
    
    final Object response = callWebServicePhone("qryPrice", parameters);
    return response;
  }
  
  /**
   * The Java name differs from the remote method it invokes, qryCardRelationType. The request is
   * unsigned.
   */
  public static Object cardRelationType(
      final String argCinemaId, 
      final String argCinemaLinkId) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaId, argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId, argCinemaLinkId);

    final Object response = callWebServicePhone("qryCardRelationType", parameters);
    return response;
  }
  
  /**
   * Unsigned. None of the eight fields has a check rule, so null or empty values go into the map
   * and on to the remote call as given.
   */
  public static Object phoneUserRegister(
      final String argPhoneUserName, 
      final String argPhoneUserPass, 
      final String argEmail, 
      final String argBirth,
      final String argIdcard, 
      final String argGender, 
      final String argQuestion, 
      final String argAnswer) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.phoneUserName, argPhoneUserName);
    parameters.put(ParameterEnum.phoneUserPass,  argPhoneUserPass);
    parameters.put(ParameterEnum.email,    argEmail);
    parameters.put(ParameterEnum.birth,    argBirth);
    parameters.put(ParameterEnum.idcard,    argIdcard);
    parameters.put(ParameterEnum.gender,    argGender);
    parameters.put(ParameterEnum.question,    argQuestion);
    parameters.put(ParameterEnum.answer,    argAnswer);
    
    final Object response = callWebServicePhone("phoneUserRegister", parameters);
    return response;
  }
  
  /**
   * Takes the same eight fields, in the same order, as phoneUserRegister and differs only in the
   * remote method name.
   */
  public static Object phoneUserRegistInfoModify(
      final String argPhoneUserName, 
      final String argPhoneUserPass, 
      final String argEmail, 
      final String argBirth, 
      final String argIdcard, 
      final String argGender, 
      final String argQuestion, 
      final String argAnswer) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.phoneUserName,argPhoneUserName);
    parameters.put(ParameterEnum.phoneUserPass, argPhoneUserPass);
    parameters.put(ParameterEnum.email, argEmail);
    parameters.put(ParameterEnum.birth, argBirth);
    parameters.put(ParameterEnum.idcard, argIdcard);
    parameters.put(ParameterEnum.gender, argGender);
    parameters.put(ParameterEnum.question, argQuestion);
    parameters.put(ParameterEnum.answer, argAnswer);
    
    final Object response = callWebServicePhone("phoneUserRegistInfoModify", parameters);
    return response;
  }
  
  /**
   * Unsigned. loginType and loginIdentify are passed through as given, with no check on either.
   */
  public static Object phoneUserLogin(
      final String argLoginType, 
      final String argLoginIdentify, 
      final String argPhoneUserPass) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.loginType,argLoginType);
    parameters.put(ParameterEnum.loginIdentify, argLoginIdentify);
    parameters.put(ParameterEnum.phoneUserPass,  argPhoneUserPass);
    
    final Object response = callWebServicePhone("phoneUserLogin", parameters);
    return response;
  }
  
  /**
   * Unsigned three-field request keyed by the phone user name.
   */
  public static Object phoneUserLoginIdentify(
      final String argPhoneUserName, 
      final String argIdentifyType, 
      final String argIdentifyValue) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.phoneUserName,argPhoneUserName);
    parameters.put(ParameterEnum.identifyType, argIdentifyType);
    parameters.put(ParameterEnum.identifyValue,  argIdentifyValue);
    
    final Object response = callWebServicePhone("phoneUserLoginIdentify", parameters);
    return response;
  }
  
  /**
   * Unsigned. It uses the key idcard, as the registration calls do, which is a different constant
   * and parameter name from the idCard used by the member-card calls.
   */
  public static Object phoneUserCardRelation(
      final String argPhoneUserName, 
      final String argCardMemberName, 
      final String argCinemaLinkId, 
      final String argCardFacadeCd, 
      final String argCardPass, 
      final String argIdcard) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.phoneUserName,argPhoneUserName);
    parameters.put(ParameterEnum.cardMemberName, argCardMemberName);
    parameters.put(ParameterEnum.cinemaLinkId, argCinemaLinkId);
    parameters.put(ParameterEnum.cardFacadeCd, argCardFacadeCd);
    parameters.put(ParameterEnum.cardPass, argCardPass);
    parameters.put(ParameterEnum.idcard,  argIdcard);
    
    final Object response = callWebServicePhone("phoneUserCardRelation", parameters);
    return response;
  }
  
  /**
   * Unsigned. bindKey and bindValue are free-form and are stored without checks.
   */
  public static Object phoneUserCardRelationConditional(
      final String argPhoneUserName, 
      final String argCinemaLinkId, 
      final String argCardFacadeCd, 
      final String argCardPass, 
      final String argBindKey, 
      final String argBindValue) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.phoneUserName, argPhoneUserName);
    parameters.put(ParameterEnum.cinemaLinkId, argCinemaLinkId);
    parameters.put(ParameterEnum.cardFacadeCd, argCardFacadeCd);
    parameters.put(ParameterEnum.cardPass, argCardPass);
    parameters.put(ParameterEnum.bindKey, argBindKey);
    parameters.put(ParameterEnum.bindValue, argBindValue);
    
    final Object response = callWebServicePhone("phoneUserCardRelationConditional", parameters);
    return response;
  }
  
  /**
   * Unsigned. It carries no phone user name, only the cinema link and the card number.
   */
  public static Object phoneUserCardUnrelation(
      final String argCinemaLinkId, 
      final String argCardFacadeCd) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaLinkId, argCinemaLinkId);
    parameters.put(ParameterEnum.cardFacadeCd, argCardFacadeCd);
    
    final Object response = callWebServicePhone("phoneUserCardUnrelation", parameters);
    return response;
  }
  
  /**
   * Unsigned single-field lookup by phone user name.
   */
  public static Object phoneUserCardRelationList(final String argPhoneUserName) {  
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.phoneUserName,argPhoneUserName);
    
    final Object response = callWebServicePhone("phoneUserCardRelationList", parameters);
    return response;
  }
  
  /**
   * Signed. startDate and endDate have no check rule, unlike showDate, so any text is accepted and
   * hashed as given.
   */
  public static Object phoneUserOrders(
      final String argPhoneUserName, 
      final String argStartDate, 
      final String argEndDate) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.phoneUserName,argPhoneUserName);
    parameters.put(ParameterEnum.startDate, argStartDate);
    parameters.put(ParameterEnum.endDate, argEndDate);
    parameters.put(ParameterEnum.randKey, generateRandom());
    parameters.put(ParameterEnum.checkValue, gernerateCheckValue(parameters));
    
    final Object response = callWebServicePhone("phoneUserOrders", parameters);
    return response;
  }
  
  /**
   * Unsigned single-field lookup by phone user name.
   */
  public static Object qryUserRegistInfo(final String argPhoneUserName) { 
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.phoneUserName,argPhoneUserName);
    
    final Object response = callWebServicePhone("qryUserRegistInfo", parameters);
    return response;
  }
  
  /**
   * Same fields and order as lockSeat, with phoneUserName put straight after the credentials, so
   * its signed string begins userId, userPass, phoneUserName, orderNo.
   */
  public static Object phoneLockSeat(
      final String argPhoneUserName, 
      final String argOrderNo, 
      final Number argTicketCount, 
      final String argCinemaId, 
      final String argCinemaLinkId, 
      final String argHallId, 
      final String argSectionId, 
      final String argFilmId, 
      final String argShowSeqNo, 
      final String argShowDate, 
      final String argShowTime, 
      final String argSeatId) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.phoneUserName, argPhoneUserName);
    parameters.put(ParameterEnum.orderNo,       argOrderNo);
    parameters.put(ParameterEnum.ticketCount,   argTicketCount.toString());
    parameters.put(ParameterEnum.cinemaId,      argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,  argCinemaLinkId);
    parameters.put(ParameterEnum.hallId,        argHallId);
    parameters.put(ParameterEnum.sectionId,     argSectionId);
    parameters.put(ParameterEnum.filmId,        argFilmId);
    parameters.put(ParameterEnum.showSeqNo,     argShowSeqNo);
    parameters.put(ParameterEnum.showDate,      argShowDate);
    parameters.put(ParameterEnum.showTime,      argShowTime);
    parameters.put(ParameterEnum.seatId,        argSeatId);
    parameters.put(ParameterEnum.randKey,       generateRandom());
    parameters.put(ParameterEnum.checkValue,  gernerateCheckValue(parameters));

    final Object response = callWebServicePhone("phoneLockSeat", parameters);
    return response;
  }
  
  /**
   * Unlike unlockSeat, it carries no orderNo or ticketCount. It is signed over the credentials,
   * phone user name, the two cinema identifiers and randKey.
   */
  public static Object phoneUnlockSeat(
      final String argPhoneUserName, 
      final String argCinemaId, 
      final String argCinemaLinkId) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.phoneUserName, argPhoneUserName);
    parameters.put(ParameterEnum.cinemaId,      argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,  argCinemaLinkId);
    parameters.put(ParameterEnum.randKey,       generateRandom());
    parameters.put(ParameterEnum.checkValue,    gernerateCheckValue(parameters));

    final Object response = callWebServicePhone("phoneUnlockSeat", parameters);
    return response;
  }
  
  /**
   * Unsigned search by a caller-chosen key and value, neither of which is checked.
   */
  public static Object qrySearchFilm(
      final String argSearchKey, 
      final String argSearchValue) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.searchKey,  argSearchKey);
    parameters.put(ParameterEnum.searchValue,  argSearchValue);
    
    final Object response = callWebServicePhone("qrySearchFilm", parameters);
    return response;
  }
  
  /**
   * Builds the same map as qrySearchFilm; only the remote method name differs.
   */
  public static Object qrySearchUniqueFilm(
      final String argSearchKey, 
      final String argSearchValue) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.searchKey,  argSearchKey);
    parameters.put(ParameterEnum.searchValue,  argSearchValue);
    
    final Object response = callWebServicePhone("qrySearchUniqueFilm", parameters);
    return response;
  }
  
  /**
   * Builds the same search map as qrySearchFilm, sent to the remote method qrySearchCinema.
   */
  public static Object qrySearchCinema(
      final String argSearchKey, 
      final String argSearchValue) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.searchKey,     argSearchKey);
    parameters.put(ParameterEnum.searchValue,   argSearchValue);
    
    final Object response = callWebServicePhone("qrySearchCinema", parameters);
    return response;
  }
  
  /**
   * Sends only the credentials, with no signature.
   */
  public static Object qryLocation() {
    final Map<ParameterEnum, String> parameters = createParameterMap();
    
    final Object response = callWebServicePhone("qryLocation", parameters);
    return response;
  }
  
  /**
   * Builds the same search map as qrySearchFilm, sent to the remote method qrySearchShow.
   */
  public static Object qrySearchShow(
      final String argSearchKey,
      final String argSearchValue) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.searchKey,     argSearchKey);
    parameters.put(ParameterEnum.searchValue,   argSearchValue);
    
    final Object response = callWebServicePhone("qrySearchShow", parameters);
    return response;
  }
  
  /**
   * argRePass is sent under phoneUserNewPass, and no local check compares it with argPass. The
   * request is unsigned.
   */
  public static Object phoneUserPasswordModify(
      final String argName, 
      final String argPass, 
      final String argRePass) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.phoneUserName, argName);
    parameters.put(ParameterEnum.phoneUserPass, argPass);
    parameters.put(ParameterEnum.phoneUserNewPass,  argRePass);
    
    final Object response = callWebServicePhone("phoneUserPasswordModify", parameters);
    return response;
  }
  
  /**
   * Unsigned request with only the two cinema identifiers.
   */
  public static Object qryPosGoodsClass(
      final String argCinemaId, 
      final String argCinemaLinkId) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaId,        argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,    argCinemaLinkId);
    
    final Object response = callWebServicePhone("qryPosGoodsClass", parameters);
    return response;
  }
  
  /**
   * Unsigned. The card number and goods class are stored without checks.
   */
  public static Object qryPosGoods(
      final String argCinemaId, 
      final String argCinemaLinkId, 
      final String argCardFacadeCd, 
      final String argGoodsClass) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaId,      argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,  argCinemaLinkId);
    parameters.put(ParameterEnum.cardFacadeCd,  argCardFacadeCd);
    parameters.put(ParameterEnum.goodsClass,  argGoodsClass);
    
    final Object response = callWebServicePhone("qryPosGoods", parameters);
    return response;
  }
  
  /**
   * Unsigned lookup of a hold by holdId within one cinema.
   */
  public static Object qryPosHoldOrder(
      final String argCinemaId, 
      final String argCinemaLinkId, 
      final String argHoldId) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaId,    argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,    argCinemaLinkId);
    parameters.put(ParameterEnum.holdId,    argHoldId);
    
    final Object response = callWebServicePhone("qryPosHoldOrder", parameters);
    return response;
  }
  
  /**
   * Unsigned. The goods id, count and price lists are passed as opaque strings, so no code here
   * verifies that they hold the same number of items.
   */
  public static Object qryPosHoldPrice(
      final String argCinemaId, 
      final String argCinemaLinkId, 
      final String argPhoneUserName, 
      final String argGoodsIdList, 
      final String argGoodsCountList, 
      final String argGoodsPriceList, 
      final String argCardFacadeCd) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaId,      argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,  argCinemaLinkId);
    parameters.put(ParameterEnum.phoneUserName, argPhoneUserName);
    parameters.put(ParameterEnum.goodsIdList,   argGoodsIdList);
    parameters.put(ParameterEnum.goodsCountList,argGoodsCountList);
    parameters.put(ParameterEnum.goodsPriceList,argGoodsPriceList);
    parameters.put(ParameterEnum.cardFacadeCd,  argCardFacadeCd);
    
    final Object response = callWebServicePhone("qryPosHoldPrice", parameters);
    return response;
  }
  
  /**
   * Signed, with token put after randKey but before checkValue, so the token is inside the hashed
   * string. Moving the token put below the checkValue line would leave it unsigned.
   */
  public static Object fixPosMemberCardHold(
      final String argCinemaId, 
      final String argCinemaLinkId, 
      final String argPhoneUserName, 
      final String argGoodsIdList, 
      final String argGoodsCountList, 
      final String argGoodsPriceList, 
      final String argGoodsCreditList, 
      final String argGoodsAmountList, 
      final String argCardFacadeCd, 
      final String argCardPass, 
      final String argToken) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaId,        argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,    argCinemaLinkId);
    parameters.put(ParameterEnum.phoneUserName,   argPhoneUserName);
    parameters.put(ParameterEnum.goodsIdList,     argGoodsIdList);
    parameters.put(ParameterEnum.goodsCountList,  argGoodsCountList);
    parameters.put(ParameterEnum.goodsPriceList,  argGoodsPriceList);
    parameters.put(ParameterEnum.goodsCreditList, argGoodsCreditList);
    parameters.put(ParameterEnum.goodsAmountList, argGoodsAmountList);
    parameters.put(ParameterEnum.cardFacadeCd,    argCardFacadeCd);
    parameters.put(ParameterEnum.cardPass,        argCardPass);
    parameters.put(ParameterEnum.randKey,         generateRandom());
    parameters.put(ParameterEnum.token,           argToken);
    parameters.put(ParameterEnum.checkValue,      gernerateCheckValue(parameters));
    
    final Object response = callWebServicePhone("fixPosMemberCardHold", parameters);
    return response;
  }
  
  /**
   * Signed over the credentials, the cinema identifiers, the user name, the hold id, the card
   * number, the card password and randKey.
   */
  public static Object returnPosMemberCardHold(
      final String argCinemaId, 
      final String argCinemaLinkId, 
      final String argPhoneUserName, 
      final String argHoldId, 
      final String argCardFacadeCd, 
      final String argCardPass) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaId,        argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,    argCinemaLinkId);
    parameters.put(ParameterEnum.phoneUserName,   argPhoneUserName);
    parameters.put(ParameterEnum.holdId,          argHoldId);
    parameters.put(ParameterEnum.cardFacadeCd,    argCardFacadeCd);
    parameters.put(ParameterEnum.cardPass,        argCardPass);
    parameters.put(ParameterEnum.randKey,         generateRandom());
    parameters.put(ParameterEnum.checkValue,      gernerateCheckValue(parameters));

    final Object response = callWebServicePhone("returnPosMemberCardHold", parameters);
    return response;
  }

  /**
   * Unsigned single-field lookup by phone user name.
   */
  public static Object qryUserPosHoldOrder(final String argPhoneUserName) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.phoneUserName,     argPhoneUserName);

    final Object response = callWebServicePhone("qryUserPosHoldOrder", parameters);
    return response;
  }
  
  /**
   * Signed without a randKey: checkValue is the MD5 of just "userId=…&userPass=…", so it is the
   * same on every call while the configured credentials stay the same.
   */
  public static Object getToken() {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.checkValue,    gernerateCheckValue(parameters));

    final Object response = callWebServicePhone("getToken", parameters);
    return response;
  }
  
  /**
   * Unsigned; featureCode and phoneSystem are passed through without checks.
   */
  public static Object qryPhoneVersion(
      final String argFeatureCode,
      final String argPhoneSystem) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.featureCode,     argFeatureCode);
    parameters.put(ParameterEnum.phoneSystem,     argPhoneSystem);

    final Object response = callWebServicePhone("qryPhoneVersion", parameters);
    return response;
  }
 
  /**
   * Signed over the credentials and thirteen arguments, token among them. balance is taken as a
   * String and passed without conversion, and the camel-case idCard key is used here.
   */
  public static Object createMemberCard(
      final String argCinemaId, 
      final String argCinemaLinkId, 
      final String argCardPass, 
      final String argUsePolicyId, 
      final String argToken, 
      final String argCardUserId, 
      final String argBalance, 
      final String argIdCard, 
      final String argAddress, 
      final String argMobilePhone, 
      final String argBirthdate, 
      final String argMailAddress, 
      final String argPhone) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaId,        argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,    argCinemaLinkId);
    parameters.put(ParameterEnum.cardPass,        argCardPass);
    parameters.put(ParameterEnum.usePolicyId,     argUsePolicyId);
    parameters.put(ParameterEnum.token,           argToken);
    parameters.put(ParameterEnum.cardUserId,      argCardUserId);
    parameters.put(ParameterEnum.balance,         argBalance);
    parameters.put(ParameterEnum.idCard,          argIdCard);
    parameters.put(ParameterEnum.address,         argAddress);
    parameters.put(ParameterEnum.mobilePhone,     argMobilePhone);
    parameters.put(ParameterEnum.birthdate,       argBirthdate);
    parameters.put(ParameterEnum.mailAddress,     argMailAddress);
    parameters.put(ParameterEnum.phone,           argPhone);
    parameters.put(ParameterEnum.randKey,         generateRandom());
    parameters.put(ParameterEnum.checkValue,      gernerateCheckValue(parameters));
    
    final Object response = callWebServicePhone("createMemberCard", parameters);
    return response;
  }
    
  /**
   * Unsigned request with only the two cinema identifiers.
   */
  public static Object qryGradeList(
      final String argCinemaId, 
      final String argCinemaLinkId) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaId,        argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,    argCinemaLinkId);
   
    final Object response = callWebServicePhone("qryGradeList", parameters);
    return response;
  }

  /**
   * Unsigned; usePolicyId is put last and has no check rule.
   */
  public static Object qryUsePolicyDetail(
      final String argCinemaId, 
      final String argCinemaLinkId, 
      final String argUsePolicyId) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaId,        argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,    argCinemaLinkId);
    parameters.put(ParameterEnum.usePolicyId,     argUsePolicyId);

    final Object response = callWebServicePhone("qryUsePolicyDetail", parameters);
    return response;
  }
  
  /**
   * Signed. As in phoneUserOrders, the date range has no check rule and is hashed as given.
   */
  public static Object qryMemberCardOrders(
      final String argCinemaLinkId, 
      final String argCardFacadeCd, 
      final String argCardPass, 
      final String argStartDate, 
      final String argEndDate) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaLinkId,        argCinemaLinkId);
    parameters.put(ParameterEnum.cardFacadeCd,        argCardFacadeCd);
    parameters.put(ParameterEnum.cardPass,        argCardPass);
    parameters.put(ParameterEnum.startDate,     argStartDate);
    parameters.put(ParameterEnum.endDate,        argEndDate);
    parameters.put(ParameterEnum.randKey,         generateRandom());
    parameters.put(ParameterEnum.checkValue,      gernerateCheckValue(parameters));

    final Object response = callWebServicePhone("qryMemberCardOrders", parameters);
    return response;
  }
  
  /**
   * Signed. argBrthdate is stored under birthdate and argSex under sex, which has no check rule.
   * Unlike createMemberCard it takes no cinemaId.
   */
  public static Object modifyMemberCardInfo(
      final String argCinemaLinkId, 
      final String argCardFacadeCd, 
      final String argCardPass, 
      final String argCardUserId, 
      final String argToken, 
      final String argIdCard, 
      final String argAddress, 
      final String argMobilePhone, 
      final String argBrthdate, 
      final String argMailAddress, 
      final String argPhone, 
      final String argSex) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    
    parameters.put(ParameterEnum.cinemaLinkId,    argCinemaLinkId);
    parameters.put(ParameterEnum.cardFacadeCd,        argCardFacadeCd);
    parameters.put(ParameterEnum.cardPass,        argCardPass);
    parameters.put(ParameterEnum.cardUserId,        argCardUserId);
    parameters.put(ParameterEnum.token,        argToken);
    parameters.put(ParameterEnum.idCard,     argIdCard);
    parameters.put(ParameterEnum.address,        argAddress);
    parameters.put(ParameterEnum.mobilePhone,        argMobilePhone);
    parameters.put(ParameterEnum.birthdate,        argBrthdate);
    parameters.put(ParameterEnum.mailAddress,        argMailAddress);
    parameters.put(ParameterEnum.phone,        argPhone);
    parameters.put(ParameterEnum.sex,        argSex);
    parameters.put(ParameterEnum.randKey,         generateRandom());
    parameters.put(ParameterEnum.checkValue,      gernerateCheckValue(parameters));

    final Object response = callWebServicePhone("modifyMemberCardInfo", parameters);
    return response;
  }
  
  /**
   * Same keys, order and signing as qryMemberCardOrders; only the remote method name differs.
   */
  public static Object qryMemberCardRechargeRecords(
      final String argCinemaLinkId, 
      final String argCardFacadeCd, 
      final String argCardPass, 
      final String argStartDate, 
      final String argEndDate) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaLinkId,        argCinemaLinkId);
    parameters.put(ParameterEnum.cardFacadeCd,        argCardFacadeCd);
    parameters.put(ParameterEnum.cardPass,        argCardPass);
    parameters.put(ParameterEnum.startDate,        argStartDate);
    parameters.put(ParameterEnum.endDate,        argEndDate);
    parameters.put(ParameterEnum.randKey,         generateRandom());
    parameters.put(ParameterEnum.checkValue,      gernerateCheckValue(parameters));

    final Object response = callWebServicePhone("qryMemberCardRechargeRecords", parameters);
    return response;
  }
 
  /**
   * Same keys, order and signing as qryMemberCardOrders; only the remote method name differs.
   */
  public static Object qryMemberCardMarkingRecords(
      final String argCinemaLinkId, 
      final String argCardFacadeCd, 
      final String argCardPass, 
      final String argStartDate, 
      final String argEndDate) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaLinkId,        argCinemaLinkId);
    parameters.put(ParameterEnum.cardFacadeCd,        argCardFacadeCd);
    parameters.put(ParameterEnum.cardPass,        argCardPass);
    parameters.put(ParameterEnum.startDate,        argStartDate);
    parameters.put(ParameterEnum.endDate,        argEndDate);
    parameters.put(ParameterEnum.randKey,         generateRandom());
    parameters.put(ParameterEnum.checkValue,      gernerateCheckValue(parameters));

    final Object response = callWebServicePhone("qryMemberCardMarkingRecords", parameters);
    return response;
  }

  /**
   * Signed like fixCashOrder, but with voucherMarkIdList put between feeList and phoneNo, which
   * changes the order of the hashed string.
   */
  public static Object fixVoucherOrder(
      final String argPhoneUserName, 
      final String argOrderNo, 
      final Number argTicketCount, 
      final String argCinemaId, 
      final String argCinemaLinkId, 
      final String argHallId, 
      final String argFilmId, 
      final String argShowSeqNo, 
      final String argShowDate, 
      final String argShowTime, 
      final String argTicketTypeList, 
      final String argPriceList, 
      final String argFeeList, 
      final String argVoucherMarkIdList,
      final String argPhoneNo) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.phoneUserName,    argPhoneUserName);
    parameters.put(ParameterEnum.orderNo,        argOrderNo);
    parameters.put(ParameterEnum.ticketCount,        argTicketCount.toString());
    parameters.put(ParameterEnum.cinemaId,        argCinemaId);
    parameters.put(ParameterEnum.cinemaLinkId,        argCinemaLinkId);
    parameters.put(ParameterEnum.hallId,        argHallId);
    parameters.put(ParameterEnum.filmId,        argFilmId);
    parameters.put(ParameterEnum.showSeqNo,        argShowSeqNo);
    parameters.put(ParameterEnum.showDate,        argShowDate);
    parameters.put(ParameterEnum.showTime,        argShowTime);
    parameters.put(ParameterEnum.ticketTypeList,        argTicketTypeList);
    parameters.put(ParameterEnum.priceList,        argPriceList);
    parameters.put(ParameterEnum.feeList,        argFeeList);
    parameters.put(ParameterEnum.voucherMarkIdList,        argVoucherMarkIdList);
    parameters.put(ParameterEnum.phoneNo,        argPhoneNo);
    parameters.put(ParameterEnum.randKey,         generateRandom());
    parameters.put(ParameterEnum.checkValue,      gernerateCheckValue(parameters));

    final Object response = callWebServicePhone("fixVoucherOrder", parameters);
    return response;
  }

  /**
   * Unsigned. content and the other fields have no check rule, so message text of any length is
   * stored and sent as given.
   */
  public static Object messageSender(
      final String argCinemaLinkId, 
      final String argPhoneNo, 
      final String argContent, 
      final String argInvokeType, 
      final String argSpecialIdentity, 
      final String argSystem) {
    
    final Map<ParameterEnum, String> parameters = createParameterMap();
    parameters.put(ParameterEnum.cinemaLinkId,        argCinemaLinkId);
    parameters.put(ParameterEnum.phoneNo,        argPhoneNo);
    parameters.put(ParameterEnum.content,        argContent);
    parameters.put(ParameterEnum.invokeType,        argInvokeType);
    parameters.put(ParameterEnum.specialIdentity,        argSpecialIdentity);
    parameters.put(ParameterEnum.system,        argSystem);

    final Object response = callWebServicePhone("messageSender", parameters);
    return response;
  }
  
//-------------------------------------------------------------------------------------------------
  
  /**
   * Checked Linked-Hash-Map structure.
   * <p>
   * This {@link Map} maintains pair-value insertion-order, and each pair-value inserted through {@link #put(ParameterEnum, Object)} is checked by {@link ParameterEnum#check(Object)}!<br/>
   * See {@link ParameterEnum} for details.
   * 
   * @param <V>       Given value type.
   */
  static final class CheckedLinkedHashMap<V> implements Map<ParameterEnum, V> {
    
    /**
     * Delegated LinkedHashMap.
     */
    private final LinkedHashMap<ParameterEnum, V> delegate;
    
    /**
     * Default Constructor.
     */
    public CheckedLinkedHashMap() {
      // Insertion order by default, which gernerateCheckValue and convert rely on for a stable
      // signing and sending order.
      delegate = new LinkedHashMap<ParameterEnum, V>();
    }
    
    /**
     * Constructor with specified initial capacity, load factor and ordering mode.
     * 
     * @param argInitialCapacity    The initial capacity.
     * @param argLoadFactor         The load factor.
     * @param argAccessOrder        The ordering mode - <tt>true</tt> for access-order, <tt>false</tt> for insertion-order.
     */
    public CheckedLinkedHashMap(final int argInitialCapacity, final float argLoadFactor, final boolean argAccessOrder) {
      // With argAccessOrder true, each get moves the entry to the end, so iteration order, and any
      // checkValue computed from it, would depend on reads as well as puts.
      delegate = new LinkedHashMap<ParameterEnum, V>(argInitialCapacity, argLoadFactor, argAccessOrder);
    }
    
    /**
     * Constructor with specified initial capacity and load factor.
     * 
     * @param argInitialCapacity    The initial capacity.
     * @param argLoadFactor         The load factor.
     */
    public CheckedLinkedHashMap(final int argInitialCapacity, final float argLoadFactor) {
      delegate = new LinkedHashMap<ParameterEnum, V>(argInitialCapacity, argLoadFactor);
    }

    /**
     * Constructor with specified initial capacity.
     * 
     * @param argInitialCapacity    The initial capacity.
     */
    public CheckedLinkedHashMap(final int argInitialCapacity) {
      delegate = new LinkedHashMap<ParameterEnum, V>(argInitialCapacity);
    }
    
    /**
     * Constructor with specified map, note that the given entries are copied without being checked!
     * 
     * @param argMap    The map whose entries are copied into this map.
     */
    public CheckedLinkedHashMap(Map<? extends ParameterEnum, ? extends V> argMap) {
      // LinkedHashMap's copy constructor takes argMap's entries in argMap's own iteration order.
      delegate = new LinkedHashMap<ParameterEnum, V>(argMap);
    }
    
//-----------------------------------------------------------------------------------------------
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object argObject) {
      // Delegating makes this map equal to any Map with the same entries, a plain LinkedHashMap
      // included, and hashCode stays consistent with that.
      return delegate.equals(argObject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
      return delegate.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone() {
      // Returns the delegate's shallow copy, which is a LinkedHashMap rather than a
      // CheckedLinkedHashMap. No Cloneable is needed because Object.clone is never called.
      return delegate.clone();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public V get(Object argKey) {
      // Under the default constructor the delegate keeps insertion order, so get does not reorder
      // entries.
      return delegate.get(argKey);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
      return delegate.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int size() {
      return delegate.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
      return delegate.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsKey(Object argKey) {
      return delegate.containsKey(argKey);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsValue(Object argValue) {
      return delegate.containsValue(argValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
      delegate.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public V put(final ParameterEnum argKey, final V argValue) {
      // The check runs before the value is stored, so a rejected value throws
      // IllegalArgumentException and leaves the map unchanged. A null key throws
      // NullPointerException from the check call itself.
      argKey.check(argValue);
      // Putting an existing key again replaces its value but keeps the key's original position in
      // the iteration order.
      return delegate.put(argKey, argValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putAll(Map<? extends ParameterEnum, ? extends V> argMap) {
      delegate.putAll(argMap);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public V remove(Object argKey) {
      return delegate.remove(argKey);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<ParameterEnum> keySet() {
      // These are the delegate's live views, so removals made through them change this map.
      return delegate.keySet();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<V> values() {
      return delegate.values();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<Map.Entry<ParameterEnum, V>> entrySet() {
      // gernerateCheckValue and convert both iterate this view, so its order is the order of the
      // first put for each key.
      return delegate.entrySet();
    }
    
  }
  
//-------------------------------------------------------------------------------------------------
  
  /**
   * Parameter names that should be concerned about, with initial-value or checking-rule validation.<br/>
   * See {@link #check(Object)} for details.
   * <p>
   * <b>Please note !</b> Some constants hold their own state used for checking, like {@link #showDate}'s case :
   * <code>
   * <pre>
   *   private final DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
   * </pre>
   * </code>
   */
  enum ParameterEnum {
    
    /**
     * userId and userPass keep the default no-op check, so configured credentials are stored
     * without validation.
     */
    userId,
    userPass,
    orderNo {
      @Override
      public void check(final Object argObject) throws IllegalArgumentException {
        final String orderNo = String.valueOf(argObject);
        // The anchored pattern accepts 1 to 13 ASCII letters or digits: "ZRS" passes, while an
        // empty string, a hyphen or a fourteenth character fails.
        if (!orderNo.matches("^[0-9a-zA-Z]{1,13}$")) {
          error("orderNo should only contain 1~13 digits and letters");
        }
      }
    },
    /**
     * No rule on ticketCount. The request methods pass Number.toString(), so Integer 2 gives "2"
     * while Double 2.0 gives "2.0".
     */
    ticketCount,
    cinemaId,
    cinemaLinkId,
    
    content,
    
    hallId,
    sectionId,
    filmId,
    showSeqNo,
    showDate {
      // One formatter per enum constant, shared by every thread that puts a showDate.
      // SimpleDateFormat is not thread-safe, so each parse below holds its lock.
      private final DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
      {
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // into the following year.
        dateFormatter.setLenient(false);
      }
      @Override
      public void check(final Object argObject) throws IllegalArgumentException {
        // A null argument becomes the text null, which does not parse, so a null showDate is
        // rejected.
        final String showDate = String.valueOf(argObject);
        try {
          // The ParsePosition overload reports failure through the position instead of throwing,
          // so both the error index and the consumed length must be inspected.
          final ParsePosition position = new ParsePosition(0);
          synchronized (dateFormatter) {
            dateFormatter.parse(showDate, position);
          }
          // Fails when parsing stopped with an error, or when text remains after the date. A date
          // followed by a time, for example, parses but leaves getIndex short of the length.
          if (position.getErrorIndex() >= 0 || position.getIndex() != showDate.length()) {
            // Wrapping both failure kinds in a ParseException lets the single catch below turn
            // them into the same IllegalArgumentException. The offset is the larger of the error
            // index and the consumed length.
            throw new ParseException(showDate, Math.max(position.getErrorIndex(), position.getIndex()));
          }
        } catch (ParseException e) {
          // The ParseException is kept as the cause of the IllegalArgumentException.
          error("showDate should be yyyy-MM-dd format", e);
        }
      }
    },
    showTime,
    seatId,
    priceList,
    feeList,
    payment,
    paymentNo,
    sellPriceList,
    updateLevel,
    
    randKey {
      @Override
      public void check(final Object argObject) throws IllegalArgumentException {
        final String randKey = String.valueOf(argObject);
        // Only the length is checked, so any 8 characters pass. Null becomes the 4-character text
        // null and is rejected.
        if (randKey.length() != 8) {
          error("randKey should be a 8-char string");
        }
      }
    },
    checkValue {
      @Override
      public void check(final Object argObject) throws IllegalArgumentException {
        final String checkValue = String.valueOf(argObject);
        // (?i) makes the match case-insensitive, so md5Hash's uppercase output and lowercase hex
        // both pass. Null becomes "null" and fails.
        if (!checkValue.matches("(?i)^[0-9A-F]{32}$")) {
          error("checkValue should be a 128-bit(32 hex-digit) string");
        }
      }
    },
    
    phoneNo,
    voucherMarkIdList,
    /**
     * Holds qryPrice's hash but, unlike checkValue, has no format rule.
     */
    verifyCode,
    cardMemberName,
    cardFacadeCd,
    cardPass,
    ticketTypeList,
    disTicketCount,
    
    filmCode,
    
    throughFlg,
    throughSeq,
    soldBySystem,
    cardNum,
    
    phoneUserName,
    phoneUserPass,
    phoneUserNewPass,
    email,
    birth,
    /**
     * idcard and the idCard constant further down are distinct keys and are sent as distinct
     * parameter names.
     */
    idcard,
    gender,
    question,
    answer,
    loginType,
    loginIdentify,
    identifyType,
    identifyValue,
    
    invokeType,
    
    startDate,
    endDate,
    
    searchKey,
    searchValue,
    
    specialIdentity,
    system,
    name,
    goodsClass,
    holdId,
    goodsIdList,
    memberCardGradeId,
    goodsCountList,
    goodsPriceList,
    goodsCreditList,
    goodsAmountList,
    
    /**
     * No check rule. Where token sits relative to the checkValue put decides whether it is part of
     * the hash.
     */
    token,
    
    featureCode,
    phoneSystem,
    
    bindKey,
    bindValue,
    
    filmUId,
    
    subject,
    body,
    totalFee,
    outTradeNo,
    bookingMethod,
    
    usePolicyId,
    cardUserId,
    balance,
    idCard,
    address,
    mobilePhone,
    birthdate,
    mailAddress,
    phone,
    sex;

//-----------------------------------------------------------------------------------------------
    
    private static void error(final String errorMessage) {
      // Both helpers always throw, so calling error ends check. They are static because they use
      // no per-constant state.
      throw new IllegalArgumentException(errorMessage);
    }
    
    private static void error(final String errorMessage, final Throwable cause) {
      throw new IllegalArgumentException(errorMessage, cause);
    }
    
//-----------------------------------------------------------------------------------------------
    
    /**
     * Checks the constraints of this key-associated corresponding given value.
     * <p>
     * Default does nothing, there are no constraints.
     * <p>
     * There are some rules for the keys defined below :
     * <ol>
     * <li>orderNo should only contain 1~13 digits and letters.</li>
     * <li>showDate should be yyyy-MM-dd format.</li>
     * <li>randKey should be a 8-char string.</li>
     * <li>checkValue should be a 32 hex-digit string.</li>
     * </ol>
     * 
     * @param argObject                       Given value to check, can be null(non-empty for some parameters).
     * @throws IllegalArgumentException       On violated constraints!
     */
    public void check(final Object argObject) throws IllegalArgumentException {
      // Do nothing ...
    }
    
  }

//-------------------------------------------------------------------------------------------------
  
}
