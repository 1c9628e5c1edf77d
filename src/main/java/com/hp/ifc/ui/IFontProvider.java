package com.hp.ifc.ui;

import com.hp.ifc.types.AppFont;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/** Shared SWT fonts. The start registers the implementation with AppUIManager. */
public interface IFontProvider {

    Font getFont(AppFont font);

    Font getFont(FontData fontData);
}
