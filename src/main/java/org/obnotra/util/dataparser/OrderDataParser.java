/*
 * Calls order and pricing web services and turns their XML replies into OrderResult and
 * MemberPrice objects using Android's pull parser. Each parse walks the events once.
 * START_DOCUMENT creates the result object; START_TAG reads attributes or element text into it, or
 * into a child object held in a local variable; END_TAG attaches that child to its list or owner.
 * fixVoucherOrder hands its reply to orderResultParser(Object). qryPrice parses price sections
 * itself and then passes the result through getUmePrice, which may drop tickets depending on
 * AppConfig.AppFeatureCode.
 */
package org.obnotra.util.dataparser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.obnotra.AppConfig;
import org.obnotra.object.MemberPrice;
import org.obnotra.object.OrderResult;
import org.obnotra.object.OrderSeat;
import org.obnotra.object.Section;
import org.obnotra.object.Ticket;
import org.obnotra.webservice.WebService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OrderDataParser {

    private static final Logger LOGGER = LoggerFactory.getLogger("OrderDataParser");

    /**
     * Passes every argument unchanged to WebService.fixVoucherOrder, logs the raw reply and hands
     * it to the Object overload of orderResultParser, so its result and exceptions are those of
     * that method.
     */
    public static OrderResult fixVoucherOrder(String argPhoneUserName, String argOrderNo, Number argTicketCount, String argCinemaId, String argCinemaLinkId,
            String argHallId, String argFilmId, String argShowSeqNo, String argShowDate, String argShowTime,
            String argTicketTypeList, String argPriceList, String argFeeList, String argVoucherMarkIdList,
            String argPhoneNo) throws XmlPullParserException, IOException {
        final Object result = WebService.fixVoucherOrder(argPhoneUserName, argOrderNo, argTicketCount,
                argCinemaId, argCinemaLinkId, argHallId, argFilmId, argShowSeqNo, argShowDate, argShowTime,
                argTicketTypeList, argPriceList, argFeeList, argVoucherMarkIdList, argPhoneNo);
        LOGGER.debug("response from [fixVoucherOrder]:{}", result.toString());
        return orderResultParser(result);

    }

    /**
     * Queries ticket prices for one show, adding the fixed arguments "1" and "WAP" after
     * showThroughFlag in the web call. The reply is expected to hold a data element with result
     * and message attributes, and section elements that contain ticket elements. Each completed
     * section, with its tickets, is handed to setSection before getUmePrice filters it.
     */
    public static MemberPrice qryPrice(String cinemaLinkId,String cinemaId,String showDate,String showFilmId,String showTime, 
                                       String showHallId,String selectSectionId,String showThroughFlag,String orderCardNum) 
                                       throws XmlPullParserException, IOException
    {
        
        final Object resultObject = WebService.qryPrice(cinemaLinkId, cinemaId, showDate, showFilmId, showTime, 
                showHallId, selectSectionId, showThroughFlag, "1", "WAP", orderCardNum);
        
        LOGGER.debug("Reponse from [qryPrice] : {}", resultObject);

        MemberPrice memberPrice = null;
        XmlPullParser parser = Xml.newPullParser();
        StringReader ticketReader = new StringReader(resultObject.toString());
        Section sectionObject = null;
        List<Ticket> listTicket = null;
        Ticket ticketObject = null;
        
        try {

            parser.setInput(ticketReader);
            // Right after setInput the event type is START_DOCUMENT, so the first pass of the loop
            // creates memberPrice before any tag can write to it.
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                case XmlPullParser.START_DOCUMENT:
                    memberPrice = new MemberPrice();
                    break;
                case XmlPullParser.START_TAG:
                    if ("data".equals(parser.getName())) {
                        // getAttributeValue returns null for an attribute that is absent, so any
                        // of these fields may end up null.
                        memberPrice.setResult(parser.getAttributeValue(null, "result"));
                        memberPrice.setMessage(parser.getAttributeValue(null, "message"));
                    } else if ("section".equals(parser.getName())) {
                        // Each section opening starts a new ticket list. Tickets are only kept
                        // while a section is open, because the ticket end handler needs listTicket
                        // to be non-null.
                        sectionObject = new Section();
                        listTicket = new ArrayList<Ticket>();
                        sectionObject.setSectionId(parser.getAttributeValue(null, "id"));
                        sectionObject.setSectionName(parser.getAttributeValue(null, "name"));
                        sectionObject.setMaxDisTkts(parser.getAttributeValue(null, "maxDisTkts"));
                    } else if ("ticket".equals(parser.getName())) {
                        ticketObject = new Ticket();
                        ticketObject.setName(parser.getAttributeValue(null, "name"));
                        ticketObject.setPrice(parser.getAttributeValue(null, "price"));
                        ticketObject.setFavorableFlg(parser.getAttributeValue(null, "favorableFlg"));
                        ticketObject.setMaxTkts(parser.getAttributeValue(null, "maxTkts"));
                        ticketObject.setMarketPriceFlg(parser.getAttributeValue(null, "marketPriceFlg"));
                        // Every parsed ticket starts with selectNum at zero.
                        ticketObject.setSelectNum(0);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("ticket".equals(parser.getName())) {
                        // A ticket that appears outside any section is dropped here, because
                        // listTicket is null until a section tag opens.
                        if (ticketObject != null && listTicket != null) {
                            listTicket.add(ticketObject);
                            ticketObject = null;
                        }
                    } else if ("section".equals(parser.getName())) {
                        // Both references are cleared after attaching the section. A later section
                        // then starts from new objects, and a stray ticket end tag after it is
                        // ignored.
                        if (sectionObject != null && listTicket != null) {
                            sectionObject.setListTicket(listTicket);
                            memberPrice.setSection(sectionObject);
                            sectionObject = null;
                            listTicket = null;
                        }
                    }
                    break;

                }
                type = parser.next();
            }
            
            ticketReader.close();
            
        } finally {
            if(ticketReader != null)
            {
                ticketReader.close();
            }
        }
        
        return getUmePrice(memberPrice);
    }

    /**
     * Builds an OrderResult from the reply's string form. The data attributes give result and
     * message. bookingId, confirmationId, balance, cumulationMarking and tradeMarking give their
     * element text. Seat elements become OrderSeat entries, and the list is attached when the
     * enclosing seats element closes.
     */
    public static OrderResult orderResultParser(Object resultObject)
            throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        StringReader read = new StringReader(resultObject.toString());

        OrderResult orderRusult = null;
        List<OrderSeat> orderSeats = null;
        OrderSeat seatObject = null;

        try {

            parser.setInput(read);
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                case XmlPullParser.START_DOCUMENT:
                    orderRusult = new OrderResult();
                    break;
                case XmlPullParser.START_TAG:
                    // The checks are separate ifs rather than else-ifs. This works because after
                    // nextText, getName still returns the same element name, so no later check in
                    // the same pass matches a different tag.
                    if ("data".equals(parser.getName())) {
                        orderRusult.setResult(parser.getAttributeValue(null, "result"));
                        orderRusult.setMessage(parser.getAttributeValue(null, "message"));
                    }
                    if ("bookingId".equals(parser.getName())) {
                        // nextText reads the element's text and leaves the parser on that
                        // element's END_TAG. The following next() moves past it, so these text
                        // elements never reach the END_TAG branch. nextText throws
                        // XmlPullParserException if the element contains child elements.
                        orderRusult.setBookingId(parser.nextText());
                    }
                    if ("confirmationId".equals(parser.getName())) {
                        orderRusult.setConfirmationId(parser.nextText());
                    }
                    if ("seats".equals(parser.getName())) {
                        // A second seats element replaces the list, and any seats already attached
                        // remain on orderRusult.
                        orderSeats = new ArrayList<OrderSeat>();
                    }
                    if ("seat".equals(parser.getName())) {
                        // A seat outside a seats element is still built here but dropped at its
                        // end tag, because orderSeats is null.
                        seatObject = new OrderSeat();
                        seatObject.setTicketNo(parser.getAttributeValue(null, "ticketNo"));
                        seatObject.setSectionId(parser.getAttributeValue(null, "sectionId"));
                        seatObject.setRowId(parser.getAttributeValue(null, "rowId"));
                        seatObject.setColumnId(parser.getAttributeValue(null, "columnId"));
                        seatObject.setPrintedFlg(parser.getAttributeValue(null, "printedFlg"));
                        seatObject.setLastModifyTime(parser.getAttributeValue(null, "lastModifyTime"));
                        seatObject.setStatusInd(parser.getAttributeValue(null, "statusInd"));
                    }
                    if ("balance".equals(parser.getName())) {
                        orderRusult.setBalance(parser.nextText());
                    }
                    if ("cumulationMarking".equals(parser.getName())) {
                        orderRusult.setCumulationMarking(parser.nextText());
                    }
                    if ("tradeMarking".equals(parser.getName())) {
                        orderRusult.setTradeMarking(parser.nextText());
                    }

                    break;
                case XmlPullParser.END_TAG:
                    if ("seat".equals(parser.getName())) {
                        if (seatObject != null && orderSeats != null) {
                            orderSeats.add(seatObject);
                            seatObject = null;
                        }
                    }
                    if ("seats".equals(parser.getName())) {
                        // The list is handed over once and then cleared, so seat end tags after
                        // the seats element closes add nothing.
                        if (orderSeats != null && orderRusult != null) {
                            orderRusult.setOrderSeats(orderSeats);
                            orderSeats = null;
                        }
                    }
                    break;

                }
                type = parser.next();
            }

            read.close();

        } finally {
            if(read != null)
            {
                read.close();
            }
        }
        return orderRusult;
    }

    /**
     * Does the same parsing as the Object overload. A call with a static type of String resolves
     * here rather than to the Object version, so any change to element handling has to be made in
     * both bodies to keep them in step.
     */
    public static OrderResult orderResultParser(String result)
            throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        
        // toString on a String returns the same string, so this reads the argument as given.
        StringReader read = new StringReader(result.toString());

        OrderResult orderRusult = null;
        List<OrderSeat> orderSeats = null;
        OrderSeat seatObject = null;
        
        try {

            parser.setInput(read);
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                case XmlPullParser.START_DOCUMENT:
                    orderRusult = new OrderResult();
                    break;
                case XmlPullParser.START_TAG:
                    if ("data".equals(parser.getName())) {
                        orderRusult.setResult(parser.getAttributeValue(null, "result"));
                        orderRusult.setMessage(parser.getAttributeValue(null, "message"));
                    }
                    if ("bookingId".equals(parser.getName())) {
                        orderRusult.setBookingId(parser.nextText());
                    }
                    if ("confirmationId".equals(parser.getName())) {
                        orderRusult.setConfirmationId(parser.nextText());
                    }
                    if ("seats".equals(parser.getName())) {
                        orderSeats = new ArrayList<OrderSeat>();
                    }
                    if ("seat".equals(parser.getName())) {
                        seatObject = new OrderSeat();
                        seatObject.setTicketNo(parser.getAttributeValue(null, "ticketNo"));
                        seatObject.setSectionId(parser.getAttributeValue(null, "sectionId"));
                        seatObject.setRowId(parser.getAttributeValue(null, "rowId"));
                        seatObject.setColumnId(parser.getAttributeValue(null, "columnId"));
                        seatObject.setPrintedFlg(parser.getAttributeValue(null, "printedFlg"));
                        seatObject.setLastModifyTime(parser.getAttributeValue(null, "lastModifyTime"));
                        seatObject.setStatusInd(parser.getAttributeValue(null, "statusInd"));
                    }
                    if ("balance".equals(parser.getName())) {
                        orderRusult.setBalance(parser.nextText());
                    }
                    if ("cumulationMarking".equals(parser.getName())) {
                        orderRusult.setCumulationMarking(parser.nextText());
                    }
                    if ("tradeMarking".equals(parser.getName())) {
                        orderRusult.setTradeMarking(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("seat".equals(parser.getName())) {
                        if (seatObject != null && orderSeats != null) {
                            orderSeats.add(seatObject);
                            seatObject = null;
                        }
                    }
                    if ("seats".equals(parser.getName())) {
                        if (orderSeats != null && orderRusult != null) {
                            orderRusult.setOrderSeats(orderSeats);
                            orderSeats = null;
                        }
                    }
                    break;

                }
                type = parser.next();
            }
           
            read.close();
        
        } finally {
            if(read != null)
            {
                read.close();
            }
        }       
        return orderRusult;
    }
    
    /**
     * Acts only when AppConfig.AppFeatureCode equals the name of the ume feature constant. In that
     * case it removes from the section's ticket list every ticket whose favorableFlg and
     * marketPriceFlg are both exactly "N". Tickets with a null or other flag stay. The list is
     * changed in place and the same MemberPrice is returned, which may be null.
     */
    private static MemberPrice getUmePrice(MemberPrice allMemberPrice)
    {
        if (AppConfig.AppFeatureCode.equals(AppConfig.APPFeature.ume.toString())) {
            // Each level is checked for null because qryPrice can finish without ever attaching a
            // section.
            if (allMemberPrice != null && allMemberPrice.getSection() != null
                    && allMemberPrice.getSection().getListTicket() != null) {
                List<Ticket> listTicket = allMemberPrice.getSection().getListTicket();
                for (int i = 0; i < listTicket.size(); i++) {
                    Ticket tempTicket = listTicket.get(i);
                    if (tempTicket.getFavorableFlg() != null
                            && tempTicket.getFavorableFlg().equals("N")) {
                        if (tempTicket.getMarketPriceFlg() != null
                                && tempTicket.getMarketPriceFlg().equals("N")) {
                            listTicket.remove(i);
                            // Stepping i back after remove keeps the index on the element that
                            // shifted into slot i. For example, with tickets [A, B] where both are
                            // removable, A is removed at 0 and i goes to -1 and then back to 0, so
                            // B, now at 0, is checked next instead of being skipped.
                            i--;
                        }
                    }
                }

            }
        }

        return allMemberPrice;
    }
}
