package com.hp.ifc.ui;

import com.hp.ifc.types.AppFont;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/** Shared SWT fonts, one per font description, disposed with the display. */
public class AppFontProvider implements IFontProvider {

    private final Display display;
    /**
     * Fonts are keyed by FontData equality, so equal descriptions share one Font.
     */
    private final Map<FontData, Font> fonts = new HashMap<FontData, Font>();

    public AppFontProvider(Display display) {
        this.display = display;
        // The cached fonts are disposed with the display, so callers must never dispose a font
        // they get from here.
        display.disposeExec(new Runnable() {
            public void run() {
                for (Font f : fonts.values())
                    f.dispose();
            }
        });
    }

    /** Weight 700 and above is bold; underline and strike-out are not part of an SWT font. */
    public Font getFont(AppFont font) {
        // A weight of 700 or more gives SWT.BOLD and 400 gives NORMAL. With italic also set, the
        // style is BOLD | ITALIC.
        int style = (font.getWeight() >= 700 ? SWT.BOLD : SWT.NORMAL) | (font.isItalic() ? SWT.ITALIC : SWT.NORMAL);
        return getFont(new FontData(font.getName(), font.getSize(), style));
    }

    /**
     * It is synchronized so that two callers never create two fonts for one description.
     */
    public synchronized Font getFont(FontData fontData) {
        Font f = fonts.get(fontData);
        if (f == null) {
            f = new Font(display, fontData);
            fonts.put(fontData, f);
        }
        return f;
    }
}
