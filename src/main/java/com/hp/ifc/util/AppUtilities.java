/*
 * Static helpers with no shared mutable state: string edits, conversion between Date and a
 * day-count serial, and Java serialization. The string edits are literal replace, mnemonic
 * stripping, capitalization and variable expansion. Serialization goes to bytes, Base64 text or
 * files, or makes a deep copy, and every path runs through the private write and read pair. Byte
 * and string forms wrap IOException as UncheckedIOException, while the file forms pass it on.
 */
package com.hp.ifc.util;

import com.hp.ifc.types.AppOID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** String, date and serialization helpers. */
public final class AppUtilities {

    /** Days from the date serial's origin (1899-12-30) to 1970-01-01. */
    private static final double EPOCH_SERIAL = 25569.0;
    private static final double MILLIS_PER_DAY = 86400000.0;

    /**
     * Group 1 captures %NAME% (no percent sign or whitespace inside), group 2 captures ${name},
     * and replaceOSandJavaVariables tells the two apart by which group matched.
     */
    private static final Pattern VARIABLE = Pattern.compile("%([^%\\s]+)%|\\$\\{([^}]+)\\}");

    private AppUtilities() {
    }

    public static boolean equals(Object a, Object b) {
        // deepEquals compares arrays by content, nested ones too, and counts two nulls as equal.
        return Objects.deepEquals(a, b);
    }

    /** Replaces every occurrence of from by to, ignoring case if asked. */
    public static String replace(String s, String from, String to, boolean ignoreCase) {
        if (s == null || from == null || from.isEmpty()) {
            return s;
        }
        // LITERAL makes from match as plain text, so regex characters in it need no escaping;
        // UNICODE_CASE extends case folding beyond ASCII.
        int flags = Pattern.LITERAL | (ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
        // quoteReplacement keeps $ and \ in the replacement from being read as group references.
        return Pattern.compile(from, flags).matcher(s).replaceAll(Matcher.quoteReplacement(to));
    }

    /** Drops the mnemonic marker: a single '&' goes, "&&" becomes '&'. */
    public static String toCaptionWithoutAmpersand(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                // "Save &As" becomes "Save As", "A && B" becomes "A & B", and a trailing lone '&'
                // is dropped.
                if (i + 1 < s.length() && s.charAt(i + 1) == '&') {
                    b.append('&');
                    // Skipping the second ampersand means "&&&x" gives "&x": the pair yields one
                    // '&', and the third marks the x and is dropped.
                    i++;
                }
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    /** Upper-cases the first letter of every word. */
    public static String capitalizeAllWords(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder b = new StringBuilder(s);
        boolean start = true;
        for (int i = 0; i < b.length(); i++) {
            char c = b.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                if (start) {
                    b.setCharAt(i, Character.toUpperCase(c));
                }
                start = false;
            } else {
                // Only whitespace starts a new word, so "hello-world foo" becomes "Hello-world
                // Foo". The start flag is initially true, so the first character is capitalized
                // too.
                start = Character.isWhitespace(c);
            }
        }
        return b.toString();
    }

    public static boolean containsLetterOrDigit(String s) {
        // Unlike the helpers above, s must not be null.
        for (int i = 0; i < s.length(); i++) {
            if (Character.isLetterOrDigit(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static int getByteSizeUTF8(String s) {
        // This counts encoded bytes, not chars: "é" gives 2.
        return s.getBytes(StandardCharsets.UTF_8).length;
    }

    /** Puts in %NAME% environment variables and ${name} Java system properties. */
    public static String replaceOSandJavaVariables(String s) {
        if (s == null) {
            return null;
        }
        Matcher m = VARIABLE.matcher(s);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            // An unset variable or property leaves the matched text as it was, so an unknown
            // %NAME% stays in the result.
            String value = m.group(1) != null ? System.getenv(m.group(1)) : System.getProperty(m.group(2));
            m.appendReplacement(b, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(b);
        return b.toString();
    }

    public static AppOID[] removeLastAttribute(AppOID[] attributes) {
        // attributes must hold at least one element; an empty array makes copyOf throw.
        return Arrays.copyOf(attributes, attributes.length - 1);
    }

    /** A date as a day serial (days since 1899-12-30, time as the fraction), in UTC. */
    public static double dateToDouble(Date date) {
        // getTime is counted from the epoch in UTC. Time 0 gives 25569.0, and 43200000 ms later
        // gives 25569.5.
        return date.getTime() / MILLIS_PER_DAY + EPOCH_SERIAL;
    }

    public static Date doubleToDate(Double serial) {
        // Rounding to the nearest millisecond absorbs the error of the fractional day; serial must
        // not be null, since it is unboxed.
        return new Date(Math.round((serial.doubleValue() - EPOCH_SERIAL) * MILLIS_PER_DAY));
    }

    public static byte[] toByteArray(Object o) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // write flushes its ObjectOutputStream, so the buffered bytes are in the array before
            // toByteArray copies it.
            write(o, bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Object toObject(byte[] bytes) {
        try {
            return read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String objectToSerializedString(Object o) {
        return Base64.getEncoder().encodeToString(toByteArray(o));
    }

    public static Object serializedStringToObject(String s) {
        // The basic Base64 decoder throws IllegalArgumentException on characters outside its
        // alphabet.
        return toObject(Base64.getDecoder().decode(s));
    }

    /** A deep copy through serialization. */
    public static Object clone(Object o) {
        // o and everything it reaches must be Serializable; otherwise NotSerializableException
        // surfaces as UncheckedIOException.
        return toObject(toByteArray(o));
    }

    public static void saveObject(Object o, String filename) throws IOException {
        // try-with-resources closes the file, since write only flushes and leaves the stream open.
        try (OutputStream out = new FileOutputStream(filename)) {
            write(o, out);
        }
    }

    public static Object loadObject(String filename) throws IOException {
        try (InputStream in = new FileInputStream(filename)) {
            return read(in);
        }
    }

    private static void write(Object o, OutputStream out) throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(o);
        oos.flush();
    }

    private static Object read(InputStream in) throws IOException {
        // Closing the ObjectInputStream also closes the stream it wraps, including the file stream
        // in loadObject.
        try (ObjectInputStream ois = new ObjectInputStream(in)) {
            return ois.readObject();
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is wrapped so callers handle a single IOException type.
            throw new IOException(e);
        }
    }
}
