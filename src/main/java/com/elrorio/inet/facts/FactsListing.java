/*
 * Parses a header whose value is a list of facts: the first token becomes a general fact and its
 * value, and later tokens fill owner, group, permissions, modified date and a directory flag.
 * parseBytes hands off to parseHeader, which unfolds the text, lets the base class split out the
 * value, and sends each token to parseFact. parseFact passes named facts to assignField, and the
 * modified fact goes on to parseModified. Every getter returns its field's default until a header
 * is parsed.
 */
package com.elrorio.inet.facts;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.ParameterizedHeader;
import com.elrorio.util.ByteString;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Represents a facts listing response header.
 */
public class FactsListing extends ParameterizedHeader {
    /**
     * Date patterns that parseModified tries in this order; the first that parses wins.
     */
    private static final String[] dateFormats = {decodeString(prepareKey("")),
            decodeString(prepareKey(""))};
    private String fact;
    private String factValue;
    private String owner;
    private boolean directory;
    private String group;
    private Date modified;
    private String permissions;
    /**
     * Lookup strings by index: 0 is passed to the base constructor, 1 is the modified key, 2
     * owner, 3 permissions, 4 group, 5 the directory marker, 6 the time-zone ID.
     */
    private static final String[] encodedStrings = {decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")),
            decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey(""))};

    /**
     * Creates a facts listing response header.
     */
    public FactsListing() throws HeaderException {
        super("", "", encodedStrings[0]);
        setFolding(false);
    }

    /**
     * Returns the fact.
     */
    public String getFact() {
        return fact;
    }

    /**
     * Returns the fact value.
     */
    public String getFactValue() {
        return factValue;
    }

    /**
     * Returns the owner.
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Returns the permissions.
     */
    public String getPermissions() {
        return permissions;
    }

    /**
     * Returns the date modified.
     */
    public Date getModified() {
        return modified;
    }

    /**
     * Returns the group.
     */
    public String getGroup() {
        return group;
    }

    /**
     * Returns true for a directory.
     */
    public boolean getDirectory() {
        return directory;
    }

    /**
     * Parses the specified bytes to get the header name and value.
     */
    @Override
    protected void parseBytes(byte[] bytes) throws HeaderException {
        parseHeader(new ByteString(bytes));
    }

    /**
     * Parses the specified ByteString to extract the header name and parameters.
     */
    @Override
    protected void parseHeader(ByteString buf) throws HeaderException {
        boolean _boolean = HttpRequest.debug;
        // Folded lines are joined before the base parse so it sees one logical line; getBytes uses
        // the platform default charset.
        String unfolded = unfold(buf.toString());
        super.parseHeader(new ByteString(unfolded.getBytes()));
        StringTokenizer tokenizer = new StringTokenizer(getUnquotedValue(), "");
        // Only the first token is true, so only it fills fact and factValue; later tokens go to
        // the named fields.
        boolean ok = true;
        while (tokenizer.hasMoreTokens()) {
            String param = tokenizer.nextToken();
            parseFact(param, ok);
            // When the debug flag is set, only the first token is read.
            if (_boolean) break;
            ok = false;
        }
    }

    private void parseFact(String param, boolean b) {
        boolean _boolean = HttpRequest.debug;
        StringTokenizer l1Tokenizer = new StringTokenizer(param, "");
        int n = l1Tokenizer.countTokens();
        int i = 2;
        if (!_boolean) {
            // A token that splits into exactly two pieces is a key and value, both trimmed.
            if (n == i) {
                String tmparg = l1Tokenizer.nextToken().trim();
                String val = l1Tokenizer.nextToken().trim();
                if (!_boolean) {
                    if (!b) {
                        assignField(tmparg, val);
                    } else {
                        fact = tmparg;
                        factValue = val;
                    }
                }
                if (_boolean) {
                    assignField(tmparg, val);
                    return;
                }
                return;
            }
            n = l1Tokenizer.countTokens();
            i = 1;
        }
        // A single piece with no value is the fact with an empty value when it is first; otherwise
        // it sets directory only if it matches the marker, ignoring case.
        if (n == i) {
            String tmparg = l1Tokenizer.nextToken().trim();
            boolean b2 = b;
            if (!_boolean) {
                if (b2) {
                    fact = tmparg;
                    factValue = "";
                } else {
                    b2 = tmparg.equalsIgnoreCase(encodedStrings[5]);
                    if (b2) {
                        directory = true;
                    }
                }
            }
            return;
        }
        boolean b3 = b;
        // With three or more pieces, the key is the first piece and the value is everything after
        // the first delimiter, so the value may keep delimiters of its own.
        String tmparg = l1Tokenizer.nextToken();
        try {
            String val = param.substring(param.indexOf("") + 1);
            if (!_boolean) {
                if (b3) {
                    fact = tmparg;
                    factValue = val;
                    return;
                }
            }
            assignField(tmparg, val);
        } catch (IndexOutOfBoundsException ignored) {
        }
    }

    /**
     * Compares the key, ignoring case, against owner, group, permissions and then modified; the
     * first match wins and unknown keys are dropped.
     */
    private void assignField(String fact, String value) {
        boolean _boolean = HttpRequest.debug;
        boolean ok = fact.equalsIgnoreCase(encodedStrings[2]);
        if (!_boolean) {
            if (ok) {
                owner =value;
                return;
            }
        }
        ok = fact.equalsIgnoreCase(encodedStrings[4]);
        if (!_boolean) {
            if (ok) {
                group = value;
                return;
            }
        }
        ok = fact.equalsIgnoreCase(encodedStrings[3]);
        if (!_boolean) {
            if (ok) {
                permissions = value;
                return;
            }
        }
        ok = fact.equalsIgnoreCase(encodedStrings[1]);
        if (ok) {
            parseModified(value);
        }
    }


    /**
     * If no pattern parses, modified keeps its earlier value.
     */
    private void parseModified(String tmparg) {
        boolean _boolean = HttpRequest.debug;
        for (int i = 0; i < dateFormats.length; i++) {
            // A new formatter for each try keeps SimpleDateFormat's mutable state local to this
            // call.
            SimpleDateFormat format = new SimpleDateFormat(dateFormats[i]);
            format.setTimeZone(TimeZone.getTimeZone(encodedStrings[6]));

            try {
                // parse(String) reads from the start and can succeed without using the whole text.
                modified = format.parse(tmparg);
                return;
            } catch (ParseException ignored) {
            }
            if (_boolean) break;
        }
    }

    /**
     * Only a one-char array is XORed with 0x72; longer arrays are returned as they are.
     */
    private static char[] prepareKey(String src){
        char[] chars = src.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x72;
        return chars;
    }

    private static String decodeString(char[] c){
        char[] result = c;int i = 0;
        // XORs each char in place with a key that repeats every five positions, so index 0 uses 30
        // and index 6 uses 41.
        for (int l = result.length;i<l;result[i] = (char)(c[i] ^ (i % 5 == 0 ? 30 : (i % 5 == 1 ? 41 : (i % 5 == 2 ? 103 : (i % 5 == 3 ? 73 : 114))))),i++);
        // Interning lets equal results share one instance.
        return new String(result).intern();
    }
}
