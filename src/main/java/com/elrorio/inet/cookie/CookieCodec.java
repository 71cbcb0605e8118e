/*
 * Converts SetCookie objects to a single text line and back. formatCookie writes each set
 * attribute as a key=value token in a fixed order, then any extra attributes, then a space and the
 * cookie name. parseCookie reverses this: it splits at the first space and sends each token,
 * matched by key without regard to case, to the matching setter. Dates, the name/value pair and
 * the flag set each have a private format helper and a parse helper, so a layout change on one
 * side needs the same change on the other. The codec keeps no per-call state; each date call
 * builds its own SimpleDateFormat.
 */
package com.elrorio.inet.cookie;

import com.elrorio.util.Assert;
import com.elrorio.util.Strings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public final class CookieCodec {

    /**
     * Attribute keys shared by formatCookie and parseCookie; a key written by one must be
     * recognised by the other, and any key that matches none of these is kept as a generic
     * attribute.
     */
    private static final String maxAgeKey = decode("");
    private static final String expiresKey = decode("");
    private static final String lastAccessedKey = decode("");
    private static final String pairKey = decode("");
    private static final String commentKey = decode("");
    private static final String flagsKey = decode("");
    private static final String domainKey = decode("");
    private static final String pathKey = decode("");
    private static final String portKey = decode("");
    /**
     * One letter per CookieFlags flag; formatFlags and parseFlags must use the same letter for
     * each flag, and parseFlags compares against lowercased input, so these letters must stay
     * lowercase.
     */
    private static final char flagLetterA = 'a';
    private static final char flagLetterC = 'c';
    private static final char flagLetterD = 'd';
    private static final char flagLetterE = 'e';
    private static final char flagLetterF = 'f';
    private static final char flagLetterL = 'l';
    private static final char flagLetterM = 'm';
    private static final char flagLetterP = 'p';
    private static final char flagLetterR = 'r';
    private static final char flagLetterW = 'w';
    private static final char spaceChar = ' ';
    private static final char equalsChar = '=';
    private static final String empty = "";
    /**
     * formatDate chooses between these two patterns, while parseDate tries millisPattern first and
     * falls back to wholeSecondsPattern.
     */
    private static final String wholeSecondsPattern = decode("");
    private static final String millisPattern = decode("");
    /**
     * messages[0] is reported for a token or pair with no '=' and for a date neither pattern can
     * parse; messages[1] is reported when the line has no space after a non-empty attribute part.
     */
    private static final String[] messages = new String[]{
            decode(""),
            decode("")
    };

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded) {
        // toCharArray yields a fresh array, so masking it in place leaves the argument string
        // unchanged.
        char[] chars = encoded.toCharArray();
        for (int i = 0, l = chars.length; i < l; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 3;
                    break;
                case 1:
                    mask = 120;
                    break;
                case 2:
                    mask = 40;
                    break;
                case 3:
                    mask = 20;
                    break;
                default:
                    mask = 25;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Attributes that are null are skipped, so only values that were set appear in the line, and
     * the name always comes last after a single space.
     */
    public String formatCookie(SetCookie cookie) {
        Assert.notNull(cookie);

        StringBuffer out = new StringBuffer();

        if (cookie.getMaxAge() != null) {
            appendAttribute(maxAgeKey, cookie.getMaxAge().toString(), out);
        }

        if (cookie.getExpires() != null) {
            appendAttribute(expiresKey, formatDate(cookie.getExpires()), out);
        }

        if (cookie.getLastAccessed() != null) {
            appendAttribute(lastAccessedKey, formatDate(cookie.getLastAccessed()), out);
        }

        if (cookie.getPair() != null) {
            CookiePair pair = cookie.getPair();
            String s = pair.getName();
            // A pair with a zero-length name is written as its value alone; a pair named n with
            // value v is written as n=v.
            appendAttribute(pairKey, (s.length() > 0 ? pair.getName() + equalsChar : empty) + pair.getValue(), out);
        }

        if (cookie.getComment() != null) { appendAttribute(commentKey, cookie.getComment(), out); }

        if (cookie.getFlags() != null) {
            CookieFlags flags = cookie.getFlags();
            appendAttribute(flagsKey, formatFlags(flags), out);
        }

        if (cookie.getDomain() != null) { appendAttribute(domainKey, cookie.getDomain(), out); }
        if (cookie.getPath() != null) { appendAttribute(pathKey, cookie.getPath(), out); }
        if (cookie.getPort() != null) { appendAttribute(portKey, cookie.getPort(), out); }

        // Extra attributes follow the known ones in the map's own key order; entries whose value
        // is null are left out.
        appendAll(cookie.getAttributes(), out);

        out.append(spaceChar);
        out.append(cookie.getName());

        return out.toString();
    }

    private void appendAttribute(String name, String value, StringBuffer out) {
        out.append(name).append(equalsChar).append(value).append(empty);
    }

    /**
     * Keys and values are cast to String, so a map holding other types fails here with
     * ClassCastException.
     */
    private void appendAll(Map attributes, StringBuffer out) {
        for (Iterator i = attributes.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            String value = (String) attributes.get(key);

            if (value != null) { appendAttribute(key, value, out); }
        }
    }

    /**
     * The name is everything after the first space, spaces included, and the text before that
     * space is split into attribute tokens.
     */
    public SetCookie parseCookie(String line) {
        Assert.notNull(line);

        int sep = line.indexOf(spaceChar);
        // Requiring sep > 0 rejects both a line with no space (-1) and a line that starts with a
        // space (0).
        Assert.greaterThan(sep, 0L, messages[1]);

        String attStr = line.substring(0, sep);
        String name = line.substring(sep + 1);

        SetCookie cookie = new SetCookie(name);
        String[] atts = Strings.split(attStr, empty, false);
        for (int i = 0; i < atts.length; i++) {
            String att = atts[i];
            // Splitting at the first '=' lets values contain '=', so k=a=b gives key k and value
            // a=b.
            int equals = att.indexOf(equalsChar);
            Assert.atLeast(equals, 0L, messages[0]);

            String s = att.substring(0, equals);
            String r = att.substring(equals + 1);

            if (maxAgeKey.equalsIgnoreCase(s)) {
                // new Long throws NumberFormatException when the value is not a whole number.
                cookie.setMaxAge(new Long(r));
            } else if (expiresKey.equalsIgnoreCase(s)) {
                cookie.setExpires(parseDate(r));
            } else if (lastAccessedKey.equalsIgnoreCase(s)) {
                cookie.setLastAccessed(parseDate(r));
            } else if (pairKey.equalsIgnoreCase(s)) {
                cookie.setPair(parsePair(r));
            } else if (commentKey.equalsIgnoreCase(s)) {
                cookie.setComment(r);
            } else if (flagsKey.equalsIgnoreCase(s)) {
                // The flag letters are lowercased first, so uppercase letters in the input still
                // match the lowercase flag constants.
                cookie.setFlags(parseFlags(r.toLowerCase()));
            } else if (domainKey.equalsIgnoreCase(s)) {
                cookie.setDomain(r);
            } else if (pathKey.equalsIgnoreCase(s)) {
                cookie.setPath(r);
            } else if (portKey.equalsIgnoreCase(s)) {
                cookie.setPort(r);
            } else {
                // Unknown keys are kept as they are, so formatCookie writes them back out through
                // appendAll.
                cookie.setAttribute(s, r);
            }
        }

        return cookie;
    }

    private String formatDate(Date date) {
        // A time of 2000 ms leaves remainder 0 and uses wholeSecondsPattern, while 2500 ms leaves
        // 500 and uses millisPattern; SimpleDateFormat applies the JVM's default time zone and
        // locale.
        String p = date.getTime() % 1000L == 0L
                ? wholeSecondsPattern
                : millisPattern;
        DateFormat f = new SimpleDateFormat(p);
        return f.format(date);
    }

    /**
     * Tries millisPattern first and then wholeSecondsPattern; if both fail it throws
     * IllegalArgumentException with messages[0] rather than ParseException.
     */
    private Date parseDate(String value) {
        try {
            DateFormat f = new SimpleDateFormat(millisPattern);
            return f.parse(value);
        } catch (ParseException e) {
            try {
                DateFormat f = new SimpleDateFormat(wholeSecondsPattern);
                return f.parse(value);
            } catch (ParseException e1) {
                throw new IllegalArgumentException(messages[0]);
            }
        }
    }

    private CookiePair parsePair(String value) {
        // The whole value is compared without regard to case against each predefined pair's value,
        // and a match returns that shared instance instead of a new pair.
        if (CookiePair.PREDEFINED_FIRST.getValue().equalsIgnoreCase(value)) {
            return CookiePair.PREDEFINED_FIRST;
        } else if (CookiePair.PREDEFINED_SECOND.getValue().equalsIgnoreCase(value)) {
            return CookiePair.PREDEFINED_SECOND;
        } else if (CookiePair.PREDEFINED_THIRD.getValue().equalsIgnoreCase(value)) {
            return CookiePair.PREDEFINED_THIRD;
        } else if (CookiePair.PREDEFINED_FOURTH.getValue().equalsIgnoreCase(value)) {
            return CookiePair.PREDEFINED_FOURTH;
        }

        // A value that is not a predefined pair must contain '='; it is split at the first one,
        // like an attribute token.
        int equals = value.indexOf(equalsChar);
        Assert.atLeast(equals, 0L, messages[0]);

        String name = value.substring(0, equals);
        String val = value.substring(equals + 1);

        return new CookiePair(name, val);
    }

    /**
     * Letters come out in this fixed order whatever order the flags were set in, so flags A and W
     * give aw, and no set flag gives a zero-length string.
     */
    private String formatFlags(CookieFlags flags) {
        StringBuffer out = new StringBuffer();

        if (flags.isFlagA()) { out.append(flagLetterA); }
        if (flags.isFlagC()) { out.append(flagLetterC); }
        if (flags.isFlagD()) { out.append(flagLetterD); }
        if (flags.isFlagE()) { out.append(flagLetterE); }
        if (flags.isFlagF()) { out.append(flagLetterF); }
        if (flags.isFlagL()) { out.append(flagLetterL); }
        if (flags.isFlagM()) { out.append(flagLetterM); }
        if (flags.isFlagP()) { out.append(flagLetterP); }
        if (flags.isFlagR()) { out.append(flagLetterR); }
        if (flags.isFlagW()) { out.append(flagLetterW); }

        return out.toString();
    }

    private CookieFlags parseFlags(String flags) {
        CookieFlags out = new CookieFlags();

        // Order and repetition do not matter and unknown characters are ignored, so wa, aw and aaw
        // all set the same two flags.
        for (int i = 0, n = flags.length(); i < n; i++) {
            char flag = flags.charAt(i);

            if (flagLetterA == flag) { out.setFlagA(true); }
            if (flagLetterC == flag) { out.setFlagC(true); }
            if (flagLetterD == flag) { out.setFlagD(true); }
            if (flagLetterE == flag) { out.setFlagE(true); }
            if (flagLetterF == flag) { out.setFlagF(true); }
            if (flagLetterL == flag) { out.setFlagL(true); }
            if (flagLetterM == flag) { out.setFlagM(true); }
            if (flagLetterP == flag) { out.setFlagP(true); }
            if (flagLetterR == flag) { out.setFlagR(true); }
            if (flagLetterW == flag) { out.setFlagW(true); }
        }

        return out;
    }
}
