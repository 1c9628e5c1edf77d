/*
 * Converts between the application's colour, font, point and alignment types and their SWT or AWT
 * counterparts. It also measures controls and text for layout, attaches and detaches change
 * listeners across a control tree, and dumps a composite tree to standard output. Windows registry
 * values and subkey names are read through SWT's Win32 internals. Colours and fonts for SWT come
 * from the providers held by AppUIManager. trackControls and unTrackControls walk the same tree
 * with the same tests, so listeners added by one are removed by the other only when the same
 * listener objects are passed.
 */
package com.hp.ifc.ui.util;

import com.hp.ifc.types.AppColor;
import com.hp.ifc.types.AppFont;
import com.hp.ifc.types.AppPoint;
import com.hp.ifc.ui.AppPropertyGroup;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.fld.AppCustomLabelDataField;
import com.hp.ifc.ui.fld.ChangeListener;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.win32.FILETIME;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.TCHAR;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class SWTUtils {

	/**
	 * Maps 1 to centre, 2 to right and any other value to left; fromSWTAlignment is its inverse,
	 * mapping any SWT value other than centre or right to 0.
	 */
	public static int toSWTAlignment(int alignment){
		
		if(alignment == 1)
			return SWT.CENTER;
		if(alignment == 2)
			return SWT.RIGHT;
		
		return SWT.LEFT;
	}
	
	public static int fromSWTAlignment(int alignment){
		if(alignment == SWT.CENTER)
			return 1;
		if(alignment == SWT.RIGHT)
			return 2;
		
		return 0;
	}
	
	public static Color toSWTColor(AppColor color){
		return AppUIManager.getColorProvider().getColor(fixColor(color));
	}
	
	/**
	 * Splits the packed value with bits 16-23 as red, 8-15 as green and 0-7 as blue, so 0x336699
	 * gives (0x33, 0x66, 0x99).
	 */
	public static java.awt.Color toAWTColor(AppColor color){
		
		int value = fixColor(color).getRGB();
		return new java.awt.Color((value&0xff0000) >> 16,
				(value&0xff00) >> 8,
				value&0xff);
	}
	
	/**
	 * Only the first FontData entry is used, and its height is cast to an int point size.
	 */
	public static java.awt.Font toAWTFont(org.eclipse.swt.graphics.Font font){
		FontData fd = font.getFontData()[0];
		return new java.awt.Font(fd.getName(), fd.getStyle(),(int) fd.getHeight());
	}
	
	/**
	 * Byte order here is the reverse of toAWTColor: the lowest byte is red and the highest is
	 * blue, so 0x0000FF yields red 255 and 0xFF0000 yields blue 255.
	 */
	public static Color toSWTColor(int rgb){
		return AppUIManager.getColorProvider().getColor(rgb&0xff, (rgb&0xff00) >> 8, (rgb&0xff0000) >> 16);
	}
	
	public static AppColor fromSWTColor(Color color){
		return new AppColor(color.getRed(),color.getGreen(),color.getBlue());
	}
	
	/**
	 * AppColor.CONTROL is matched by identity and replaced by light grey (225, 225, 225); every
	 * other colour passes through unchanged.
	 */
	private static AppColor fixColor(AppColor color) {
		if(color == AppColor.CONTROL){
			color = CONTROL_COLROR;
		}
		return color;
	}
	private static AppColor CONTROL_COLROR = new AppColor(225,225,225);
	
	public static FontData newFontData(AppFont font, boolean bold, boolean italic, boolean underline, boolean strikeOut){
		
		FontData fd = new FontData();
		
		fd.setName(font.getName());
		// The size is cast to an int height, so any fractional part is dropped.
		fd.setHeight((int)font.getSize());
	
		// Font data holds no underline, strike-out, weight, character set or orientation here
		// (only the Win32 build has them): bold and italic go into the style.
		if(italic){
			// Style bits are ORed onto the current style, so asking for both gives SWT.ITALIC |
			// SWT.BOLD.
			fd.setStyle(fd.getStyle() | SWT.ITALIC);
		}
		if(bold){
			fd.setStyle(fd.getStyle() | SWT.BOLD);
		}
		
		return fd;
	}
	
	public static org.eclipse.swt.graphics.Font toSWTFont(AppFont font){
		return AppUIManager.getFontProvider().getFont(font);
	}
	
	/**
	 * Reads only the first FontData; bold maps to weight 700 and anything else to 400, so
	 * intermediate weights are not kept.
	 */
	public static AppFont fromSWTFont(org.eclipse.swt.graphics.Font font){
		FontData fd = font.getFontData()[0];
		AppFont f = new AppFont();
		f.setName(fd.getName());
		f.setSize((int)fd.getHeight());
		
		f.setWeight((fd.getStyle() & SWT.BOLD) != 0 ? 700 : 400);
		f.setItalic((fd.getStyle() & SWT.ITALIC) != 0);
		
		return f;
	}

	public static Point toSWTPoint(AppPoint point){
		return new Point(point.x,point.y);
	}
	public static AppPoint fromSWTPoint(Point point){
		return new AppPoint(point.x,point.y);
	}
	/**
	 * Widest preferred width among the controls, but never less than minWidth: widths 40 and 55
	 * with minWidth 60 give 60.
	 */
	public static int getMaximumWidth(int minWidth, Control... controls) {
		int width = getMaximumWidth(controls);
		return width > minWidth ? width : minWidth;
	}

	/**
	 * Measures each string in the control's font; an empty array gives 0, and a null or empty
	 * string contributes width 0.
	 */
	public static int getMaximumWidth(Control control, String... texts){
		int width = 0;
		for(String text : texts){
			int w = getTextSize(control, text).x;
			if(w > width){
				width = w;
			}
		}
		return width;		
	}
	
	/**
	 * Uses each control's preferred size with no width or height hint; an empty array gives 0.
	 */
	public static int getMaximumWidth(Control... controls) {
		int width = 0;
		for (Control control : controls) {
			int w = control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			if (w > width) {
				width = w;
			}
		}
		return width;
	}

	public static int getMaximumHeight(Control... controls) {
		int height = 0;
		for(Control control : controls){
			int h = control.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
			if(h > height){
				height = h;
			}
		}
		return height;
	}
	
	/**
	 * Width and height are maximised independently, so they may come from different controls.
	 */
	public static Point getMaximumSize(Control... controls){
		int height = 0;
		int width = 0;
		for(Control control : controls){
			Point sz = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			if(sz.x > width){
				width = sz.x;
			}
			
			if(sz.y > height){
				height = sz.y;
			}
		}
		return new Point(width, height);
		
	}
	/**
	 * Each offset centres a control within the tallest one; integer division floors, so heights 25
	 * and 20 give offsets 0 and 2.
	 */
	public static int[] getVerticalAlignmentOffsets(Control... controls) {
		int offsets[] = new int[controls.length];
		int maxHeight = getMaximumHeight(controls);
		for (int i = 0; i < controls.length; i++) {
			Point sz = controls[i].computeSize(SWT.DEFAULT, SWT.DEFAULT);
			int offset = (maxHeight - sz.y) / 2;
			offsets[i] = offset;
		}
		return offsets;
	}
	
	/**
	 * Watch children of panel and notify listener upon change
	 * 
	 * @param cs
	 * @param listener
	 */
	public static void trackControls(Control[] cs, Listener listener,ChangeListener cListener){     
		// Editable Text gets the Modify listener, non-read-only Buttons, Combos and Lists the
		// Selection listener, and writable application data fields the ChangeListener instead.
		if (cs == null) {
			return;
		}
		for (int i = 0; i < cs.length; i++) {
			Control c = cs[i];
			// Disabled controls are skipped together with all their children, because continue
			// also bypasses the Composite recursion below.
			if (!c.isEnabled()) {
				continue;
			}
			if (c instanceof Text) {
				if (((Text) c).getEditable() == true) {
					((Text) c).addListener(SWT.Modify, listener);
				}
			} else if (c instanceof Button) {
				if ((((Button) c).getStyle() & SWT.READ_ONLY) == 0) {
					((Button) c).addListener(SWT.Selection, listener);
				}
			} else if (c instanceof Combo) {
				((Combo) c).addListener(SWT.Selection, listener);
			}else if (c instanceof List) {
				((List) c).addListener(SWT.Selection, listener);
			}else if (c instanceof AppCustomLabelDataField) {
				// Track the embedded field and its label
				trackControls(new Control[] {(Control)((AppCustomLabelDataField) c).getEmbededField()}, listener,cListener);
				trackControls(new Control[] {(Control)((AppCustomLabelDataField) c).getLabel()}, listener,cListener);	
			}else if(c instanceof IAppDataField){
				if(((IAppDataField)c).isReadonly() == false){
					((IAppDataField)c).addChangeListener(cListener);
				}
			}else if( c instanceof AppPropertyGroup){
				trackControls(((AppPropertyGroup)c).getAllControls(), listener, cListener);
			}
			// Recurse down in case of a composition of field.
			if (c instanceof Composite) {
				trackControls(((Composite) c).getChildren(), listener,cListener);
			}
		}
	}
	/**
	 * Stop watching children of panel
	 * 
	 * @param cs
	 * @param listener
	 */
	public static void unTrackControls(Control[] cs, Listener listener,ChangeListener cListener){     
		// Uses the same tests as trackControls, so a listener is removed only from a control that
		// is still enabled and still editable or not read-only; one whose state changed since
		// tracking keeps its listener.
		if (cs == null) {
			return;
		}
		for (int i = 0; i < cs.length; i++) {
			Control c = cs[i];
			if (!c.isEnabled()) {
				continue;
			}
			if (c instanceof Text) {
				if (((Text) c).getEditable() == true) {
					((Text) c).removeListener(SWT.Modify, listener);
				}
			} else if (c instanceof Button) {
				if ((((Button) c).getStyle() & SWT.READ_ONLY) == 0) {
					((Button) c).removeListener(SWT.Selection, listener);
				}
			} else if (c instanceof Combo) {
				((Combo) c).removeListener(SWT.Selection, listener);
			}else if (c instanceof List) {
				((List) c).removeListener(SWT.Selection, listener);     
			}else if (c instanceof AppCustomLabelDataField) {
				// Untrack the embedded field and its label
				unTrackControls(new Control[] {(Control)((AppCustomLabelDataField) c).getEmbededField()}, listener,cListener);
				unTrackControls(new Control[] {(Control)((AppCustomLabelDataField) c).getLabel()}, listener,cListener);	
			}else if(c instanceof IAppDataField){
				if(((IAppDataField)c).isReadonly() == false){
					((IAppDataField)c).removeChangeListener(cListener);
				}
			}else if( c instanceof AppPropertyGroup){
				unTrackControls(((AppPropertyGroup)c).getAllControls(), listener, cListener);
			}
			// Recurse down in case of a composition of field.
			if (c instanceof Composite) {
				unTrackControls(((Composite) c).getChildren(), listener,cListener);
			} 
		}
	}
	public static Point getTextSize(Control control, String text) {
		Point size = new Point(0, 0);
		// The GC holds a native resource and is disposed before returning; null or empty text
		// gives width 0 and the height of one line from the GC's font metrics.
		GC gc = new GC(control);
		if (text != null && text.length() > 0) {
			gc.setFont(control.getFont());
			Point extent = gc.textExtent(text);
			size.x = Math.max(0, extent.x);
			size.y = Math.max(0, extent.y);
		} else {
			size.y = Math.max(size.y, gc.getFontMetrics().getHeight());
		}
		gc.dispose();
		return size;
	}
	public static int getHeightByLines(Control control, int line){
		// Line height comes from measuring "ABC"; 3 lines at 15 pixels give 15*3 + 2 = 47.
		Point e = getTextSize(control, "ABC");
		return e.y*line + 2;
	}
	/**
	 * Measures with the caller's GC and its current font and does not dispose it;
	 * SWT.DRAW_MNEMONIC makes an ampersand count as a mnemonic marker instead of a visible
	 * character.
	 */
	public static Point getTextSize(GC gc, String text) {
		Point size = new Point(0, 0);
		if (text != null && text.length() > 0) {
			Point extent = gc.textExtent(text, SWT.DRAW_MNEMONIC);
			size.x += extent.x;
			size.y = Math.max(size.y, extent.y);
		} else {
			size.y = Math.max(size.y, gc.getFontMetrics().getHeight());
		}
		return size;
	}

	/**
	 * The composite itself is printed only at the top level, when indent is empty; children are
	 * numbered from 1 and each nesting level adds two spaces.
	 */
	public static void printLayout(Composite composite, String indent){
		if(indent.length() == 0){
			System.out.println(indent + composite.toString() + " - " + composite.getLayout() + " - [" + composite.getClientArea() + "]");
		}
		Control[] children = composite.getChildren();
		for(int i = 0; i < children.length; i++) {	
			Control child = children[i];
			System.out.println(indent + "  " + (i+1) + ". " + child + " - "  + child.getLayoutData() + " - [" + child.getBounds() + "]");
		    if(child instanceof Composite) {
		    	printLayout((Composite) child, indent + "  ");
		    }
		}
	}
	/**
	 * Returns null when the key cannot be opened or the value cannot be read.
	 */
	public static String getRegistryValue(int root,String path,String key){
		TCHAR mypath = new TCHAR(0, path, true);
		int[] phkResult = new int[1];
		String value = null;
		if (OS.RegOpenKeyEx(root, mypath, 0, OS.KEY_READ, phkResult)== 0) {
			int[] lpcbData = new int[1];
			TCHAR valuekey = new TCHAR(0, key, true);
			// The first query passes no buffer, so lpcbData receives the value size in bytes; the
			// second reads into a buffer of that many bytes divided by TCHAR.sizeof characters.
			int result = OS.RegQueryValueEx(phkResult[0], valuekey, 0, null,(TCHAR) null, lpcbData);
			if (result == 0) {
				TCHAR lpData = new TCHAR(0, lpcbData[0] / TCHAR.sizeof);
				result = OS.RegQueryValueEx(phkResult[0], valuekey, 0, null,lpData, lpcbData);
				if (result == 0) {
					// strlen stops at the first null character, so the stored terminator is
					// dropped.
					value = lpData.toString(0, lpData.strlen());
				}
			}
			// The key is closed only on the branch where it was opened.
			OS.RegCloseKey(phkResult[0]);
		}
		return value;
	}
	/**
	 * Returns an empty array when the key cannot be opened; subkeys are enumerated by zero-based
	 * index until ERROR_NO_MORE_ITEMS.
	 */
	public static String[] getRegistryNames(int root,String path){
		TCHAR mypath = new TCHAR(0, path, true);
		int[] phkResult = new int[1];
		java.util.List<String> Names = new ArrayList<String>();
		if (OS.RegOpenKeyEx(root, mypath, 0, OS.KEY_READ, phkResult)== 0) {
			int dwIndex = 0;//this is the zero-based index of the next child sub-key to be retrieved
			//initialize the output buffers
			TCHAR lpName = new TCHAR(0, 1024);//name of child key buffer
			// lpcName is passed in and out: it carries the buffer capacity in characters and comes
			// back as the length of the name read, which is why it is reset before each call.
			int[] lpcName = new int[]{lpName.length()};//buffer size
			FILETIME ft = new FILETIME();//last write time
			//read in the name value for each child sub-key until no more items
			while(OS.RegEnumKeyEx(phkResult[0], dwIndex, lpName, lpcName, null, null, null, ft)!=OS.ERROR_NO_MORE_ITEMS){
				String temp = lpName.toString(0, lpcName[0]);
				if(temp != null){
					Names.add(temp);
				}
				
				//reset buffer
				lpName = new TCHAR(0, 1024);//name of child key buffer
				lpcName = new int[]{lpName.length()};//buffer size
				dwIndex++;
			}
			OS.RegCloseKey(phkResult[0]);
		}
		String[] result = new String[Names.size()];
		Names.toArray(result);
		return result;
	}

}
