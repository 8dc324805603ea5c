/*
 * Sends a message through WebService.messageSender and turns the XML reply into a Message. The
 * reply's string form is logged and parsed with a DOM builder that has entity expansion and
 * external entities turned off. Only the root element's result and message attributes are read.
 * msg stays null when the parsed document has no root element.
 */
package org.obnotra.util.dataparser;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.obnotra.object.Message;
import org.obnotra.webservice.WebService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MessageDataParser {
    
    private static final Logger LOGGER = LoggerFactory.getLogger("MessageDataParser");
    
    public static Message messageSender(String cinemaLinkId, String phoneNum, String content, String invokeType, String specialIdentity, String system) throws ParserConfigurationException, SAXException, IOException {
    	
    	Message msg = null;
        
        Object result = WebService.messageSender(cinemaLinkId, phoneNum, content, invokeType, specialIdentity, system);
        
        LOGGER.debug("response from [messageSender]:{}", result.toString());

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	// Do not resolve external entities from the response
	factory.setExpandEntityReferences(false);
	try {
	    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	} catch (ParserConfigurationException e) {
	    // feature not supported by this parser implementation
	}
	DocumentBuilder builder = factory.newDocumentBuilder();
	// The reply is read as text through toString, so a reply whose string form is not well-formed
	// XML makes parse throw SAXException to the caller.
	Document dom = builder.parse(new InputSource(new StringReader(result.toString())));
	Element root = dom.getDocumentElement();
	
	if(root != null)
	{        	
	    msg = new Message();
	    // DOM getAttribute returns an empty string, not null, when the attribute is missing, so
	    // result and message are never null here.
	    msg.setResult(root.getAttribute("result"));
	    msg.setMessage(root.getAttribute("message"));
	}
        
        return msg;
    }
}
