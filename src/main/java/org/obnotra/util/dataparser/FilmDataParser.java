/*
 * Fetches film replies from WebService and turns their XML into Film beans in a single forward
 * pass of a pull parser. Both public queries hand the reply to parseFilms, which appends one Film
 * per film element and returns the data element's result attribute. Child elements such as
 * introduction, pictureLink, showDate, dimensionalItem and imaxItem are attached to whichever film
 * element started most recently. The list query returns every parsed film, while the detail query
 * keeps only the first one and stores the result on it.
 */
package org.obnotra.util.dataparser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.obnotra.object.Dimensional;
import org.obnotra.object.Film;
import org.obnotra.object.Imax;
import org.obnotra.object.PictureLink;
import org.obnotra.object.ShowDate;
import org.obnotra.webservice.WebService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Turns the film replies of WebService into Film beans with their poster links, show dates and
 * formats.
 */
public class FilmDataParser
{
	private static final Logger LOGGER = LoggerFactory.getLogger("FilmDataParser");

	/**
	 * Films on show: searchKey "L" with a city, or "C;D" with "cinemaLinkId;yyyy-MM-dd". The list
	 * is empty when the reply holds no film.
	 */
	public static List<Film> qrySearchUniqueFilm(String searchKey, String searchValue) throws XmlPullParserException, IOException
	{
		Object resultData = WebService.qrySearchUniqueFilm(searchKey, searchValue);
		LOGGER.debug("Response from [qrySearchUniqueFilm] : {}", resultData);
		List<Film> listFilm = new ArrayList<Film>();
		// The result attribute is dropped here, so a failed reply and a reply with no film both
		// give an empty list.
		parseFilms(resultData, listFilm);
		return listFilm;
	}

	/**
	 * The film with its plot, show dates and formats; getResult() carries the reply's result.
	 */
	public static Film qryUniqueFilmDetail(String filmUId) throws XmlPullParserException, IOException
	{
		Object resultData = WebService.qryUniqueFilmDetail(filmUId);
		LOGGER.debug("Response from [qryUniqueFilmDetail] : {}", resultData);
		List<Film> listFilm = new ArrayList<Film>();
		String result = parseFilms(resultData, listFilm);
		// With no film element the caller still gets a non-null Film that carries only the result;
		// with several, those after the first are ignored.
		Film film = listFilm.isEmpty() ? new Film() : listFilm.get(0);
		film.setResult(result);
		return film;
	}

	/**
	 * Adds each film element to listFilm and returns the result attribute of data.
	 */
	private static String parseFilms(Object resultData, List<Film> listFilm) throws XmlPullParserException, IOException
	{
		// Stays null when the reply has no data element; if there are several, the last one's
		// result wins.
		String result = null;
		// The film currently being filled stays null until the first film element, so the film !=
		// null checks skip child elements that come before any film.
		Film film = null;
		XmlPullParser parser = Xml.newPullParser();
		// toString() is called on the reply as given, so a null reply fails here with a
		// NullPointerException before any parsing.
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
					if ("data".equals(name))
					{
						result = parser.getAttributeValue(null, "result");
					}
					else if ("film".equals(name))
					{
						film = new Film();
						film.setId(parser.getAttributeValue(null, "id"));
						film.setName(parser.getAttributeValue(null, "name"));
						film.setType(parser.getAttributeValue(null, "type"));
						film.setDirector(parser.getAttributeValue(null, "director"));
						film.setPlayer(parser.getAttributeValue(null, "player"));
						film.setLanguage(parser.getAttributeValue(null, "language"));
						film.setDimensional(parser.getAttributeValue(null, "dimensional"));
						film.setImax(parser.getAttributeValue(null, "imax"));
						film.setDuration(parser.getAttributeValue(null, "duration"));
						film.setDateIn(parser.getAttributeValue(null, "dateIn"));
						// Each film starts with four empty lists, so callers can iterate them even
						// when the film has no such children, and the branches below can add to
						// them without null checks.
						film.setPictureLinks(new ArrayList<PictureLink>());
						film.setShowDateContained(new ArrayList<ShowDate>());
						film.setDimensionalContained(new ArrayList<Dimensional>());
						film.setImaxContained(new ArrayList<Imax>());
						// The film is added before its children are read, and the same object
						// keeps filling as later child elements arrive.
						listFilm.add(film);
					}
					else if (film != null && "introduction".equals(name))
					{
						// nextText() moves the parser to the introduction's end tag, so the loop's
						// next() carries on after it; it throws if introduction holds nested
						// elements.
						film.setIntroduction(parser.nextText());
					}
					else if (film != null && "pictureLink".equals(name))
					{
						PictureLink link = new PictureLink();
						link.setType(parser.getAttributeValue(null, "type"));
						link.setPictureAddress(parser.getAttributeValue(null, "pictureAddress"));
						film.getPictureLinks().add(link);
					}
					else if (film != null && "showDate".equals(name))
					{
						ShowDate showDate = new ShowDate();
						showDate.setName(parser.getAttributeValue(null, "name"));
						film.getShowDateContained().add(showDate);
					}
					else if (film != null && "dimensionalItem".equals(name))
					{
						Dimensional dimensional = new Dimensional();
						dimensional.setName(parser.getAttributeValue(null, "name"));
						film.getDimensionalContained().add(dimensional);
					}
					else if (film != null && "imaxItem".equals(name))
					{
						Imax imax = new Imax();
						imax.setName(parser.getAttributeValue(null, "name"));
						film.getImaxContained().add(imax);
					}
				}
				event = parser.next();
			}
		}
		finally
		{
			read.close();
		}
		return result;
	}
}
