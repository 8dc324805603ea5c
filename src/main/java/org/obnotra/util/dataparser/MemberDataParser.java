/*
 * Calls the member-card endpoints of WebService and reads their XML replies with a pull parser.
 * Most calls go through parse, which copies the data element's result and message into a Message
 * head. It also builds one bean per item element by matching attribute names to the String fields
 * that CommonMethod.introspectBean finds. The public wrappers then copy head onto their own result
 * objects. getMemberCardInfo works differently: it reads the text of each child element inside
 * card and writes it through a field map that the caller supplies, with every reflective write
 * going through set.
 */
package org.obnotra.util.dataparser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.obnotra.object.CardRelation;
import org.obnotra.object.MemberCardGrade;
import org.obnotra.object.MemberCardInfo;
import org.obnotra.object.Message;
import org.obnotra.object.Record;
import org.obnotra.object.Records;
import org.obnotra.object.UserCards;
import org.obnotra.object.UserOrder;
import org.obnotra.object.UserOrders;
import org.obnotra.util.CommonMethod;
import org.obnotra.webservice.WebService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 会员卡相关接口的返回数据解析。data 元素的 result/message 放入 Message，列表项的属性按同名字段填入对象。
 */
public class MemberDataParser {
    private static final Logger LOGGER = LoggerFactory.getLogger("MemberDataParser");

    /**
     * 会员卡信息：card 元素下每个子元素的文本填入 fieldMap 中同名的字段。
     */
    public static MemberCardInfo getMemberCardInfo(String cinemaLinkId, String cardFacadeCd, String cardPass,
            Map<String, Field> fieldMap) throws XmlPullParserException, IOException {
        Object resultData = WebService.qryMemberCardInfo(cinemaLinkId, cardFacadeCd, cardPass);
        LOGGER.debug("Response from [qryMemberCardInfo] received");

        MemberCardInfo memberCardInfo = new MemberCardInfo();
        XmlPullParser parser = Xml.newPullParser();
        StringReader read = new StringReader(resultData.toString());
        // True only between the card start and end tags, so elements with matching names elsewhere
        // in the reply are not copied.
        boolean inCard = false;
        try {
            parser.setInput(read);
            // For a child of card whose name is a key of fieldMap, nextText() supplies the value
            // and moves to that child's end tag; it throws if the child has nested elements. The
            // mapped field has to take a String, because set hands the text straight to Field.set.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("data".equals(name)) {
                        memberCardInfo.setResult(parser.getAttributeValue(null, "result"));
                        memberCardInfo.setMessage(parser.getAttributeValue(null, "message"));
                    } else if ("card".equals(name)) {
                        inCard = true;
                    } else if (inCard && fieldMap.containsKey(name)) {
                        set(fieldMap.get(name), memberCardInfo, parser.nextText());
                    }
                } else if (event == XmlPullParser.END_TAG && "card".equals(parser.getName())) {
                    inCard = false;
                }
            }
        } finally {
            read.close();
        }
        return memberCardInfo;
    }

    /**
     * Only the reply's result reaches UserCards; its message is read into head but not copied.
     */
    public static UserCards phoneUserCardRelationList(String phoneUserName) throws XmlPullParserException, IOException {
        Message head = new Message();
        List<CardRelation> cards = parse(WebService.phoneUserCardRelationList(phoneUserName),
                "phoneUserCardRelationList", "card", CardRelation.class, head);
        UserCards userCards = new UserCards();
        userCards.setResult(head.getResult());
        userCards.setCardList(cards);
        return userCards;
    }

    /**
     * 绑定会员卡，bindKey/bindValue 为以“;”分隔的持卡人校验项（I 证件号，N 姓名，M 手机）。
     */
    public static Message phoneUserCardRelation(String phoneUserName, String cinemaLinkId, String cardFacadeCd,
            String cardPass, String bindKey, String bindValue) throws XmlPullParserException, IOException {
        // This call and the next two pass null for itemTag and itemType, so parse only fills the
        // Message from the data element and returns an empty list.
        Message message = new Message();
        parse(WebService.phoneUserCardRelationConditional(phoneUserName, cinemaLinkId, cardFacadeCd, cardPass,
                bindKey, bindValue), "phoneUserCardRelationConditional", null, null, message);
        return message;
    }

    public static Message phoneUserCardUnrelation(String cinemaLinkId, String cardFacadeCd)
            throws XmlPullParserException, IOException {
        Message message = new Message();
        parse(WebService.phoneUserCardUnrelation(cinemaLinkId, cardFacadeCd), "phoneUserCardUnrelation", null,
                null, message);
        return message;
    }

    public static Message modifyMemberCardInfo(String cinemaLinkId, String cardFacadeCd, String cardPass,
            String cardUserId, String token, String idCard, String address, String mobilePhone, String birthdate,
            String mailAddress, String phone, String sex) throws XmlPullParserException, IOException {
        Message message = new Message();
        parse(WebService.modifyMemberCardInfo(cinemaLinkId, cardFacadeCd, cardPass, cardUserId, token, idCard,
                address, mobilePhone, birthdate, mailAddress, phone, sex), "modifyMemberCardInfo", null, null, message);
        return message;
    }

    public static UserOrders qryMemberCardOrders(String cinemaLinkId, String cardFacadeCd, String cardPass,
            String startDate, String endDate) throws XmlPullParserException, IOException {
        Message head = new Message();
        List<UserOrder> orders = parse(WebService.qryMemberCardOrders(cinemaLinkId, cardFacadeCd, cardPass,
                startDate, endDate), "qryMemberCardOrders", "order", UserOrder.class, head);
        UserOrders userOrders = new UserOrders();
        userOrders.setResult(head.getResult());
        userOrders.setMessage(head.getMessage());
        userOrders.setUserOrderList(orders);
        return userOrders;
    }

    public static Records qryMemberCardRechargeRecords(String cinemaLinkId, String cardFacadeCd, String cardPass,
            String startDate, String endDate) throws XmlPullParserException, IOException {
        // The recharge and marking queries share records and differ only in the endpoint called
        // and the method name written to the log.
        return records(WebService.qryMemberCardRechargeRecords(cinemaLinkId, cardFacadeCd, cardPass, startDate,
                endDate), "qryMemberCardRechargeRecords");
    }

    public static Records qryMemberCardMarkingRecords(String cinemaLinkId, String cardFacadeCd, String cardPass,
            String startDate, String endDate) throws XmlPullParserException, IOException {
        return records(WebService.qryMemberCardMarkingRecords(cinemaLinkId, cardFacadeCd, cardPass, startDate,
                endDate), "qryMemberCardMarkingRecords");
    }

    /**
     * 会员卡等级列表；失败或没有等级时返回 null。
     */
    public static List<MemberCardGrade> qryGradeList(String cinemaId, String cinemaLinkId)
            throws XmlPullParserException, IOException {
        Message head = new Message();
        List<MemberCardGrade> grades = parse(WebService.qryGradeList(cinemaId, cinemaLinkId), "qryGradeList",
                "grade", MemberCardGrade.class, head);
        // Null unless result is exactly "0" and at least one grade came back: result "0" with
        // three grade elements gives a list of three, while result "1" gives null even if grades
        // were sent.
        return "0".equals(head.getResult()) && !grades.isEmpty() ? grades : null;
    }

    public static MemberCardGrade qryUsePolicyDetail(String cinemaId, String cinemaLinkId, String usePolicyId)
            throws XmlPullParserException, IOException {
        Message head = new Message();
        List<MemberCardGrade> policies = parse(WebService.qryUsePolicyDetail(cinemaId, cinemaLinkId, usePolicyId),
                "qryUsePolicyDetail", "usePolicy", MemberCardGrade.class, head);
        // Only the first usePolicy element is used; with none, a new bean still carries result and
        // message.
        MemberCardGrade grade = policies.isEmpty() ? new MemberCardGrade() : policies.get(0);
        grade.setResult(head.getResult());
        grade.setMessage(head.getMessage());
        return grade;
    }

    private static Records records(Object resultData, String method) throws XmlPullParserException, IOException {
        Message head = new Message();
        List<Record> list = parse(resultData, method, "record", Record.class, head);
        Records records = new Records();
        records.setResult(head.getResult());
        records.setMessage(head.getMessage());
        records.setListRecord(list);
        return records;
    }

    /**
     * 读取 data 的 result/message 到 head，并把每个 itemTag 元素的属性按同名 String 字段填入新建的 itemType 对象。
     */
    static <T> List<T> parse(Object resultData, String method, String itemTag, Class<T> itemType, Message head)
            throws XmlPullParserException, IOException {
        LOGGER.debug("Response from [{}] : {}", method, resultData);
        List<T> list = new ArrayList<T>();
        // Callers pass itemTag and itemType either both null, to read only the header, or both
        // non-null. With a null itemTag no element matches, so fields and itemType are never
        // touched.
        Map<String, Field> fields = itemType == null ? null : CommonMethod.introspectBean(itemType);
        XmlPullParser parser = Xml.newPullParser();
        StringReader read = new StringReader(resultData.toString());
        try {
            parser.setInput(read);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // head keeps its previous values when the reply has no data element, and takes the
                // last data element's values when there are several.
                if ("data".equals(parser.getName())) {
                    head.setResult(parser.getAttributeValue(null, "result"));
                    head.setMessage(parser.getAttributeValue(null, "message"));
                } else if (parser.getName().equals(itemTag)) {
                    // newInstance() needs an accessible no-argument constructor; its failures are
                    // rethrown below as IllegalStateException.
                    T item = itemType.newInstance();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        // Attributes are matched to fields by exact name. Unknown names and fields
                        // of any type other than String are skipped, so a non-String bean field
                        // stays at its default.
                        Field field = fields.get(parser.getAttributeName(i));
                        if (field != null && field.getType() == String.class) {
                            set(field, item, parser.getAttributeValue(i));
                        }
                    }
                    // Items keep document order; the returned list is never null, only empty.
                    list.add(item);
                }
            }
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            read.close();
        }
        return list;
    }

    /**
     * Writes one reflected field; an inaccessible field is logged and left unchanged, and the
     * parse goes on.
     */
    private static void set(Field field, Object bean, String value) {
        try {
            field.set(bean, value);
        } catch (IllegalAccessException e) {
            LOGGER.warn("Cannot set {}", field.getName());
        }
    }
}
