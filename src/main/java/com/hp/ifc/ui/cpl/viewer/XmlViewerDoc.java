/*
 * A background thread that renders an XML file as an HTML table and opens it with the platform's
 * default program. run regenerates the HTML only when it is missing or older than the XML, then
 * launches it unless cancelled. initForm writes the page header, drives the parse and writes the
 * footer. The parser calls handleInstance back once per object, and each call appends one block of
 * table rows. sendCancelMsg sets a flag that handleInstance checks before writing each object,
 * aborting the parse with a SAXException. Errors are shown in a message box on the SWT display
 * thread.
 */
package com.hp.ifc.ui.cpl.viewer;

import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.util.AppUtilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;
import org.xml.sax.SAXException;

/**
 * Generate and show CXML data, in an Html window
 *
 */
public class XmlViewerDoc extends Thread
                          implements InstanceHandler    
{
	private Shell shell;
	private XmlParser parser;    
	private String xmlFile;
	private String htmlFile;
	/**
	 * Counts objects written, not table rows. Its parity picks the background colour shared by all
	 * rows of one object.
	 */
	private int nrOfRows = 0;
	private BufferedOutputStream xmlStream = null;
	private boolean bFirstOutput = true;
    private boolean bCancelParser = false;
    private long prevTimeStamp = 0;
    private static final String  TR_TAG_EVEN =  "<TR STYLE=\"BACKGROUND-COLOR:#c0c0c0;\">";
    private static final String  TR_TAG_ODD = "<TR>";    
    
	public XmlViewerDoc(Shell shell, String xml_file, String html_file){
		this.shell = shell;
		this.xmlFile = xml_file;
		this.htmlFile = html_file; 
	}
	
    public void sendCancelMsg() {
        bCancelParser = true;

    }
	
	public void run() {
        
        final File xFile = new File(xmlFile);
        final File hFile = new File(htmlFile);        
        try {
            // If the XML file does not exist, its lastModified is 0, so an existing HTML file is
            // reused without parsing.
            if((!hFile.exists() || (xFile.lastModified() > hFile.lastModified())))
            {
                initForm();
            } 
            
            if( !bCancelParser) {
                Program.launch(htmlFile);
            }
            
        } catch( final Exception e)
        {
            // The message box must run on the display thread. syncExec blocks this thread until
            // the box is shown.
            shell.getDisplay().syncExec(new Runnable() {
                public void run() {
                    // An AppException with this id already carries a readable message and is shown
                    // as is. Any other exception is wrapped first.
                    if (e instanceof AppException && ((AppException) e).getId() == 4490985502L)
                        AppMessageBox.showError(e);
                    else 
                        AppMessageBox.showError(AppMsg.create(4490985502L, e.getMessage()));
                }
            });
        }
        
        // A cancelled run deletes the HTML even when it was up to date and no parse took place.
        if (bCancelParser && hFile.exists()) {
            hFile.delete();
        }
        
	}
	
	private void initForm() {
		parser = (new XmlParser()).getParser();
		XmlDocumentHandler docHandler = parser.getDocumentHandler();
        FileOutputStream output = null;
		// Must happen before doParse, because the handler calls handleInstance at the end of each
		// VALUE.OBJECT.
		docHandler.setInstanceHandler(this);
		try
	    {  
	        output = new FileOutputStream(htmlFile);
	        xmlStream = new BufferedOutputStream(output);
            bFirstOutput = true;
	        
	        // The title uses the text after the last backslash. For example, "C:\logs\run.xml"
	        // gives "RUN.XML". Paths with forward slashes keep their directories in the title.
	        int index = xmlFile.lastIndexOf("\\");
	        String file = xmlFile.substring (index + 1);
	        // write output header
	        write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
	        write("<HTML><HEAD>");
	        write("<TITLE>"+file.toUpperCase()+"</TITLE>");
	        write("<META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF8\">");
	        write("</HEAD><BODY>");
	        write("<CENTER><B><H2>"+file.toUpperCase() +" </H2></B>");
	        write("<TABLE CELLSPACING=\"0\" CELLPADDING=\"3\" BORDER=\"1\">");
	        write("<THEAD>");
	        write("<TR STYLE=\"BACKGROUND-COLOR:INFOTEXT;COLOR:#ffffff;\">");
	        write("<TD>CLASS</TD>");
	        write("<TD>ATTRIBUTES</TD>");
	        write("<TD>VALUES</TD></TR></THEAD>");
	    
			// Each object the parser dispatches appends its rows here, between the header and the
			// footer.
			parser.doParse(xmlFile);    

	        // write output footer
	        write("</TABLE>");
	        write("</CENTER></BODY></HTML>");
	        xmlStream.flush();
	        xmlStream.close();
        } 
        catch (Exception e) {
            // On failure the partial page is closed and deleted, so run's timestamp check cannot
            // later treat a half-written file as up to date.
            if (xmlStream != null)
            {
                try
                {
                    xmlStream.flush();
                    xmlStream.close();
                }
                catch(IOException e1)
                {
                }
            }
            File invalidHtmlFile = new File(htmlFile);
            if (invalidHtmlFile.exists())
                invalidHtmlFile.delete();
            if( e instanceof AppException && ((AppException)e).getId() == 4490985502L)
                throw (AppException)e; 
            else
                throw AppMsg.create(4490985502L,e.getMessage());
        }
	
	}	
	
	public void handleInstance(Instance instance) throws SAXException   {
        
        // get the attributes of the class
        Map<String, String> properties = instance.getProperties();
        int nrOfProperties = properties.size();
        String className = instance.getClassName();

        // Cancel the Parsing
        if( bCancelParser) {
            SAXException ex = new SAXException("Cancellation Parser");
            throw ex;
        }
        
        nrOfRows++;
        StringBuffer row = new StringBuffer();
        // "Even" is true for odd counts: the first object (nrOfRows = 1) gets the grey row.
        boolean  evenRow = !(nrOfRows % 2 == 0);

        // write class name
        row.append( evenRow ? TR_TAG_EVEN : TR_TAG_ODD );
        row.append("<TD ROWSPAN=");
        String refName = instance.getPropertyReferenceName();
        // One row per property, plus two for a reference (name and class, then ParentId). Example:
        // 3 properties and a reference give ROWSPAN=5.
        int rowSpan = nrOfProperties + ((refName != null) ? 2 : 0);
        row.append(rowSpan);
        row.append(">");
        row.append(encode2Html(className));
        row.append("</TD>");

        // write properties (attribute & value)
        boolean firstElement = true;
        Iterator<String> iter = properties.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            // The first property shares the TR that holds the class cell. Each later property
            // opens its own TR.
            if (firstElement)
                firstElement = false;
            else {
                if (rowSpan > 1)
                    row.append( evenRow ? TR_TAG_EVEN : TR_TAG_ODD );
            }
            row.append("<TD>");
            row.append(encode2Html(key));
            row.append("</TD>");
            row.append("<TD>");
            row.append(encode2Html(properties.get(key)));
            row.append("</TD></TR>");
        }
        
        // write property reference (RowKey & parentId)
        if (refName != null)
        {
        	// With no properties, the reference row shares the TR that holds the class cell.
        	if (nrOfProperties > 0) 
        		row.append( evenRow ? TR_TAG_EVEN : TR_TAG_ODD );
        	row.append("<TD>");
        	row.append(encode2Html(refName));
        	row.append("</TD>");

        	String parentName = instance.getPropertyReferenceClassName();
        	String parentIdVal = instance.getPropertyReferenceKeyValue();
        	row.append("<TD>");
        	if (parentName != null)
        		row.append(encode2Html(parentName));
        	row.append("</TD></TR>");
        	row.append( evenRow ? TR_TAG_EVEN : TR_TAG_ODD );
        	row.append("<TD>ParentId</TD><TD>");
        	if (parentIdVal != null)
        		row.append(encode2Html(parentIdVal));
        	row.append("</TD></TR>");
        }

        // write outputstream
        try {
            write(row.toString());
        } 
        catch ( IOException e) {
            throw new SAXException(e);
        } 
	}	

    /**
     * "&" is replaced first so the entities added by the later steps are not escaped again.
     * Example: "a<b&c" becomes "a&lt;b&amp;c".
     */
    private String encode2Html(String s)
    {
		s = AppUtilities.replace(s,"&", "&amp;", false);
		s = AppUtilities.replace(s,">", "&gt;", false);
		s = AppUtilities.replace(s,"<", "&lt;", false);
		s = AppUtilities.replace(s,"\"", "&quot;", false);
		s = AppUtilities.replace(s,"'", "&apos;", false);
		return s;
    }
        
    /**
     * Writes the UTF-8 bytes in chunks of at most 4096. Example: 10000 bytes are written as 4096,
     * 4096 and 1808.
     */
    private void write2ByteSafe (BufferedOutputStream bos, String line) throws IOException
    {
        final int BUFSIZE = 4096;
    	final byte[] b = line.getBytes("UTF8");
        final int offset = 0;
	
    	for (int i=0; (i*BUFSIZE) < b.length - offset; i++)
    	{
    		int l = BUFSIZE;
    		if( (i+1)*BUFSIZE > b.length - offset)
    			l = b.length - offset - (i*BUFSIZE);
        	bos.write(b, offset + (i*BUFSIZE), l);
    	}
    	bFirstOutput = false;
    }     

    private void write(String output) throws IOException
    {
        // Output is dropped without error while no stream is open.
        if( xmlStream != null)
        	write2ByteSafe(xmlStream, output);
    }     
}
