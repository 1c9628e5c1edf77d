/*
 * Sets up a Xerces SAX reader with external entities turned off and runs it over a file with
 * XmlDocumentHandler as the content handler. The constructor builds the reader. Callers fetch the
 * handler through getDocumentHandler to register an InstanceHandler, then call doParse. doParse
 * turns the path into a file: URL and parses it. Creation, I/O and SAX failures are all rethrown
 * through AppMsg.create with the same id.
 */
package com.hp.ifc.ui.cpl.viewer;

import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.util.AppLog;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class XmlParser {

	XMLReader parser;

	ContentHandler documentHandler = new XmlDocumentHandler();

	public XmlParser() {
		createParser();
	}

	/**
	 * Returns this object, not a separate parser.
	 */
	public XmlParser getParser() {
		return this;
	}

	public XmlDocumentHandler getDocumentHandler() {
		return (XmlDocumentHandler) documentHandler;
	}

	public void createParser() {
		// Create the parser
		try {
			String driverName = "org.apache.xerces.parsers.SAXParser";
			// Needs the Xerces class on the classpath. Any failure while creating or configuring
			// the reader is logged and rethrown.
			parser = XMLReaderFactory.createXMLReader(driverName);
			// do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Throwable t) {
			AppLog.log(t);
			throw AppMsg.create(4490985502L, t.getMessage());
		}
	}

	protected void doParse(String xmlFile) {
        // Validate that the XML file is not an empty string
        if (xmlFile.equals(""))
			throw AppMsg.create(4490985502L, "fileName is empty");
        
        // create the real URL
        File tempFile = new File(xmlFile);
        // A relative path is resolved against the working directory before it is converted.
        xmlFile = makeAbsoluteURL(tempFile);
        
		// Parse the XML document
		parser.setContentHandler(documentHandler);
		try {
			parser.parse(xmlFile);
		}
		catch (IOException e) {
			throw AppMsg.create(4490985502L,
					"Error reading XML document at " + xmlFile
							+ e.toString());
		}
		catch (SAXException e) {
			// A wrapped exception exists when a callback wrapped one, such as the IOException that
			// XmlViewerDoc.handleInstance wraps. The cancellation SAXException is built from a
			// message only, so it takes the else branch.
			if (e.getException() != null) {
				// application-created error
				throw AppMsg.create(4490985502L,
						"XML parsing stopped due to exception: "
								+ e.getException());
			}
			else {
				throw AppMsg.create(4490985502L,
						"SAX exception: " + e.toString());
			}
		}
	}
	
    // Translates a File object into a URL String starting with 'file:'
    
    static String makeAbsoluteURL(File file) {
    	// Example: on Windows "C:\data\a.xml" becomes "C:/data/a.xml", then "/C:/data/a.xml", and
    	// the result is "file:/C:/data/a.xml". On Unix "/tmp/a.xml" becomes "file:/tmp/a.xml".
    	String basePath = file.getAbsolutePath();
    	
    	// convert directory separators for other platforms 
    	String fSep = System.getProperty("file.separator");
    	if( fSep != null && fSep.length() == 1)
    		basePath = basePath.replace( fSep.charAt(0), '/');
    		
    	if( basePath.length () > 0 && basePath.charAt(0) != '/' )
    		basePath = '/' + basePath;

        try {
			return new URL("file", "", basePath).toString();
        } catch( MalformedURLException e) {
        	// The file protocol is built into java.net.URL, so this branch is not expected to run.
        	throw new Error( "unexpected MalformedURLException");
        }
    }		
}
