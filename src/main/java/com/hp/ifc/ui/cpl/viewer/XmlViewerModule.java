/*
 * Starts an XmlViewerDoc thread as soon as it is constructed. getBusy reports whether that thread
 * is still running, and cancelViewer passes a cancel request on to it.
 */
package com.hp.ifc.ui.cpl.viewer;

import org.eclipse.swt.widgets.Shell;

/**
 * Manages access to the XmlViewerDoc class.
 * 
 */
public class XmlViewerModule {

	private String xmlFile;
	private String htmlFile;
	private boolean busy=true;
	private XmlViewerDoc doc = null;

	public XmlViewerModule(Shell shell, String xml_file, String html_file) {
		this.xmlFile = xml_file;
		this.htmlFile = html_file;
		this.doc = new XmlViewerDoc(shell, xml_file, html_file);
		this.doc.start();
	}
	
	public String getXmlFile() { return xmlFile; }
	public String getHtmlFile() { return htmlFile; }
	
	public boolean getBusy() {
		return doc.isAlive();
	}
	
	public void cancelViewer() {
		doc.sendCancelMsg();
	}

}
