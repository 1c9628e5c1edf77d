/*
 * Streams an XML declaration, then elements, attributes and text, to a UTF-8 writer over the given
 * stream. The tagOpen flag marks a start tag still waiting for its '>'. Attributes are written
 * into it, and the first text or child element closes it. An element ended while its tag is still
 * open is written as an empty element. The inAttribute flag makes write add to an attribute value
 * instead of closing the tag. The static toString helpers turn colours and fonts into CSS text.
 */
package com.hp.ifc.io;

import com.hp.ifc.types.AppColor;
import com.hp.ifc.types.AppFont;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Streams an XML document in UTF-8. A start tag stays open for attributes until content or
 * the end of the element; startAttribute/endAttribute bracket an attribute whose value is
 * written piecewise by write.
 */
public class AppXmlWriter {

    /**
     * Closing this writer also closes the stream it wraps.
     */
    private final Writer out;
    private boolean tagOpen;
    private boolean inAttribute;

    public AppXmlWriter(OutputStream os) throws IOException {
        out = new OutputStreamWriter(os, StandardCharsets.UTF_8);
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    }

    public void startElement(String name) throws IOException {
        // Closing the parent's open start tag first makes the new element its content.
        closeTag();
        out.write('<');
        out.write(name);
        tagOpen = true;
    }

    public void endElement(String name) throws IOException {
        // startElement("a") then endElement("a") gives <a/>; with write("x") between them it gives
        // <a>x</a>.
        if (tagOpen) {
            out.write("/>");
            tagOpen = false;
        } else {
            out.write("</");
            // The name is written as given, so it must match the element being ended.
            out.write(name);
            out.write('>');
        }
    }

    public void attribute(String name, Object value) throws IOException {
        out.write(' ');
        out.write(name);
        out.write("=\"");
        // A null value is written as an empty attribute value.
        out.write(escape(value == null ? "" : value.toString()));
        out.write('"');
    }

    public void startAttribute(String name) throws IOException {
        out.write(' ');
        out.write(name);
        out.write("=\"");
        inAttribute = true;
    }

    public void endAttribute() throws IOException {
        out.write('"');
        inAttribute = false;
    }

    /** Text content of the current element, or of the open attribute; escaped. */
    public void write(String text) throws IOException {
        // Outside an attribute, text is element content and first closes the open start tag.
        if (!inAttribute) {
            closeTag();
        }
        out.write(escape(text));
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        out.close();
    }

    /** A colour as a CSS value: #rrggbb. */
    public static String toString(AppColor color) {
        // The mask keeps the low 24 bits and drops alpha; %06x zero-pads, so 0xff0000ff gives
        // "#0000ff".
        return String.format("#%06x", color.getRGB() & 0xffffff);
    }

    /** A font as CSS declarations. */
    public static String toString(AppFont font) {
        StringBuilder b = new StringBuilder();
        b.append("font-family:").append(font.getName())
                .append("; font-size:").append(font.getSize()).append("pt");
        // A weight of 700 or more counts as bold.
        if (font.getWeight() >= 700) {
            b.append("; font-weight:bold");
        }
        if (font.isItalic()) {
            b.append("; font-style:italic");
        }
        if (font.isUnderline() || font.isStrikeout()) {
            // When the font is both underlined and struck out, only underline is written.
            b.append("; text-decoration:").append(font.isUnderline() ? "underline" : "line-through");
        }
        return b.toString();
    }

    private void closeTag() throws IOException {
        if (tagOpen) {
            out.write('>');
            tagOpen = false;
        }
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only these four characters are replaced; "a<b & c" becomes "a&lt;b &amp; c", and any
            // other character passes through for the UTF-8 writer to encode.
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
