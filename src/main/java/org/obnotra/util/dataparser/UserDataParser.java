/*
 * Calls user-related web service operations and turns each XML reply into a result object with an
 * XmlPullParser. Each public method fetches one response through WebService, logs it, then walks
 * the parse events once from the start to END_DOCUMENT. Attributes or element text are copied by
 * tag name into fresh objects. Every returned object gets the data element's result and message
 * attributes, and nested elements are gathered into lists that are attached when their enclosing
 * end tag is reached. The methods share only the logger and can be called in any order.
 */
package org.obnotra.util.dataparser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.obnotra.object.GoodsHoldDetail;
import org.obnotra.object.GoodsUserOrders;
import org.obnotra.object.User;
import org.obnotra.object.UserOrder;
import org.obnotra.object.UserOrders;
import org.obnotra.object.UserPosOrders;
import org.obnotra.object.UserRegistInfo;
import org.obnotra.webservice.WebService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserDataParser
{
	private static final Logger LOGGER = LoggerFactory.getLogger("UserDataParser");
	
	/**
	 * Logs in with the given name and password, passing a fixed "N" as the first argument. The
	 * User is built before parsing, so a reply with neither a data nor a phoneUserName element
	 * still returns a non-null User whose setters were never called. Parse and read errors
	 * propagate to the caller.
	 */
	public static User phoneUserLogin(String userName, String userPass) throws XmlPullParserException, IOException
	{

		Object resultData = WebService.phoneUserLogin("N", userName, userPass);
		LOGGER.debug("Response from [phoneUserLogin] : {}", resultData);
		User loginUser = new User();
		
		
		XmlPullParser parser = Xml.newPullParser();
		StringReader read = new StringReader(resultData.toString());
		try
		{
			parser.setInput(read);
			// A parser that has just been given input reports START_DOCUMENT first, so the loop
			// sees every event from the top; only START_TAG events are acted on here.
			int event = parser.getEventType();

			while(event != XmlPullParser.END_DOCUMENT)
			{ 
					 
				switch(event) 
				{ 
					case XmlPullParser.START_TAG:
						if("data".equals(parser.getName()))
						{ 
							loginUser.setResult(parser.getAttributeValue(null, "result"));   
							loginUser.setMessage(parser.getAttributeValue(null, "message"));				
						} 
						if ("phoneUserName".equals(parser.getName()))
						{
							// nextText reads the element's text and leaves the parser on its end
							// tag, so the following next() moves past this element.
							loginUser.setUserName(parser.nextText());
						}
						break; 
				   
				} 
				event = parser.next();
			}	    
		}
		finally
		{
			if(read!= null)
			{
				// Closing in finally releases the reader even when parsing throws.
				read.close();
			}
		}
		
		return loginUser;
		
	}

	/**
	 * Fetches registration details for a user name. The texts of the name, idcard, gender, email
	 * and brith elements fill the matching fields, and if a tag appears twice the later text wins.
	 */
	public static UserRegistInfo qryUserRegistInfo(String phoneUserName)  throws XmlPullParserException, IOException
	{

		Object resultData = WebService.qryUserRegistInfo(phoneUserName);
		LOGGER.debug("Response from [qryUserRegistInfo] : {}", resultData);
		
		UserRegistInfo userRegistInfo = null;
		
		
		XmlPullParser parser = Xml.newPullParser();
		StringReader read = new StringReader(resultData.toString());
		try
		{
			parser.setInput(read);
			int event = parser.getEventType();

			
				while(event != XmlPullParser.END_DOCUMENT) 
				{ 
					 
					switch (event) 
					{ 
						case XmlPullParser.START_DOCUMENT:
							   
							// START_DOCUMENT is always the parser's first event, so the object
							// exists before any START_TAG setter runs.
							userRegistInfo = new UserRegistInfo();
						break; 
						
						case XmlPullParser.START_TAG:
							if ("data".equals(parser.getName()))
							{ 
								userRegistInfo.setResult(parser.getAttributeValue(null, "result"));   
								userRegistInfo.setMessage(parser.getAttributeValue(null, "message"));
							
							} 
							if ("name".equals(parser.getName()))
							{
								userRegistInfo.setPhoneUserName(parser.nextText());
							}
							if ("idcard".equals(parser.getName()))
							{
								userRegistInfo.setIdcard(parser.nextText());
							}
							if ("gender".equals(parser.getName()))
							{
								userRegistInfo.setGender(parser.nextText());
							}
							if ("email".equals(parser.getName()))
							{
								userRegistInfo.setEmail(parser.nextText());
							}
							if ("brith".equals(parser.getName()))
							{
								userRegistInfo.setBirth(parser.nextText());
							}
							break; 
					       
					} 
					event = parser.next();
				}	    
			}
			finally
			{
				if(read!= null)
				{
					read.close();
				}
		    		  
			}
		return userRegistInfo;
	}
	
	
	
	/**
	 * Returns film orders for a user between the two times, which are passed to the web service
	 * unchanged. Each order element becomes one UserOrder built from its attributes. It is added
	 * to the list at the order end tag, and the list is attached at the data end tag. For example,
	 * a data element holding two order elements yields a list of size two.
	 */
	public static UserOrders getUserFilmOrders(String userName , String startTime, String endTime) throws XmlPullParserException, IOException
	{

		Object resultData = WebService.phoneUserOrders(userName, startTime, endTime);
		LOGGER.debug("Response from [phoneUserOrders] : {}", resultData);
		
		UserOrders userOrders = null;
		List<UserOrder> userOrderList = null;
		UserOrder userOrder = null;
		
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
						
						// Runs once as the first event, so the container and the list exist before
						// any tag is handled.
						userOrders = new UserOrders();
						userOrderList = new ArrayList<UserOrder>();
						break; 
						
					case XmlPullParser.START_TAG:
						
						if ("data".equals(parser.getName()))
						{ 
							userOrders.setResult(parser.getAttributeValue(null, "result"));   
							userOrders.setMessage(parser.getAttributeValue(null, "message"));
						} 
										
						if ("order".equals(parser.getName()))
						{
							userOrder = new UserOrder();
							userOrder.setTicketCount(parser.getAttributeValue(null, "ticketCount"));
							userOrder.setConfirmationId(parser.getAttributeValue(null, "confirmationId"));
							userOrder.setCinemaId(parser.getAttributeValue(null, "cinemaId"));
							userOrder.setCinemaLinkId(parser.getAttributeValue(null, "cinemaLinkId"));
							userOrder.setCinemaName(parser.getAttributeValue(null,"cinemaName"));
							userOrder.setShowDate(parser.getAttributeValue(null,"showDate"));
							userOrder.setShowTime(parser.getAttributeValue(null,"showTime"));
							userOrder.setFilmId(parser.getAttributeValue(null,"filmId"));
							userOrder.setFilmName(parser.getAttributeValue(null,"filmName"));
							userOrder.setPriceTotal(parser.getAttributeValue(null,"priceTotal"));
							userOrder.setFee(parser.getAttributeValue(null,"fee"));
						}
						
						break; 
				       
					case XmlPullParser.END_TAG:

						// The null checks stop an end tag with no matching open order from adding
						// anything. userOrder is cleared so that each order is added exactly once.
						if ("order".equals(parser.getName())&&
								userOrder != null && userOrderList != null)
						{
							userOrderList.add(userOrder);
							userOrder = null;
						}
						if ("data".equals(parser.getName())&&
								userOrderList != null && userOrders != null)
						{
							userOrders.setUserOrderList(userOrderList);
							// Nulling the list after attaching it means a second data end tag
							// fails the check and cannot attach it again.
							userOrderList = null;
						}
						
					break; 
				} 
				
				event = parser.next();
			}
		  
			
	    }
		finally
		{
			if(read!= null)
			{
				read.close();
			}
		    		  
		}
		

		return userOrders;
		
	}
	
	/**
	 * Returns held point-of-sale orders grouped by cinema. Three levels are tracked at once: the
	 * list of cinemas under data, the current cinema with its hold-detail list, and the current
	 * hold detail.
	 */
	public static UserPosOrders getUserPosOrders(String userName) throws XmlPullParserException, IOException
	{

		Object resultData = WebService.qryUserPosHoldOrder(userName);
		LOGGER.debug("Response from [qryUserPosHoldOrder] : {}", resultData);
		
		UserPosOrders userPosOrders = null;
		List<GoodsUserOrders> listGoodsUserOrders = null;
		GoodsUserOrders goodsUserOrders = null;
		List<GoodsHoldDetail> listHoldDetail = null;
		GoodsHoldDetail goodsHoldDetail = null;
		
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
						
						userPosOrders = new UserPosOrders();
						listGoodsUserOrders = new ArrayList<GoodsUserOrders>();
						
						break; 
						
					case XmlPullParser.START_TAG:
						
						if ("data".equals(parser.getName()))
						{ 
							userPosOrders.setResult(parser.getAttributeValue(null, "result"));   
							userPosOrders.setMessage(parser.getAttributeValue(null, "message"));
							// A data start tag replaces the list made at START_DOCUMENT, so only
							// cinemas that follow the latest data tag are kept.
							listGoodsUserOrders = new ArrayList<GoodsUserOrders>();
						} 
						
						if ("cinema".equals(parser.getName()))
						{
							goodsUserOrders = new GoodsUserOrders();
							// Each cinema starts a new hold-detail list, so details never carry
							// over from one cinema to the next.
							listHoldDetail = new ArrayList<GoodsHoldDetail>();
							goodsUserOrders.setCinemaId(parser.getAttributeValue(null,"cinemaId"));
							goodsUserOrders.setCinemaLinkId(parser.getAttributeValue(null,"cinemaLinkId"));
							goodsUserOrders.setCinemaName(parser.getAttributeValue(null,"cinemaName"));
							
						}
						
						if ("holdDetail".equals(parser.getName()))
						{
							goodsHoldDetail = new GoodsHoldDetail();
							String status = parser.getAttributeValue(null, "status");
							goodsHoldDetail.setId(parser.getAttributeValue(null,"id"));
							goodsHoldDetail.setDatetime(parser.getAttributeValue(null,"datetime"));
							goodsHoldDetail.setUser(parser.getAttributeValue(null,"user"));
							goodsHoldDetail.setWorkstation(parser.getAttributeValue(null,"workstation"));
							goodsHoldDetail.setTotal(parser.getAttributeValue(null,"total"));
							goodsHoldDetail.setStatus(status);
							// A hold detail with status "N" is dropped: clearing it here makes the
							// end-tag check skip it. For example, three details with statuses A,
							// N, B give the cinema a list of two.
							if ("N".equals(status))
							{
								goodsHoldDetail = null;
							}
						}
						break; 
				       
					case XmlPullParser.END_TAG:

						if ("holdDetail".equals(parser.getName())&&
								goodsHoldDetail != null && listHoldDetail != null)
						{
							listHoldDetail.add(goodsHoldDetail);
							goodsHoldDetail = null;
						}
						// Attaches the details and adds the cinema to the list. Nulling
						// listHoldDetail means a repeated cinema end tag fails the non-null check,
						// so the same cinema is not added twice.
						if ("cinema".equals(parser.getName())&&
								listHoldDetail != null && goodsUserOrders != null)
						{
							
							goodsUserOrders.setListHoldDetail(listHoldDetail);
							listGoodsUserOrders.add(goodsUserOrders);
							listHoldDetail = null;
						}
						if ("data".equals(parser.getName())&&
								listGoodsUserOrders != null && userPosOrders != null)
						{
							
							// Attaches the cinema list. Nulling it afterwards stops a later data
							// end tag from attaching it again.
							userPosOrders.setListGoodsUserOrders(listGoodsUserOrders);
							listGoodsUserOrders = null;
						}
						
					break; 
				} 
				
				event = parser.next();
			}
		  
			
	    }
		finally
		{
			if(read!= null)
			{
				read.close();
			}
		    		  
		}
		

		return userPosOrders;
		
	}
	
}
