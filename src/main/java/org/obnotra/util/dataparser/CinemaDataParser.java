/*
 * Every public method calls one WebService operation, logs the reply, and walks its text with a
 * fresh pull parser over a StringReader that is closed in finally, so a parse error reaches the
 * caller only after the reader is closed. Partial results are kept in local variables that
 * remember the current cinema, show, effective or section, and child elements are attached to
 * whichever of these is open. parseCinemas serves the cinema and show searches, and the read and
 * to helpers turn attributes into beans and values.
 */
package org.obnotra.util.dataparser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.obnotra.object.BookingType;
import org.obnotra.object.Cinema;
import org.obnotra.object.Effective;
import org.obnotra.object.Film;
import org.obnotra.object.HallSection;
import org.obnotra.object.LocationObject;
import org.obnotra.object.Message;
import org.obnotra.object.Price;
import org.obnotra.object.Seat;
import org.obnotra.object.SeatLock;
import org.obnotra.object.SeatPlan;
import org.obnotra.object.Section;
import org.obnotra.object.Show;
import org.obnotra.object.ShowSeats;
import org.obnotra.object.Through;
import org.obnotra.webservice.WebService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Turns the cinema, show and seat replies of WebService into object beans. Each method logs the
 * raw response, then walks it with a pull parser; lists are created on START_DOCUMENT, so a reply
 * without items gives an empty list.
 */
public class CinemaDataParser
{
	/**
	 * Logs under a fixed name; each reply is logged at debug level before parsing.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger("CinemaDataParser");

	/**
	 * Reads every location element's city name and coordinates into one list in document order.
	 */
	public static List<LocationObject> qryLocation() throws XmlPullParserException, IOException
	{
		Object resultData = WebService.qryLocation();
		LOGGER.debug("Response from [qryLocation] : {}", resultData);

		List<LocationObject> listLocation = null;
		XmlPullParser parser = Xml.newPullParser();
		// resultData.toString() throws NullPointerException if the web call returns null, before
		// any parsing.
		StringReader read = new StringReader(resultData.toString());
		try
		{
			parser.setInput(read);
			int event = parser.getEventType();
			while(event != XmlPullParser.END_DOCUMENT)
			{
				switch(event)
				{
					case XmlPullParser.START_DOCUMENT:
						// getEventType returns START_DOCUMENT first after setInput, so the list
						// exists before any location tag is met.
						listLocation = new ArrayList<LocationObject>();
						break;
					case XmlPullParser.START_TAG:
						if ("location".equals(parser.getName()))
						{
							LocationObject location = new LocationObject();
							location.setCityName(parser.getAttributeValue(null, "cityName"));
							location.setLocationLat(toDouble(parser.getAttributeValue(null, "locationLat")));
							location.setLocationLon(toDouble(parser.getAttributeValue(null, "locationLon")));
							listLocation.add(location);
						}
						break;
				}
				// Malformed XML throws XmlPullParserException from next, which leaves the method
				// through finally.
				event = parser.next();
			}
		}
		finally
		{
			read.close();
		}
		return listLocation;
	}

	/**
	 * The cinemas of one city ("L"); a null city asks for all cinemas.
	 */
	public static List<Cinema> qrySearchCinema(String locationName) throws XmlPullParserException, IOException
	{
		Object resultData = WebService.qrySearchCinema("L", locationName);
		LOGGER.debug("Response from [qrySearchCinema] : {}", resultData);
		// allShows null makes parseCinemas skip show and the elements below it, so each cinema
		// comes back with an empty show list.
		return parseCinemas(resultData, null);
	}

	/**
	 * The cinema with its booking, goods and SMS settings; null when the reply holds no cinema.
	 */
	public static Cinema qryCinemaDetail(String cinemaLinkId, String cinemaId) throws XmlPullParserException, IOException
	{
		Object resultData = WebService.qryCinemaDetail(cinemaLinkId, cinemaId);
		LOGGER.debug("Response from [qryCinemaDetail] : {}", resultData);

		Cinema cinema = null;
		XmlPullParser parser = Xml.newPullParser();
		StringReader read = new StringReader(resultData.toString());
		try
		{
			parser.setInput(read);
			int event = parser.getEventType();
			while(event != XmlPullParser.END_DOCUMENT)
			{
				if (event == XmlPullParser.START_TAG)
				{
					String name = parser.getName();
					if ("cinema".equals(name))
					{
						// A second cinema element would replace the first, and the posType,
						// smsIdentity and bookingType elements after it go to the new one.
						cinema = readCinema(parser);
						// These settings are kept as raw attribute text, unlike the flags below
						// which are converted.
						cinema.setMaxTicketsPerBooking(parser.getAttributeValue(null, "maxTicketsPerBooking"));
						cinema.setResBeforeShowTime(parser.getAttributeValue(null, "resBeforeShowTime"));
						cinema.setFeeType(parser.getAttributeValue(null, "feeType"));
						cinema.setFeeValue(parser.getAttributeValue(null, "feeValue"));
						// toBoolean gives null for an absent attribute, true for "true" in any
						// letter case, and false for any other text such as "1".
						cinema.setCreateMemberCard(toBoolean(parser.getAttributeValue(null, "createMemberCard")));
						cinema.setModifyCardBalanceFlg(toBoolean(parser.getAttributeValue(null, "modifyCardBalanceFlg")));
						cinema.setModifyCardInfoFlg(toBoolean(parser.getAttributeValue(null, "modifyCardInfoFlg")));
						cinema.setModifyCardCreditsFlg(toBoolean(parser.getAttributeValue(null, "modifyCardCreditsFlg")));
						cinema.setModifyCardGradeFlg(toBoolean(parser.getAttributeValue(null, "modifyCardGradeFlg")));
						cinema.setModifyCardPasswordFlg(toBoolean(parser.getAttributeValue(null, "modifyCardPasswordFlg")));
						cinema.setModifyCardStateFlg(toBoolean(parser.getAttributeValue(null, "modifyCardStateFlg")));
						// These two lists are created empty here, so the adds below never meet
						// null; posTypes is only created on its first element.
						cinema.setSmsIdentitys(new ArrayList<String>());
						cinema.setBookingTypes(new ArrayList<BookingType>());
					}
					else if ("posType".equals(name) && cinema != null)
					{
						// No posType element leaves getPosTypes() null: the cinema sells no goods.
						if (cinema.getPosTypes() == null)
						{
							cinema.setPosTypes(new ArrayList<String>());
						}
						// nextText reads the element's text and stops on its END_TAG, so the
						// next() below moves past the element.
						cinema.getPosTypes().add(parser.nextText());
					}
					else if ("smsIdentity".equals(name) && cinema != null)
					{
						cinema.getSmsIdentitys().add(parser.nextText());
					}
					else if ("bookingType".equals(name) && cinema != null)
					{
						BookingType bookingType = new BookingType();
						bookingType.setPaymentMethod(parser.getAttributeValue(null, "paymentMethod"));
						bookingType.setBookingMethod(parser.getAttributeValue(null, "bookingMethod"));
						// Only the two attributes are read; bookingType content is ignored.
						cinema.getBookingTypes().add(bookingType);
					}
				}
				event = parser.next();
			}
		}
		finally
		{
			read.close();
		}
		return cinema;
	}

	/**
	 * Shows of one cinema: searchKey "C;FU;D[;DM][;I]" with the values in the same order.
	 */
	public static List<Show> qrySearchShow(String searchKey, String searchValue) throws XmlPullParserException, IOException
	{
		Object resultData = WebService.qrySearchShow(searchKey, searchValue);
		LOGGER.debug("Response from [qrySearchShow] : {}", resultData);
		// parseCinemas fills this list in place; its own cinema list is dropped, so shows inside
		// or outside cinemas are all returned flat.
		List<Show> listShow = new ArrayList<Show>();
		parseCinemas(resultData, listShow);
		return listShow;
	}

	/**
	 * Shows of a city ("L;FU;D[;DM]"), grouped by cinema: each cinema carries its shows in
	 * getListShow().
	 */
	public static List<Cinema> qrySearchLocationShow(String searchKey, String searchValue) throws XmlPullParserException, IOException
	{
		Object resultData = WebService.qrySearchShow(searchKey, searchValue);
		LOGGER.debug("Response from [qrySearchShow] : {}", resultData);
		// The flat show list is a throwaway here; only the per-cinema lists are kept.
		return parseCinemas(resultData, new ArrayList<Show>());
	}

	/**
	 * The seat map of a hall (WebService.qrySeat): one Effective per date, each with the
	 * sections of the hall and their seats.
	 */
	public static SeatPlan qryCinemaSeat(String cinemaId, String cinemaLinkId, String hallId) throws XmlPullParserException, IOException
	{
		Object resultData = WebService.qrySeat(cinemaId, cinemaLinkId, hallId);
		LOGGER.debug("Response from [qrySeat] : {}", resultData);

		SeatPlan seatPlan = null;
		Effective effective = null;
		XmlPullParser parser = Xml.newPullParser();
		StringReader read = new StringReader(resultData.toString());
		try
		{
			parser.setInput(read);
			int event = parser.getEventType();
			List<HallSection> listSection = null;
			while(event != XmlPullParser.END_DOCUMENT)
			{
				switch(event)
				{
					case XmlPullParser.START_DOCUMENT:
						// Created at START_DOCUMENT, so an effective tag always finds seatPlan and
						// its list.
						seatPlan = new SeatPlan();
						seatPlan.setListEffective(new ArrayList<Effective>());
						break;
					case XmlPullParser.START_TAG:
						if ("effective".equals(parser.getName()))
						{
							effective = new Effective();
							// A new effective opens a fresh section list; sections after it go
							// there.
							effective.setDate(parser.getAttributeValue(null, "date"));
							effective.setListSection(new ArrayList<HallSection>());
							seatPlan.getListEffective().add(effective);
						}
						else if ("section".equals(parser.getName()) && effective != null)
						{
							// listSection points at the list of the effective that last held a
							// section; the seat branch below adds to its last entry.
							listSection = effective.getListSection();
							listSection.add(readHallSection(parser));
						}
						else if ("seat".equals(parser.getName()) && listSection != null && !listSection.isEmpty())
						{
							// Reached only when a section has been read, so the seat has a section
							// to join.
							Seat seat = readSeat(parser);
							// toInt turns an absent or empty number into 0; other non-numeric text
							// throws NumberFormatException.
							seat.setRowNum(toInt(parser.getAttributeValue(null, "rowNum")));
							seat.setColumnNum(toInt(parser.getAttributeValue(null, "columnNum")));
							seat.setDamagedFlg(parser.getAttributeValue(null, "damagedFlg"));
							seat.setLoveInd(parser.getAttributeValue(null, "loveInd"));
							seat.setTypeInd(parser.getAttributeValue(null, "typeInd"));
							// The seat joins the section added most recently, that is, the section
							// element it follows.
							listSection.get(listSection.size() - 1).getListSeat().add(seat);
						}
						break;
				}
				event = parser.next();
			}
		}
		finally
		{
			read.close();
		}
		return seatPlan;
	}

	/**
	 * Seats sold or locked by others for one show (WebService.qryTicket), grouped by section.
	 */
	public static ShowSeats qrySoldSeat(String cinemaId, String cinemaLinkId, String hallId, String sectionId,
			String filmId, String showSeqNo, String showDate, String showTime) throws XmlPullParserException, IOException
	{
		Object resultData = WebService.qryTicket(cinemaId, cinemaLinkId, hallId, sectionId, filmId, showSeqNo, showDate, showTime);
		LOGGER.debug("Response from [qryTicket] : {}", resultData);

		ShowSeats showSeats = null;
		XmlPullParser parser = Xml.newPullParser();
		StringReader read = new StringReader(resultData.toString());
		try
		{
			parser.setInput(read);
			int event = parser.getEventType();
			// section holds the most recent section element; seats before the first one are
			// dropped.
			HallSection section = null;
			while(event != XmlPullParser.END_DOCUMENT)
			{
				switch(event)
				{
					case XmlPullParser.START_DOCUMENT:
						showSeats = new ShowSeats();
						showSeats.setListSectionSoldSeat(new ArrayList<HallSection>());
						break;
					case XmlPullParser.START_TAG:
						if ("section".equals(parser.getName()))
						{
							// readHallSection gives the section an empty seat list, so seats can
							// be added to it straight away.
							section = readHallSection(parser);
							showSeats.getListSectionSoldSeat().add(section);
						}
						else if ("seat".equals(parser.getName()) && section != null)
						{
							// Only rowId and columnId are read for sold seats.
							section.getListSeat().add(readSeat(parser));
						}
						break;
				}
				event = parser.next();
			}
		}
		finally
		{
			read.close();
		}
		return showSeats;
	}

	/**
	 * Locks the seats "rowId:columnId|..." of one section for the user; the reply lists the seats
	 * locked.
	 */
	public static SeatLock phoneLockSeat(String phoneUserName, String orderNo, int ticketCount, String cinemaId,
			String cinemaLinkId, String hallId, String sectionId, String filmId, String showSeqNo, String showDate,
			String showTime, String seatId) throws XmlPullParserException, IOException
	{
		Object resultData = WebService.phoneLockSeat(phoneUserName, orderNo, ticketCount, cinemaId, cinemaLinkId,
				hallId, sectionId, filmId, showSeqNo, showDate, showTime, seatId);
		LOGGER.debug("Response from [phoneLockSeat] : {}", resultData);

		SeatLock seatLock = null;
		XmlPullParser parser = Xml.newPullParser();
		StringReader read = new StringReader(resultData.toString());
		try
		{
			parser.setInput(read);
			int event = parser.getEventType();
			while(event != XmlPullParser.END_DOCUMENT)
			{
				switch(event)
				{
					case XmlPullParser.START_DOCUMENT:
						// seatLock and its seat list exist from the start, so a reply with only a
						// data element still returns an empty seat list.
						seatLock = new SeatLock();
						seatLock.setSeatList(new ArrayList<Seat>());
						break;
					case XmlPullParser.START_TAG:
						if ("data".equals(parser.getName()))
						{
							// The data element carries the lock result and message; seat elements
							// anywhere in the reply are collected in document order.
							seatLock.setResult(parser.getAttributeValue(null, "result"));
							seatLock.setMessage(parser.getAttributeValue(null, "message"));
						}
						else if ("seat".equals(parser.getName()))
						{
							seatLock.getSeatList().add(readSeat(parser));
						}
						break;
				}
				event = parser.next();
			}
		}
		finally
		{
			read.close();
		}
		return seatLock;
	}

	/**
	 * Releases every seat the user holds at the cinema.
	 */
	public static Message phoneUnlockSeat(String phoneUserName, String cinemaId, String cinemaLinkId) throws XmlPullParserException, IOException
	{
		Object resultData = WebService.phoneUnlockSeat(phoneUserName, cinemaId, cinemaLinkId);
		LOGGER.debug("Response from [phoneUnlockSeat] : {}", resultData);

		Message message = null;
		XmlPullParser parser = Xml.newPullParser();
		StringReader read = new StringReader(resultData.toString());
		try
		{
			parser.setInput(read);
			int event = parser.getEventType();
			while(event != XmlPullParser.END_DOCUMENT)
			{
				// If there are several data elements, only the last one's values remain; with none
				// the method returns null.
				if (event == XmlPullParser.START_TAG && "data".equals(parser.getName()))
				{
					message = new Message();
					message.setResult(parser.getAttributeValue(null, "result"));
					message.setMessage(parser.getAttributeValue(null, "message"));
				}
				event = parser.next();
			}
		}
		finally
		{
			read.close();
		}
		return message;
	}

	/**
	 * Reads cinema elements and, when allShows is given, the shows in them: a show outside any
	 * cinema (qrySearchShow with key C) goes only to allShows.
	 */
	private static List<Cinema> parseCinemas(Object resultData, List<Show> allShows) throws XmlPullParserException, IOException
	{
		// cinema and show are the open elements; nested film and section tags attach to show, and
		// each show is also added to cinema when one is open.
		List<Cinema> listCinema = null;
		Cinema cinema = null;
		Show show = null;
		XmlPullParser parser = Xml.newPullParser();
		StringReader read = new StringReader(resultData.toString());
		try
		{
			parser.setInput(read);
			int event = parser.getEventType();
			while(event != XmlPullParser.END_DOCUMENT)
			{
				switch(event)
				{
					case XmlPullParser.START_DOCUMENT:
						listCinema = new ArrayList<Cinema>();
						break;
					case XmlPullParser.START_TAG:
						if ("cinema".equals(parser.getName()))
						{
							cinema = readCinema(parser);
							cinema.setListShow(new ArrayList<Show>());
							// The cinema is added when its tag opens, before its shows are read,
							// so its show list fills in place.
							listCinema.add(cinema);
						}
						else if ("show".equals(parser.getName()) && allShows != null)
						{
							show = new Show();
							show.setSeqNo(parser.getAttributeValue(null, "seqNo"));
							show.setShowSeqNo(parser.getAttributeValue(null, "showSeqNo"));
							show.setDate(parser.getAttributeValue(null, "date"));
							show.setTime(parser.getAttributeValue(null, "time"));
							show.setHallId(parser.getAttributeValue(null, "hallId"));
							show.setHallName(parser.getAttributeValue(null, "hallName"));
							Through through = new Through();
							// Only the flag of Through is set, from the show's throughFlag
							// attribute.
							through.setFlag(parser.getAttributeValue(null, "throughFlag"));
							show.setThrough(through);
							// The price gets an empty section list so the section branch can add
							// to it.
							Price price = new Price();
							price.setListSection(new ArrayList<Section>());
							show.setPrice(price);
							allShows.add(show);
							if (cinema != null)
							{
								cinema.getListShow().add(show);
							}
						}
						else if ("film".equals(parser.getName()) && show != null)
						{
							Film film = new Film();
							film.setId(parser.getAttributeValue(null, "id"));
							film.setName(parser.getAttributeValue(null, "name"));
							film.setLanguage(parser.getAttributeValue(null, "language"));
							film.setDimensional(parser.getAttributeValue(null, "dimensional"));
							film.setImax(parser.getAttributeValue(null, "imax"));
							// A second film element in the same show replaces the first.
							show.setFilm(film);
						}
						else if ("section".equals(parser.getName()) && show != null)
						{
							Section section = new Section();
							section.setSectionId(parser.getAttributeValue(null, "sectionId"));
							section.setSectionName(parser.getAttributeValue(null, "sectionName"));
							section.setStandard(parser.getAttributeValue(null, "standard"));
							// Example: a show with two section elements ends with two price
							// sections in that order.
							show.getPrice().getListSection().add(section);
						}
						break;
					case XmlPullParser.END_TAG:
						if ("show".equals(parser.getName()))
						{
							// Clearing at the closing tag keeps a film or section that follows the
							// show from being attached to it.
							show = null;
						}
						else if ("cinema".equals(parser.getName()))
						{
							// Likewise a show after a cinema closes goes only to allShows.
							cinema = null;
						}
						break;
				}
				event = parser.next();
			}
		}
		finally
		{
			read.close();
		}
		return listCinema;
	}

	private static Cinema readCinema(XmlPullParser parser)
	{
		Cinema cinema = new Cinema();
		cinema.setId(parser.getAttributeValue(null, "id"));
		cinema.setLinkId(parser.getAttributeValue(null, "linkId"));
		cinema.setName(parser.getAttributeValue(null, "name"));
		cinema.setAddress(parser.getAttributeValue(null, "address"));
		cinema.setTel(parser.getAttributeValue(null, "tel"));
		cinema.setTraffic(parser.getAttributeValue(null, "traffic"));
		cinema.setIntroduction(parser.getAttributeValue(null, "introduction"));
		cinema.setLatitude(toDouble(parser.getAttributeValue(null, "latitude")));
		cinema.setLongitude(toDouble(parser.getAttributeValue(null, "longitude")));
		return cinema;
	}

	private static HallSection readHallSection(XmlPullParser parser)
	{
		HallSection section = new HallSection();
		section.setId(parser.getAttributeValue(null, "id"));
		// The seat list starts empty so callers can add seats at once.
		section.setListSeat(new ArrayList<Seat>());
		return section;
	}

	private static Seat readSeat(XmlPullParser parser)
	{
		// Only rowId and columnId are read here; qryCinemaSeat adds the layout attributes itself.
		Seat seat = new Seat();
		seat.setRowId(parser.getAttributeValue(null, "rowId"));
		seat.setColumnId(parser.getAttributeValue(null, "columnId"));
		return seat;
	}

	private static Double toDouble(String value)
	{
		// Example: "31.23" gives 31.23, null or "" gives null, and other text throws
		// NumberFormatException.
		return value == null || value.length() == 0 ? null : Double.valueOf(value);
	}

	private static Boolean toBoolean(String value)
	{
		return value == null ? null : Boolean.valueOf(value);
	}

	private static int toInt(String value)
	{
		return value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
	}
}
