package com.ellebex.net.parser;

import static com.ellebex.net.utils.mLogger.printError;

import com.ellebex.net.datamng.StatusObj;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BaseParser 
{
	/**
	 * Result codes shared with subclasses: zero results and an unspecified failure.
	 */
	public final static int NO_RESULTS=0;
	public final static int UNKNOWN_ERROR=-1;
	
	// ####################	API (API's result format ,as an xml file, looks like this)	#####################
		 
	/**
	<?xml version="1.0" encoding="utf-8"?>
      <status>
          <errors>
              <param>Error text when validation finds error</param>
          </errors>
          <connection_status>successful / unsuccessful</connection_status>
          <operation_status>successful / unsuccessful</operation_status>
          <md5>Message hash</md5>
          <server_time>19/03/2014 17:03:58</server_time>
      </status>
      **/
	
	/**
	 * Creates a DocumentBuilderFactory that does not resolve DTDs or external entities
	 */
	private static DocumentBuilderFactory createDocumentBuilderFactory()
	{
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// Refusing DOCTYPE blocks DTDs and external entities; parsers without this feature at
			// least keep entity references unexpanded.
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e)
		{
			// Feature not supported by this parser
			dbFactory.setExpandEntityReferences(false);
		}
		return dbFactory;
	}
	
	/**
	 * Returns the first child that is not a whitespace-only text node, or the first child if none
	 */
	private static Node firstContentChild(Node parent)
	{
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() != Node.TEXT_NODE || child.getTextContent().trim().length() > 0)
				return child;
		}
		return children.item(0);
	}
	
	/**
	 * Static method
	 * Parse API xml status. if param is null, function return not successful status 
	 * @param XML xmlStr
	 * @return StatusObj that has the appropriate values
	 */
	public static StatusObj parseStatus(String xmlStr)
	{	
		// Both flags start false, so null input, a missing tag or any exception yields an
		// unsuccessful status.
		StatusObj mStatusObj=new StatusObj();
		try 
		{  
			if(xmlStr!=null)
			{
		        DocumentBuilderFactory dbFactory = createDocumentBuilderFactory(); 
		        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		        InputSource is = new InputSource();
		        is.setCharacterStream(new StringReader(xmlStr));
		        Document doc = dBuilder.parse(is);
		        doc.getDocumentElement().normalize();
		        
		        Element mElement = (Element) doc.getElementsByTagName("status").item(0);
		        // Only the exact text "successful" counts; a missing element throws and lands in
		        // the catch.
		        if(mElement.getElementsByTagName("connection_status").item(0).getTextContent().equals("successful"))
		        	mStatusObj.isConnectionSuccessful=true;
		        if(mElement.getElementsByTagName("operation_status").item(0).getTextContent().equals("successful"))
		        	mStatusObj.isOperationStatusOK=true;
		    }
		} 
		catch (Exception e) 
		{
			printError(e.getMessage());
		} 
		return mStatusObj;
	}// End Method
	
	/*	JSON (Server result format as a json file, looks like this:)
	{
	  "status": true,
	  "errors": [
	  ],
	  "warnings": [
	  ]
	}
	*/
	/**
	 * The following method ROOT has a "status" tag
	 * Parse API jason status. if param is null, function return not successful status 
	 * @param Jason file
	 * @return boolean that has the appropriate values
	 */
	public static boolean parseJasonStatus(String jasonStr)
	{	
		boolean status=false;
		try 
		{  
			if(jasonStr!=null)
			{
				JSONObject myJson = new JSONObject(jasonStr.toString());
				// When both keys are present, "isValid" wins because it is read last.
				if(!myJson.isNull("status"))		
					status=myJson.optBoolean("status");
				if(!myJson.isNull("isValid"))		
					status=myJson.optBoolean("isValid");
		    }
		} catch (JSONException e) 
		{
			e.printStackTrace();
			printError("forex product,unable to parse new open position. EXCEPTION ERR:"+e.getMessage());
		}
		return status;
	}// End Method
	
	
	// ####################	API & JASON (API's result format ,as an xml file, looks like this)	#####################
	/** parse the API message error.
      
      <?xml version="1.0" encoding="utf-8"?>
      <status>
          <errors>
              <param name="firstname">
                  <item>The Passport number field is required.</item>
              </param>
          </errors>
          <connection_status>successful</connection_status>
          <operation_status>unsuccessful</operation_status>
          <md5>Message hash</md5>
          <server_time>24/10/2013 16:49:04</server_time>
      </status>

      return the error that stored inside the errors tag. 
      @param String document= The xml (as a __String__).
      @return String message error. 
      */
	public static String parseApiXmlErrorMessage(String document)
	{
		// An empty string is returned for null input, no errors element or any parse failure.
		String ret = "";
		try 
		{  
			if(document!=null)
			{
				  DocumentBuilderFactory dbFactory = createDocumentBuilderFactory(); 
			      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			      InputSource is = new InputSource();
			      is.setCharacterStream(new StringReader(document));
			      Document doc = dBuilder.parse(is);
			      doc.getDocumentElement().normalize();
			      
			      Element element = (Element) doc.getElementsByTagName("status").item(0);
			      
			      NodeList errors = element.getElementsByTagName("errors");
			      if (errors != null)
			      {
			    	  Node node = errors.item(0);
			    	  if (node != null)
			    	  {
			    		  // Follows the first non-blank child down to the deepest leaf, so only the first
			    		  // error text is returned.
			    		  node = firstContentChild(node);
			    		  while (node.hasChildNodes())
			    		  {
			    			  node = firstContentChild(node);
			    		  }
			    		  ret = node.getTextContent();
			    	  }
			      }
			}
	    } catch (Exception e) 
		{
			printError(e.getMessage());
		} 
		return ret;
	}////End Method
	
	/**
	 * read the json message error. The following method ROOT has a "errors" tag
	 * @param jsonDocument
	 * @return return the error that stored inside the "errors" tag
	 */
	public static String parsePlatformJsonErrorMessage (String jsonDocument)
	{
		String ret = "";
		JSONObject myJson=null;
		if(jsonDocument!=null)
		try 
		{  
			myJson=new JSONObject(jsonDocument.toString());
			// An absent or null "errors" key leaves the result empty.
			if(!myJson.isNull("errors"))		
				ret=myJson.getJSONArray("errors").getString(0);
		}
		catch (Exception e) 
		{
			printError("parse Status,unable to parse (maybe string and not array).BaseParser->79 EXCEPTION ERR :"+e.getMessage());
			// When "errors" is a plain string rather than an array, it is read as a string
			// instead.
			try
			{
				// For invalid JSON myJson is still null; the exception this throws falls to the
				// fixed message below.
				ret=myJson.getString("errors");
			}
			catch(Exception e1)
			{
				printError("parse Status,unable to parse (maybe string and not array).BaseParser->79 EXCEPTION ERR :"+e1.getMessage());
				ret="jaso format not right";	
			}	
		}
		
		return ret;
	}
}
