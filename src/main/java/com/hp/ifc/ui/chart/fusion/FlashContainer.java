/*
 * SWT composite that hosts the Flash ActiveX control through SWT's win32 OLE support and drives it
 * by dispatch id. The constructor fills itself with an OleFrame, activates the control in place,
 * wraps it in an OleAutomation, switches the menu property off and sets scale mode 0; a dispose
 * listener then deactivates the site and releases the automation object. load points the control
 * at a chart movie and passes the data file location through FlashVars, and zoom forwards a factor
 * to the control's zoom method.
 */
package com.hp.ifc.ui.chart.fusion;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleControlSite;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Composite;

class FlashContainer extends Composite {

	// Dispatch ids of the Shockwave Flash ActiveX control
	public static final int DISPID_READYSTATE = -525;
	public static final int DISPID_TOTALFRAMES = 124;
	public static final int DISPID_PLAYING = 125;
	public static final int DISPID_QUALITY = 105;
	public static final int DISPID_SCALEMODE = 120;
	public static final int DISPID_ALIGNMODE = 121;
	public static final int DISPID_BACKGROUNDCOLOR = 123;
	public static final int DISPID_LOOP = 106;
	public static final int DISPID_MOVIE = 102;
	public static final int DISPID_FRAMENUM = 107;
	public static final int DISPID_SETZOOMRECT = 109;
	public static final int DISPID_ZOOM = 118;
	public static final int DISPID_PAN = 119;
	public static final int DISPID_PLAY = 112;
	public static final int DISPID_STOP = 113;
	public static final int DISPID_BACK = 114;
	public static final int DISPID_FORWARD = 115;
	public static final int DISPID_REWIND = 116;
	public static final int DISPID_STOPPLAY = 126;
	public static final int DISPID_GOTOFRAME = 127;
	public static final int DISPID_CURRENTFRAME = 128;
	public static final int DISPID_ISPLAYING = 129;
	public static final int DISPID_PERCENTLOADED = 130;
	public static final int DISPID_FRAMELOADED = 131;
	public static final int DISPID_FLASHVERSION = 132;
	public static final int DISPID_WMODE = 133;
	public static final int DISPID_SALIGN = 134;
	public static final int DISPID_MENU = 135;
	public static final int DISPID_BASE = 136;
	public static final int DISPID_SCALE = 137;
	public static final int DISPID_DEVICEFONT = 138;
	public static final int DISPID_EMBEDMOVIE = 139;
	public static final int DISPID_BGCOLOR = 140;
	public static final int DISPID_QUALITY2 = 141;
	public static final int DISPID_LOADMOVIE = 142;
	public static final int DISPID_TGOTOFRAME = 143;
	public static final int DISPID_TGOTOLABEL = 144;
	public static final int DISPID_TCURRENTFRAME = 145;
	public static final int DISPID_TCURRENTLABEL = 146;
	public static final int DISPID_TPLAY = 147;
	public static final int DISPID_TSTOPPLAY = 148;
	public static final int DISPID_SETVARIABLE = 151;
	public static final int DISPID_GETVARIABLE = 152;
	public static final int DISPID_TSETPROPERTY = 153;
	public static final int DISPID_TGETPROPERTY = 154;
	public static final int DISPID_TCALLFRAME = 155;
	public static final int DISPID_TCALLLABEL = 156;
	public static final int DISPID_TSETPROPERTYNUM = 157;
	public static final int DISPID_TGETPROPERTYNUM = 158;
	public static final int DISPID_SWREMOTE = 159;
	public static final int DISPID_FLASHVARS = 170;
	/**
	 * Automation interface of the embedded control, used by load and zoom; it is released when
	 * this composite is disposed.
	 */
	private OleAutomation automation;
	
	public FlashContainer(Composite parent) {
		super(parent, SWT.BORDER);
		// FillLayout makes the OLE frame, and with it the control, fill the whole bordered
		// composite.
		setLayout(new FillLayout());
		OleFrame frame = new OleFrame(this, SWT.NONE);
		final OleControlSite controlSite = new OleControlSite(frame, SWT.NONE, "ShockwaveFlash.ShockwaveFlash");
		controlSite.doVerb(OLE.OLEIVERB_INPLACEACTIVATE);
		automation = new OleAutomation(controlSite);
		// The in-place client is deactivated before the automation object is disposed.
		addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					controlSite.deactivateInPlaceClient();
					automation.dispose();
				}
			});
		// setProperty takes its value as a one-element Variant array, and a fresh array is built
		// for each property.
		Variant rgvarg[] = new Variant[1];
		rgvarg[0] = new Variant(false);
		automation.setProperty(DISPID_MENU, rgvarg);
		rgvarg = new Variant[1];
		rgvarg[0] = new Variant(0); //Show all
		automation.setProperty(DISPID_SCALEMODE, rgvarg);

	}
	
	/**
	 * The movie is set first and the data location second; dataUrl is prefixed with "dataURL=",
	 * e.g. "chart.xml" becomes "dataURL=chart.xml".
	 */
	public void load(String typeUrl, String dataUrl) {
		Variant rgvarg[] = new Variant[1];
		rgvarg[0] = new Variant(typeUrl);
		automation.setProperty(DISPID_MOVIE, rgvarg);
		rgvarg = new Variant[1];
		rgvarg[0] = new Variant(new StringBuilder("dataURL=").append(dataUrl).toString());
		automation.setProperty(DISPID_FLASHVARS ,rgvarg);
	}
	
	/**
	 * invokeNoReply calls the zoom method without waiting for a result;
	 * FusionChartCapabilities.zoom passes 50 for Zoom.IN, 200 for Zoom.OUT and 0 otherwise.
	 */
	public void zoom(int factor) {
		Variant rgvarg[] = new Variant[1];
		rgvarg[0] = new Variant(factor);
		automation.invokeNoReply(DISPID_ZOOM, rgvarg);
	}

}
