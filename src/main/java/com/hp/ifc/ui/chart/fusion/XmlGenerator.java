/*
 * Serializes objects to XML text by reflection. toXml short-circuits for IXmlizable values.
 * Otherwise it walks the public instance fields and, for each value, chooses between a registered
 * Formatter, String.valueOf for plain values, recursion for each array element, or recursion on
 * the value itself. Formatters live in one static map, and every access to it goes through
 * synchronized static methods that share the class lock.
 */
package com.hp.ifc.ui.chart.fusion;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes an object's public fields as XML: values of plain types (numbers, texts, booleans and
 * types with a registered Formatter) become attributes of the element, other objects nested
 * elements named after their field (one per element of an array), IXmlizable ones their own XML.
 * Null fields are left out; superclass fields come first.
 */
public final class XmlGenerator {

    /** Turns a field value into its attribute text. */
    public interface Formatter {
        String toString(Object value);
    }

    /**
     * Keys are exact classes. The lookup tries the declared field type first, then the value's
     * runtime class, and searches no superclasses or interfaces.
     */
    private static final Map<Class<?>, Formatter> FORMATTERS = new HashMap<Class<?>, Formatter>();

    private XmlGenerator() {
    }

    public static synchronized void registerFormatter(Class<?> type, Formatter formatter) {
        FORMATTERS.put(type, formatter);
    }

    /**
     * For example, a field declared as Object that holds an Integer, with a formatter registered
     * only for Integer: the field-type lookup misses and the Integer formatter is used. Value is
     * never null here, because toXml skips null fields first.
     */
    private static synchronized Formatter getFormatter(Class<?> fieldType, Object value) {
        Formatter f = FORMATTERS.get(fieldType);
        return f != null ? f : FORMATTERS.get(value.getClass());
    }

    public static String toXml(Object object, String tagName) {
        if (object instanceof IXmlizable) {
            return ((IXmlizable) object).toXml();
        }
        StringBuilder attributes = new StringBuilder();
        StringBuilder children = new StringBuilder();
        // Attributes and child elements are collected separately, because attributes must go
        // inside the start tag and children follow it.
        for (Field field : publicFields(object.getClass())) {
            Object value;
            try {
                value = field.get(object);
            } catch (IllegalAccessException e) {
                // Access failures are rethrown unchecked, with the original exception as the
                // cause.
                throw new IllegalStateException(e);
            }
            if (value == null) {
                continue;
            }
            // The formatter check comes before isPlain, so a registered Formatter overrides the
            // default text of a String, number, boolean or enum.
            Formatter formatter = getFormatter(field.getType(), value);
            if (formatter != null) {
                appendAttribute(attributes, field.getName(), formatter.toString(value));
            } else if (isPlain(value)) {
                appendAttribute(attributes, field.getName(), String.valueOf(value));
            } else if (value instanceof Object[]) {
                // Each non-null element becomes its own element named after the field. A field
                // items holding two objects yields two items elements in a row, and null elements
                // are skipped.
                for (Object element : (Object[]) value) {
                    if (element != null) {
                        children.append(toXml(element, field.getName()));
                    }
                }
            } else {
                children.append(toXml(value, field.getName()));
            }
        }
        StringBuilder xml = new StringBuilder("<").append(tagName).append(attributes);
        // Without children the element closes itself. An object whose only public field is x = 3,
        // written with the tag set, gives <set x="3"/>.
        if (children.length() == 0) {
            return xml.append("/>").toString();
        }
        return xml.append('>').append(children).append("</").append(tagName).append('>').toString();
    }

    private static boolean isPlain(Object value) {
        return value instanceof String || value instanceof Number || value instanceof Boolean
            || value instanceof Character || value instanceof Enum;
    }

    private static List<Field> publicFields(Class<?> c) {
        // The recursion reaches the topmost superclass first, so its fields head the list and each
        // subclass appends its own after them.
        List<Field> fields = c.getSuperclass() != null ? publicFields(c.getSuperclass()) : new ArrayList<Field>();
        for (Field f : c.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isPublic(m) && !Modifier.isStatic(m)) {
                fields.add(f);
            }
        }
        return fields;
    }

    /**
     * Escapes &, <, > and the double quote that delimits the value. For example, a<"b" is written
     * as a&lt;&quot;b&quot;. All other characters, apostrophes included, are copied unchanged.
     */
    private static void appendAttribute(StringBuilder xml, String name, String value) {
        xml.append(' ').append(name).append("=\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': xml.append("&amp;"); break;
            case '<': xml.append("&lt;"); break;
            case '>': xml.append("&gt;"); break;
            case '"': xml.append("&quot;"); break;
            default: xml.append(c);
            }
        }
        xml.append('"');
    }
}
