/*
 * Models one message header as a name, a value and an ordered list of named parameters, and
 * converts between that model and raw header bytes. Parsing unfolds the text, splits name from
 * value at a colon byte and, for names starting with either of two table entries, splits the value
 * at semicolons into HeaderParam objects. Building runs the other way: constructors encode the
 * value according to the header name, and toString joins name, value and parameters and then folds
 * a long result. Many methods read the static MimeEntity.instanceCount and follow the paths
 * described here only while it is zero; string constants come from a table filled once by the
 * static initializer.
 */
package com.elrorio.inet.header;

import com.elrorio.inet.message.Address;
import com.elrorio.inet.message.AddressParser;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteString;
import com.elrorio.util.ByteTokenizer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Instance state is the name, the value, the parameter vector and the two folding flags. The
 * string table and separator are static, so serialization does not carry them; the static
 * initializer rebuilds them in each JVM.
 */
public class ParameterizedHeader
implements Header, Serializable {
    /**
     * Single delimiter byte 59 (ASCII ';') that parseHeader hands to ByteTokenizer to cut the
     * value from its parameters and the parameters from each other.
     */
    private static final byte[] separator;
    /**
     * Compared case-insensitively against table entries by encodeValue, parseHeader and getValue,
     * so changing it changes how the value is encoded, parsed and read back.
     */
    protected String name;
    /**
     * Holds the encoded form after the String constructors, the raw decoded text after parsing, or
     * whatever setValue received; getValue may decode it on read, while toString always uses it as
     * stored.
     */
    protected String value;
    /**
     * Set to null here but replaced with an empty Vector by the three-argument constructor, which
     * every other constructor reaches, so later methods use it without a null check. Names in it
     * stay unique ignoring case, because addParameter is the only way entries are added.
     */
    private Vector parameters = null;
    /**
     * When false, foldLines returns its input unchanged, so toString produces one unbroken line.
     */
    private boolean folding = true;
    /**
     * Set by foldLines once it folds, after which a further call on the same instance returns its
     * text as is; toString clears it before each fold.
     */
    private boolean folded = false;
    /**
     * Constants read by index throughout the class; filled once by the static initializer before
     * any instance exists.
     */
    private static final String[] strings;

    /**
     * Empty name and value, with table entry 10 as the charset; the byte constructor uses this and
     * then overwrites both fields by parsing.
     */
    public ParameterizedHeader() throws HeaderException {
        this("", "", strings[10]);
    }

    public ParameterizedHeader(String name, String value) throws HeaderException {
        this(name, value, strings[10]);
    }

    /**
     * Name and value are stored and the parameter vector created before encoding, so the vector
     * exists even on the encoding path. An UnsupportedEncodingException from encoding becomes a
     * HeaderException whose message is table entry 16 followed by the charset name; the cause is
     * not attached.
     */
    public ParameterizedHeader(String name, String value, String charset) throws HeaderException {
        this.name = name;
        this.value = value;
        this.parameters = new Vector();
        try {
            this.value = this.encodeValue(name, value, charset);
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw new HeaderException(strings[16] + charset);
        }
    }

    /**
     * Runs the default constructor first so the parameter vector exists, then parses; parseHeader
     * replaces name and value and adds any parameters it finds.
     */
    public ParameterizedHeader(byte[] bytes) throws HeaderException {
        this();
        this.parseBytes(bytes);
    }

    /**
     * Chooses the encoding from the header name, compared ignoring case with table entries. Names
     * equal to entry 7, 8 or 4 keep the value unchanged; names equal to entry 6, 9, 3 or 2 treat
     * it as an address list; any other name encodes the whole value as one segment. The choice is
     * made only while MimeEntity.instanceCount is zero; otherwise the name itself is returned.
     */
    private String encodeValue(String name, String value, String charset) throws UnsupportedEncodingException {
        int flag = MimeEntity.instanceCount;
        String result = name;
        if (flag == 0) {
            plain: {
                if (!result.equalsIgnoreCase(strings[7])) {
                    result = name;
                    if (flag != 0) {
                        return result;
                    }
                    if (!result.equalsIgnoreCase(strings[8])) {
                        boolean matches = name.equalsIgnoreCase(strings[4]);
                        if (flag == 0) {
                            if (matches) {
                                break plain;
                            }
                            matches = name.equalsIgnoreCase(strings[6]);
                        }
                        list: {
                            if (flag == 0) {
                                if (matches) {
                                    break list;
                                }
                                matches = name.equalsIgnoreCase(strings[9]);
                            }
                            if (flag == 0) {
                                if (matches) {
                                    break list;
                                }
                                matches = name.equalsIgnoreCase(strings[3]);
                            }
                            String encoded;
                            if (flag == 0) {
                                if (matches) {
                                    break list;
                                }
                                encoded = name;
                                if (flag != 0) {
                                    return encoded;
                                }
                                matches = encoded.equalsIgnoreCase(strings[2]);
                            }
                            if (!matches) {
                                // The offset passed to the encoder is the name length plus two; a
                                // 7-character name gives offset 9.
                                encoded = this.encodeSegment(value, charset, name.length() + 2);
                                return encoded;
                            }
                        }
                        // Address-list path: each Address produced by AddressParser is rewritten
                        // in turn, and the results are concatenated into one string. An empty list
                        // yields an empty string.
                        Enumeration enumeration = new AddressParser(value).elements();
                        StringBuffer stringBuffer = new StringBuffer();
                        int count = 0;
                        String text;
                        while (enumeration.hasMoreElements()) {
                            count++;
                            Address options = (Address) enumeration.nextElement();
                            String label = options.getLabel();
                            text = options.getValue();
                            if (flag != 0) {
                                return text;
                            }
                            String optionValue = text;
                            // count starts at 1 for the first address, so table entry 5 is written
                            // before every address except the first.
                            if (count != 1) {
                                stringBuffer.append(strings[5]);
                            }
                            String trimmed = label;
                            appended: {
                                withLabel: {
                                    noLabel: {
                                        if (flag == 0) {
                                            // A null label, or one that is blank after trimming,
                                            // means the address value is copied through as is,
                                            // neither encoded nor trimmed.
                                            if (trimmed == null) {
                                                break noLabel;
                                            }
                                            trimmed = label.trim();
                                        }
                                        if (trimmed.length() != 0) {
                                            break withLabel;
                                        }
                                    }
                                    stringBuffer.append(optionValue);
                                    if (flag == 0) {
                                        break appended;
                                    }
                                }
                                // Labelled address: only the label is encoded, with offset 0,
                                // while the value is trimmed and written after table entry 1
                                // without encoding.
                                StringBuffer entry = new StringBuffer();
                                String labelText = label.trim();
                                String valueText = optionValue.trim();
                                // When the label passes both checks against the literals, its
                                // first and last characters are removed, the middle is encoded,
                                // and the literals are written back around it; a label failing the
                                // first check is encoded whole. On the first path a one-character
                                // label makes substring(1, 0) throw
                                // StringIndexOutOfBoundsException, which this method does not
                                // catch.
                                boolean quoted = labelText.startsWith("");
                                encodedLabel: {
                                    if (flag == 0) {
                                        if (!quoted) {
                                            entry.append(this.encodeSegment(labelText, charset, 0));
                                            break encodedLabel;
                                        }
                                        quoted = labelText.endsWith("");
                                    }
                                    if (quoted) {
                                        entry.append("");
                                        entry.append(this.encodeSegment(labelText.substring(1, labelText.length() - 1), charset, 0));
                                        entry.append("");
                                        if (flag != 0) {
                                            entry.append(this.encodeSegment(labelText, charset, 0));
                                        }
                                    } else {
                                        entry.append(this.encodeSegment(labelText, charset, 0));
                                    }
                                }
                                entry.append(strings[1] + valueText + "");
                                stringBuffer.append(entry.toString());
                            }
                            if (flag != 0) {
                                break;
                            }
                        }
                        text = stringBuffer.toString();
                        return text;
                    }
                }
            }
            result = value;
        }
        return result;
    }

    /**
     * Null text is encoded as an empty string. The encoder is called only while
     * MimeEntity.instanceCount is zero; otherwise the text comes back unchanged, null included.
     */
    private String encodeSegment(String text, String charset, int offset) throws UnsupportedEncodingException {
        String result = text;
        if (MimeEntity.instanceCount == 0) {
            if (result == null) {
                text = "";
            }
            result = MimeEncoder.encode(text, charset, offset);
        }
        return result;
    }

    /**
     * Both steps are protected, so a subclass can override the byte wrapping or the parse itself.
     */
    protected void parseBytes(byte[] bytes) throws HeaderException {
        this.parseHeader(new ByteString(bytes));
    }

    /**
     * The text is unfolded first, so continuation pieces are joined by single spaces, and is then
     * turned back into bytes with the platform default charset through getBytes(). Only names
     * whose lowercased form starts with table entry 14 or 15 get parameter parsing; other headers
     * keep the whole remainder as their value.
     */
    protected void parseHeader(ByteString byteString) throws HeaderException {
        int flag = MimeEntity.instanceCount;
        ByteString unfolded = new ByteString(this.unfold(byteString.toString()).getBytes());
        try {
            // Byte 58 is ASCII ':'; everything after it forms the value, including any further
            // colons.
            int colon = unfolded.indexOf((byte) 58);
            ByteString nameBytes = unfolded.substring(0, colon);
            ByteString valueBytes = unfolded.substring(colon + 1);
            // Only one leading space is removed; any further whitespace stays part of the value.
            boolean matches = valueBytes.startsWith(" ", strings[19]);
            if (flag == 0) {
                if (matches) {
                    valueBytes = valueBytes.substring(1);
                }
                // The name is decoded with table entry 19 as charset and is not trimmed here, so
                // whitespace before the colon stays in it.
                this.name = nameBytes.toString(strings[19]);
                // This is a prefix test on the lowercased name, unlike the exact test in getValue.
                matches = this.name.toLowerCase().startsWith(strings[14]);
            }
            parameterized: {
                if (flag == 0) {
                    if (matches) {
                        break parameterized;
                    }
                    if (flag != 0) {
                        this.value = valueBytes.toString(strings[19]);
                        return;
                    }
                    matches = this.name.toLowerCase().startsWith(strings[15]);
                }
                if (!matches) {
                    this.value = valueBytes.toString(strings[19]);
                    return;
                }
            }
            // The first token becomes the value; each later token is parsed by HeaderParam and
            // merged through addParameter, so a repeated parameter name replaces the earlier one
            // in place. Parameters already on this object are kept, so parsing twice merges the
            // two sets.
            ByteTokenizer tokenizer = new ByteTokenizer(valueBytes, separator);
            this.value = tokenizer.nextToken().toString(strings[19]);
            while (tokenizer.hasMoreElements()) {
                ByteString token = tokenizer.nextToken();
                if (flag != 0) {
                    return;
                }
                // A token that is blank after trimming ends the loop, and any parameters after it
                // are not read.
                if (token.toString().trim().length() == 0) {
                    break;
                }
                HeaderParam headerParam = new HeaderParam();
                headerParam.parse(token);
                this.addParameter(headerParam);
                if (flag != 0) {
                    Assert.state = !Assert.state;
                    break;
                }
            }
            // With a zero count the method returns here, keeping the value taken from the first
            // token.
            if (flag == 0) {
                return;
            }
            this.value = valueBytes.toString(strings[19]);
            return;
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            // A failure to decode with the table-19 charset is reported with table entry 18 and no
            // cause.
            throw new HeaderException(strings[18]);
        }
        catch (Exception exception) {
            // Every other exception is wrapped with its text and cause, including one thrown by
            // ByteString, ByteTokenizer or HeaderParam.parse, so even a HeaderException from
            // HeaderParam arrives wrapped in a new one.
            throw new HeaderException(strings[17] + exception, exception);
        }
    }

    public String getName() {
        return this.name;
    }

    /**
     * Reads through getValue, so the text is decoded where needed before MimeEntity.stripChar is
     * given it together with the double-quote character.
     */
    public String getUnquotedValue() {
        return MimeEntity.stripChar(this.getValue(), '\"');
    }

    /**
     * Headers whose lowercased name equals table entry 14 or 15 get the stored value raw. Others
     * are decoded with MimeEncoder.decode only if the value contains table entry 13, and otherwise
     * returned as stored. The name must be non-null, and a null value throws once the entry-13
     * check runs.
     */
    public String getValue() {
        int flag = MimeEntity.instanceCount;
        String result = this.name.toLowerCase();
        if (flag == 0) {
            if (!result.equals(strings[14])) {
                result = this.name.toLowerCase();
                if (flag != 0) {
                    return result;
                }
                if (!result.equals(strings[15])) {
                    String current = this.value;
                    if (flag == 0) {
                        // Because this test is exact while parseHeader matches prefixes, a name
                        // that only starts with entry 14 or 15 has its parameters split off on
                        // parse yet still reaches this decode check.
                        if (current.indexOf(strings[13]) == -1) {
                            return this.value;
                        }
                        current = MimeEncoder.decode(this.value);
                    }
                    return current;
                }
            }
            result = this.value;
        }
        return result;
    }

    /**
     * Changing the name does not re-encode the stored value, but it changes how getValue reads it.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the value exactly as given, with none of the encoding the String constructors apply.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Scans every entry for a name equal to the new one ignoring case, then replaces that entry in
     * place or appends when none matches. For example, with parameters [charset, name], adding
     * NAME puts the new object at index 1 and the size stays 2. Both names must be non-null for
     * the lowercase comparison. The scan keeps the last match, which is also the only one since
     * names stay unique.
     */
    public void addParameter(HeaderParam headerParam) {
        int flag = MimeEntity.instanceCount;
        int index = -1;
        int i = 0;
        int found;
        while (true) {
            if (i < this.parameters.size()) {
                HeaderParam existing = (HeaderParam) this.parameters.elementAt(i);
                if (flag == 0) {
                    found = existing.name.toLowerCase().equals(headerParam.name.toLowerCase()) ? 1 : 0;
                    if (flag != 0) {
                        break;
                    }
                    if (found != 0) {
                        index = i;
                    }
                    i++;
                }
                if (flag == 0) {
                    continue;
                }
            }
            found = index;
            break;
        }
        // Nothing is replaced or appended unless MimeEntity.instanceCount is zero.
        if (flag == 0) {
            if (found != -1) {
                this.parameters.set(index, headerParam);
                if (flag == 0) {
                    return;
                }
            }
            this.parameters.add(headerParam);
        }
    }

    /**
     * HeaderParam's constructor may reject the pair with a HeaderException; otherwise the same
     * replace-or-append rule applies.
     */
    public void addParameter(String name, String value) throws HeaderException {
        this.addParameter(new HeaderParam(name, value));
    }

    /**
     * The index follows the order that getParameters yields; an index outside 0 to size minus 1
     * makes Vector throw ArrayIndexOutOfBoundsException.
     */
    public void removeParameter(int index) {
        this.parameters.removeElementAt(index);
    }

    /**
     * Linear search ignoring case that returns the first match, or null when there is none or the
     * vector is empty. A null name throws as soon as there is a parameter to compare.
     */
    public HeaderParam getParameter(String name) {
        int flag = MimeEntity.instanceCount;
        int i = 0;
        while (i < this.parameters.size()) {
            HeaderParam headerParam = (HeaderParam) this.parameters.elementAt(i);
            if (flag == 0) {
                if (headerParam.name.toLowerCase().equals(name.toLowerCase())) {
                    return headerParam;
                }
                i++;
            }
            if (flag != 0) {
                break;
            }
        }
        return null;
    }

    /**
     * The enumeration walks the live vector rather than a copy, so adding or removing parameters
     * while enumerating changes what it yields.
     */
    public Enumeration getParameters() {
        return this.parameters.elements();
    }

    /**
     * Writes name, table entry 11 and value, then table entry 12 before each parameter's own
     * toString, in stored order. The value is used as stored, not decoded as getValue would return
     * it.
     */
    @Override
    public String toString() {
        int flag = MimeEntity.instanceCount;
        StringBuffer stringBuffer = new StringBuffer(this.name);
        stringBuffer.append(strings[11]);
        stringBuffer.append(this.value);
        int i = 0;
        while (true) {
            if (i < this.parameters.size()) {
                stringBuffer.append(strings[12]);
                if (flag != 0) {
                    break;
                }
                stringBuffer.append(((HeaderParam) this.parameters.elementAt(i)).toString());
                i++;
                if (flag == 0) {
                    continue;
                }
            }
            break;
        }
        // each call builds the line anew, so it is folded anew
        this.folded = false;
        return this.foldLines(stringBuffer.toString());
    }

    // Splits a header longer than 75 characters into folded lines, preferring to break at spaces.
    protected String foldLines(String text) {
        // The limit is MimeEncoder.LINE. The head of the text, up to and including the first match
        // of the literal searched for, is copied unchanged as the start of the first line. Table
        // entry 0 is written between lines and table entry 20 before the final remainder; unfold
        // splits on the characters of that same entry 0.
        int flag = MimeEntity.instanceCount;
        int limit = this.folding ? 1 : 0;
        if (flag == 0) {
            if (limit == 0) {
                return text;
            }
            limit = MimeEncoder.LINE;
        }
        int maxLength = limit;
        String result = text;
        if (flag == 0) {
            // Text no longer than the limit, or text reaching here after this instance has already
            // folded, is returned unchanged.
            if (result.length() > maxLength && !this.folded) {
                StringBuffer stringBuffer = new StringBuffer();
                int lineCount = 0;
                int start = text.indexOf("");
                start++;
                String chunk = text.substring(0, start);
                String rest = text.substring(start);
                stringBuffer.append(chunk);
                while (true) {
                    // Finds the last space at or before index maxLength of the remainder; a result
                    // of 0 or -1 means there is no useful break point, and the text is cut at a
                    // fixed width instead.
                    int space = rest.lastIndexOf(" ", maxLength);
                    appended: {
                        continuation: {
                            first: {
                                int written;
                                split: {
                                    if (space <= 0) {
                                        try {
                                            do {
                                                written = lineCount;
                                                if (flag != 0) {
                                                    break split;
                                                }
                                                int cut;
                                                // The first cut is maxLength minus the head already
                                                // written, later cuts exactly maxLength; with a
                                                // limit of 10 and a one-character head, the first
                                                // cut takes 9 characters so that line totals 10.
                                                if (written == 0) {
                                                    cut = maxLength - chunk.length();
                                                    if (flag == 0) {
                                                        if (flag != 0) {
                                                            cut = maxLength;
                                                        }
                                                        chunk = rest.substring(0, cut);
                                                        rest = rest.substring(cut);
                                                    }
                                                } else {
                                                    cut = maxLength;
                                                    chunk = rest.substring(0, cut);
                                                    rest = rest.substring(cut);
                                                }
                                                chunkAppended: {
                                                    chunkContinuation: {
                                                        if (flag == 0) {
                                                            // lineCount only records whether the first line has
                                                            // been written; every later chunk is written with a
                                                            // leading space.
                                                            if (lineCount != 0) {
                                                                break chunkContinuation;
                                                            }
                                                            lineCount++;
                                                            stringBuffer.append(chunk);
                                                        }
                                                        if (flag == 0) {
                                                            break chunkAppended;
                                                        }
                                                    }
                                                    stringBuffer.append(" " + chunk);
                                                }
                                                // Once the remainder fits within the limit, the loop
                                                // stops and the remainder is written whole after
                                                // table entry 20.
                                                if (rest.length() <= maxLength) {
                                                    break;
                                                }
                                                stringBuffer.append(strings[0]);
                                            } while (flag == 0);
                                            stringBuffer.append(strings[20] + rest);
                                            break;
                                        }
                                        catch (IndexOutOfBoundsException indexOutOfBoundsException) {
                                            // A cut beyond the remaining text, or a negative cut
                                            // when the head alone exceeds the limit, ends folding:
                                            // the rest is written unbroken, followed by table
                                            // entry 0.
                                            stringBuffer.append(rest + strings[0]);
                                            if (flag == 0) {
                                                break;
                                            }
                                        }
                                    }
                                    // The chunk ends before the space and the remainder keeps that
                                    // space as its first character. With a limit of 10, "aaaa
                                    // bbbbbbbbbbbb" gives chunk "aaaa" and remainder "
                                    // bbbbbbbbbbbb"; the next search finds the space only at 0, so
                                    // the next line is the fixed cut " bbbbbbbbb" and "bbb"
                                    // follows entry 20.
                                    chunk = rest.substring(0, space);
                                    rest = rest.substring(space);
                                    if (flag != 0) {
                                        break first;
                                    }
                                    written = lineCount;
                                }
                                if (written != 0) {
                                    break continuation;
                                }
                                lineCount++;
                                stringBuffer.append(chunk);
                            }
                            if (flag == 0) {
                                break appended;
                            }
                        }
                        stringBuffer.append(" " + chunk);
                    }
                    // A remainder still over the limit gets table entry 0 and goes round the loop
                    // again.
                    if (rest.length() > maxLength) {
                        stringBuffer.append(strings[0]);
                        if (flag == 0) {
                            continue;
                        }
                    }
                    stringBuffer.append(strings[20] + rest);
                    break;
                }
                // Marks this instance as folded so foldLines leaves later text alone until
                // toString clears the flag.
                this.folded = true;
                return stringBuffer.toString();
            }
            result = text;
        }
        return result;
    }

    // Joins the trimmed pieces between separators into one line, separated by single spaces.
    protected String unfold(String text) {
        // StringTokenizer treats each character of table entry 0 as a delimiter on its own and
        // yields no empty tokens for runs of them. Each piece is trimmed, so whitespace at both
        // ends of the whole text is dropped too, while a piece that is blank after trimming still
        // adds a separating space. Empty input gives an empty string.
        int flag = MimeEntity.instanceCount;
        StringBuffer stringBuffer = new StringBuffer();
        StringTokenizer stringTokenizer = new StringTokenizer(text, strings[0]);
        int first = 1;
        String line;
        while (stringTokenizer.hasMoreElements()) {
            line = ((String) stringTokenizer.nextElement()).trim();
            if (flag != 0) {
                return line;
            }
            String current = line;
            appended: {
                continuation: {
                    if (flag == 0) {
                        if (first == 0) {
                            break continuation;
                        }
                        stringBuffer.append(current);
                    }
                    if (flag == 0) {
                        break appended;
                    }
                }
                stringBuffer.append(" " + current);
            }
            first = 0;
            if (flag != 0) {
                break;
            }
        }
        line = stringBuffer.toString();
        return line;
    }

    public boolean isFolding() {
        return this.folding;
    }

    /**
     * Turning this off makes toString return the joined header line unbroken.
     */
    public void setFolding(boolean folding) {
        this.folding = folding;
    }

    /**
     * True only for a non-null name that still has at least one character after trim(); a name of
     * only spaces gives false.
     */
    public boolean hasName() {
        int flag = MimeEntity.instanceCount;
        String current = this.name;
        if (flag == 0) {
            if (current == null) {
                return false;
            }
            current = this.name.trim();
        }
        int length = current.length();
        if (flag != 0) {
            return (length & 1) != 0;
        }
        if (length > 0) {
            return true;
        }
        return false;
    }

    static {
        // Fills the string table: for each of the 21 entries, every character of a literal is
        // XOR-ed with a key chosen by its position modulo 5 from 101, 64, 115, 92 and 72, and the
        // result is interned. Entries are then read only by index, so the slot each one is
        // assigned here decides where it is used in the class.
        String[] stringArray = new String[21];
        char[] cArray;
        int length;

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[0] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[1] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[2] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[3] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[4] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[5] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[6] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[7] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[8] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[9] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[10] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[11] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[12] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[13] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[14] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[15] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[16] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[17] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[18] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[19] = new String(cArray).intern();

        cArray = "".toCharArray();
        length = cArray.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 72;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        stringArray[20] = new String(cArray).intern();

        // The table is published only after all 21 entries are set, and separator is assigned in
        // the same class initialization, so both are ready before any constructor runs.
        strings = stringArray;
        separator = new byte[]{59};
    }
}
