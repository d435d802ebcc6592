/*
 * Converts between strings and bytes in several encodings and applies transliteration tables read
 * from a resource. decodeText picks UTF-16 pairs, modified UTF-8, Windows-1251 or the platform
 * charset. The choice comes from a mode byte and settings 0x85 and 0x99, or from the bytes
 * themselves when 0x99 is on; encodeText and encodeDefault go the other way. At class load the
 * resource is decoded through that same path and split into named sections, each becoming one
 * TextCodec in the shared tables array. transliterate and detransliterate pick a section by name
 * and replace text greedily, using case folding for Latin-1 and Cyrillic letters.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

public final class TextCodec
{
    /**
     * Starts true and is cleared the first time getBytes rejects the Windows-1251 charset name, so
     * later calls go straight to the manual table.
     */
    private static boolean useCp1251 = true;

    /**
     * Name from the section's bracketed header; applyTranslitTable selects a table by exact
     * equality with it.
     */
    private final String sectionName;
    /**
     * keys[i] pairs with values[i]; both hold one section's entries in file order.
     */
    private final String[] keys;
    private final String[] values;
    private int maxKeyLength;
    /**
     * Every parsed section in file order; left empty when reading or parsing the resource throws,
     * and then both transliteration calls return their input unchanged.
     */
    private static TextCodec[] tables;

    static
    {
        Vector sections = new Vector();
        try
        {
            // The newline appended after trim ends the last value line, which parseSections needs
            // before it stores that value; removeNulAndCr drops NUL and CR chars only when the
            // text holds a CR.
            String raw = removeNulAndCr(readTextResource("/r.txt").trim() + '\n');
            parseSections(raw, sections);
        }
        catch (Exception e)
        {
        }
        // Runs even after an exception, so tables is never null.
        tables = new TextCodec[sections.size()];
        sections.copyInto(tables);
    }

    public static String readTextResource(String resourcePath)
    {
        // Any failure in opening, reading or decoding yields the empty string rather than an
        // exception.
        String content = "";
        try
        {
            InputStream stream = ResourceLoader.open(resourcePath);
            // The buffer is sized from available() and filled by one read call; the bytes then go
            // through decodeBytes, so UTF-8 is used only when it validates.
            byte[] data = new byte[stream.available()];
            stream.read(data);
            content = decodeBytes(data);
            stream.close();
        }
        catch (Exception e)
        {
        }
        return content;
    }

    public static String formatSize(long bytes, boolean shortSuffix)
    {
        // Below 1024 the exact byte count is shown with the localized string for key A.
        if (bytes < 0x400L)
        {
            return new StringBuffer().append(bytes).append(Localization.getString("A")).toString();
        }
        // Adding 512 before dividing rounds to the nearest kilobyte: 1535 gives 2047/1024 = 1,
        // 1536 gives 2048/1024 = 2.
        long kb = (bytes + 0x200L) / 0x400L;
        return new StringBuffer().append(kb).append(Localization.getString("B")).toString();
    }

    public static String toHex(byte[] data)
    {
        StringBuffer sb = new StringBuffer(data.length);
        for (int i = 0; i < data.length; i++)
        {
            // The mask turns negative bytes positive and a lone digit gets a leading zero, so each
            // byte gives exactly two lowercase hex digits, e.g. 0x0A becomes "0a" and 0xFF becomes
            // "ff".
            String digit = Integer.toHexString(data[i] & 0xFF);
            if (digit.length() < 2)
            {
                sb.append('0');
            }
            sb.append(digit);
        }
        return sb.toString();
    }

    /**
     * True when any byte in the range is 0xC0 or above, that is with its top two bits set, and
     * always false while setting 0x85 is off; decodeText uses it to choose Windows-1251.
     */
    private static boolean hasUtf8Lead(byte[] buf, int offset, int length)
    {
        if (!Settings.getBoolean(0x85))
        {
            return false;
        }
        for (int i = offset; i < offset + length; i++)
        {
            if ((buf[i] & 0xC0) == 0xC0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: C3 A9 passes, since lead C3 wants one follower and A9 is 10xxxxxx; a lone E9 fails
     * because it wants two followers and none remain. An empty range counts as invalid.
     */
    private static boolean isValidUtf8(byte[] data, int offset, int length)
    {
        if (length == 0)
        {
            return false;
        }
        boolean valid = true;
        int cursor = offset;
        int remaining = length;
        while (remaining > 0)
        {
            byte b = data[cursor++];
            remaining--;
            int followers = 0;
            // The lead byte's high bits give the number of continuation bytes, up to 5, and each
            // of them must match 10xxxxxx. A lone continuation byte, or a byte of 0x80 or above
            // that is no lead, makes the data invalid; so does a lead with more than 2, which
            // readUTF cannot read.
            if ((b & 0xE0) == 0xC0)
            {
                followers = 1;
            }
            else if ((b & 0xF0) == 0xE0)
            {
                followers = 2;
            }
            else if ((b & 0xF8) == 0xF0)
            {
                followers = 3;
            }
            else if ((b & 0xFC) == 0xF8)
            {
                followers = 4;
            }
            else if ((b & 0xFE) == 0xFC)
            {
                followers = 5;
            }
            if (followers > 2)
            {
                valid = false;
                break;
            }
            if (followers != 0)
            {
                for (int i = 0; i < followers; i++)
                {
                    if (remaining == 0)
                    {
                        valid = false;
                        break;
                    }
                    b = data[cursor++];
                    if ((b & 0xC0) != 0x80)
                    {
                        valid = false;
                        break;
                    }
                    remaining--;
                }
            }
            else if ((b & 0x80) == 0x80)
            {
                valid = false;
                break;
            }
            // The break inside the follower loop only leaves that loop, so this check stops the
            // outer scan too.
            if (!valid)
            {
                break;
            }
        }
        return valid;
    }

    private static byte[] encodeCp1251(String text)
    {
        if (useCp1251)
        {
            try
            {
                return text.getBytes("Windows-1251");
            }
            catch (Exception e)
            {
                useCp1251 = false;
            }
        }
        // manual fallback for platforms without the Windows-1251 charset
        byte[] result = new byte[text.length()];
        for (int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            switch (ch)
            {
                // Letters outside the basic Cyrillic block get individual Windows-1251 codes, e.g.
                // U+0401 becomes 0xA8; decodeCp1251 reverses each pair.
                case 1025:
                    result[i] = (byte)168;
                    break;
                case 1028:
                    result[i] = (byte)170;
                    break;
                case 1030:
                    result[i] = (byte)178;
                    break;
                case 1031:
                    result[i] = (byte)175;
                    break;
                case 1168:
                    result[i] = (byte)165;
                    break;
                case 1105:
                    result[i] = (byte)184;
                    break;
                case 1108:
                    result[i] = (byte)186;
                    break;
                case 1110:
                    result[i] = (byte)179;
                    break;
                case 1111:
                    result[i] = (byte)191;
                    break;
                case 1169:
                    result[i] = (byte)180;
                    break;
                default:
                    // The block U+0410..U+044F maps linearly onto 0xC0..0xFF, e.g. U+0410 gives
                    // 0xC0 and U+044F gives 0xFF.
                    if (ch >= 0x410 && ch <= 0x44F)
                    {
                        result[i] = (byte)((ch - 0x410) + 0xC0);
                    }
                    else
                    {
                        // Any other char below 0x100 keeps its low byte; all others become '?', so
                        // the manual result always has one byte per char.
                        result[i] = ch < 0x100 ? (byte)ch : (byte)'?';
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Reverses the manual encodeCp1251 table; each byte gives exactly one char, so the result has
     * length chars.
     */
    private static String decodeCp1251(byte[] data, int offset, int length)
    {
        StringBuffer sb = new StringBuffer(length);
        for (int i = 0; i < length; i++)
        {
            int value = data[i + offset] & 0xFF;
            try
            {
                switch (value)
                {
                    case 168:
                        sb.append('\u0401');
                        break;
                    case 170:
                        sb.append('\u0404');
                        break;
                    case 175:
                        sb.append('\u0407');
                        break;
                    case 178:
                        sb.append('\u0406');
                        break;
                    case 179:
                        sb.append('\u0456');
                        break;
                    case 180:
                        sb.append('\u0491');
                        break;
                    case 184:
                        sb.append('\u0451');
                        break;
                    case 186:
                        sb.append('\u0454');
                        break;
                    case 191:
                        sb.append('\u0457');
                        break;
                    case 165:
                        sb.append('\u0490');
                        break;
                    default:
                        // 0xC0..0xFF map back to U+0410..U+044F, e.g. 0xC0 gives U+0410; any other
                        // byte outside the table becomes the char with the same numeric value.
                        if (value >= 0xC0 && value <= 0xFF)
                        {
                            sb.append((char)((value + '\u0410') - 0xC0));
                        }
                        else
                        {
                            sb.append((char)value);
                        }
                        break;
                }
            }
            catch (Exception e)
            {
                sb.append('?');
            }
        }
        return sb.toString();
    }

    /**
     * Hands the range to DataInputStream.readUTF; malformed input, which readUTF rejects with an
     * exception, gives the empty string.
     */
    public static String decodeModifiedUtf8(byte[] data, int offset, int length)
    {
        try
        {
            // prefix the length so DataInputStream.readUTF can parse the payload
            byte[] payload = new byte[length + 2];
            ByteUtils.putShort(payload, 0, length, true);
            System.arraycopy(data, offset, payload, 2, length);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(payload);
            DataInputStream dataStream = new DataInputStream(byteStream);
            return dataStream.readUTF();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static byte[] encodeUtf16(String text)
    {
        // Each char becomes two bytes, written big-endian through ByteUtils.putShort at even offsets.
        byte[] data = new byte[text.length() << 1];
        int length = text.length();
        for (int i = 0; i < length; i++)
        {
            ByteUtils.putShort(data, i << 1, text.charAt(i), true);
        }
        return data;
    }

    /**
     * Returns the same instance when the text has no CR, so NUL chars are removed only on the
     * copying path.
     */
    public static String removeNulAndCr(String text)
    {
        if (text.indexOf('\r') < 0)
        {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        int length = text.length();
        for (int i = 0; i < length; i++)
        {
            char ch = text.charAt(i);
            if (ch != 0 && ch != '\r')
            {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * CRs already present are dropped before each LF is expanded, so endings are never doubled:
     * "a\r\nb" and "a\nb" both become "a\r\nb".
     */
    public static String toCrLf(String text)
    {
        StringBuffer sb = new StringBuffer();
        int length = text.length();
        for (int i = 0; i < length; i++)
        {
            char ch = text.charAt(i);
            if (ch != '\r')
            {
                if (ch == '\n')
                {
                    sb.append("\r\n");
                }
                else
                {
                    sb.append(ch);
                }
            }
        }
        return sb.toString();
    }

    /**
     * With useUtf8 the text becomes modified UTF-8 without its length prefix; writeUTF throws when
     * the encoding exceeds 65535 bytes, and such text falls through to the branches below.
     */
    public static byte[] encodeText(String text, boolean useUtf8)
    {
        if (useUtf8)
        {
            try
            {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(byteStream);
                dataStream.writeUTF(text);
                // strip the two-byte length prefix written by writeUTF
                byte[] raw = byteStream.toByteArray();
                byte[] payload = new byte[raw.length - 2];
                System.arraycopy(raw, 2, payload, 0, raw.length - 2);
                return payload;
            }
            catch (Exception e)
            {
            }
        }
        // Setting 0x85 selects Windows-1251; otherwise the platform's default charset is used.
        if (Settings.getBoolean(0x85))
        {
            return encodeCp1251(text);
        }
        return text.getBytes();
    }

    /**
     * Tries decoders in a fixed order: UTF-16, UTF-8, Windows-1251, then the platform charset.
     * With setting 0x99 on, the bytes decide UTF-16 and UTF-8 and mode is ignored. With it off,
     * mode 2 means UTF-16, mode 1 means UTF-8 without checking, and mode 4 means UTF-8 only if
     * isValidUtf8 accepts it. Other values go straight to the last two.
     */
    public static String decodeText(byte[] data, int offset, int length, byte mode)
    {
        // A range running past the array gives the empty string.
        if (data.length < offset + length)
        {
            return "";
        }
        // Trailing zero bytes are trimmed first, e.g. 48 69 00 00 is decoded as 48 69; an all-zero
        // range becomes empty.
        while (length > 0 && data[offset + length - 1] == 0)
        {
            length--;
        }
        if (length == 0)
        {
            return "";
        }
        boolean utf16Heuristics = Settings.getBoolean(0x99);
        boolean useUtf16;
        if (utf16Heuristics)
        {
            useUtf16 = false;
            // Only even lengths qualify. Among even-position bytes, the first in 1..8, or a zero
            // followed by a nonzero byte, decides UTF-16 at once. Otherwise any such byte above 32
            // or at 0x80 and over rules it out, and it stays true only if none does: 00 41 00 42
            // gives UTF-16, 41 42 43 44 does not.
            if ((length & 1) == 0)
            {
                // big-endian UTF-16 is assumed when the high bytes stay within the control/space range
                useUtf16 = true;
                int end = offset + length;
                for (int i = offset; i < end; i += 2)
                {
                    byte b = data[i];
                    if (b > 0 && b < 9)
                    {
                        useUtf16 = true;
                        break;
                    }
                    if (b == 0 && data[i + 1] != 0)
                    {
                        useUtf16 = true;
                        break;
                    }
                    // Clears the flag without breaking, so a later even-position byte can still
                    // set it and stop the scan.
                    if (b > 32 || b < 0)
                    {
                        useUtf16 = false;
                    }
                }
            }
        }
        else
        {
            useUtf16 = mode == 2;
        }
        if (useUtf16)
        {
            // An odd length, reachable only through mode 2, yields the empty string; each byte
            // pair goes through ByteUtils.readShort to make one char.
            if ((length & 1) == 0 && offset + length <= data.length)
            {
                StringBuffer sb = new StringBuffer();
                int end = offset + length;
                for (int i = offset; i < end; i += 2)
                {
                    sb.append((char)ByteUtils.readShort(data, i));
                }
                return sb.toString();
            }
            return "";
        }
        boolean forceUtfCheck = utf16Heuristics || mode == 4;
        // In mode 1 without heuristics the bytes skip validation, so input readUTF rejects comes
        // back empty from decodeModifiedUtf8.
        if (forceUtfCheck ? isValidUtf8(data, offset, length) : mode == 1)
        {
            return decodeModifiedUtf8(data, offset, length);
        }
        boolean promoteToCp1251;
        if (utf16Heuristics)
        {
            // hasUtf8Lead also needs setting 0x85, so here Windows-1251 is used only when that
            // setting is on and some byte is 0xC0 or above.
            promoteToCp1251 = hasUtf8Lead(data, offset, length);
        }
        else
        {
            promoteToCp1251 = Settings.getBoolean(0x85);
        }
        if (promoteToCp1251)
        {
            return decodeCp1251(data, offset, length);
        }
        return new String(data, offset, length);
    }

    /**
     * Setting 0x85 on gives Windows-1251 bytes; off gives modified UTF-8 without length prefix, or
     * the platform charset when writeUTF fails.
     */
    public static byte[] encodeDefault(String text)
    {
        return encodeText(text, !Settings.getBoolean(0x85));
    }

    /**
     * Mode 4 makes UTF-8 depend on isValidUtf8 when heuristics are off.
     */
    public static String decodeRange(byte[] data, int offset, int length)
    {
        return decodeText(data, offset, length, (byte)4);
    }

    /**
     * Same rules as decodeRange over the whole array; readTextResource decodes the resource
     * through it.
     */
    public static String decodeBytes(byte[] data)
    {
        return decodeText(data, 0, data.length, (byte)4);
    }

    /**
     * Length is compared first, then identity, then each char pair after foldCaseChar; a null
     * argument throws NullPointerException from length().
     */
    public static boolean equalsIgnoreCase(String a, String b)
    {
        if (a.length() != b.length())
        {
            return false;
        }
        if (a == b)
        {
            return true;
        }
        for (int i = 0; i < a.length(); i++)
        {
            if (foldCaseChar(a.charAt(i)) != foldCaseChar(b.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the difference of the first folded chars that differ, else the length difference, so
     * a string sorts before any longer one it starts: "a" against "AB" gives 1 - 2 = -1.
     */
    public static int compareIgnoreCase(String a, String b)
    {
        if (a == b)
        {
            return 0;
        }
        int shortest = Math.min(a.length(), b.length());
        for (int i = 0; i < shortest; i++)
        {
            char ca = a.charAt(i);
            char cb = b.charAt(i);
            int delta = foldCaseChar(ca) - foldCaseChar(cb);
            if (delta != 0)
            {
                return delta;
            }
        }
        return a.length() - b.length();
    }

    /**
     * Folds every char with foldCaseChar, mapping uppercase Latin, Latin-1 and Cyrillic letters to
     * lowercase, e.g. "Sh" becomes "sh"; returns the same instance when nothing changed.
     */
    public static String flipLayout(String text)
    {
        char[] translated = text.toCharArray();
        for (int i = text.length() - 1; i >= 0; i--)
        {
            translated[i] = foldCaseChar(translated[i]);
        }
        String result = new String(translated);
        return result.equals(text) ? text : result;
    }

    /**
     * Character.toUpperCase runs first; chars it leaves in a–z, U+00E0..U+00FE except U+00F7, or
     * U+0430..U+045F are shifted by hand. Returns the same instance when nothing changed.
     */
    public static String toUpperCaseRu(String text)
    {
        char[] out = text.toCharArray();
        for (int i = text.length() - 1; i >= 0; i--)
        {
            char ch = out[i];
            char mapped = Character.toUpperCase(ch);
            if ((mapped >= 'a' && mapped <= 'z') ||
                    (mapped >= '\u00e0' && mapped <= '\u00f6') ||
                    (mapped >= '\u00f8' && mapped <= '\u00fe') ||
                    (mapped >= '\u0430' && mapped <= '\u045f'))
            {
                // U+0450..U+045F move down 80 to U+0400..U+040F, e.g. U+0451 becomes U+0401;
                // Latin-1 letters, a–z and U+0430..U+044F move down 32, e.g. U+044F becomes
                // U+042F.
                if (mapped > 'z' && (mapped < '\u0430' || mapped > '\u044f'))
                {
                    if (mapped > '\u042f')
                    {
                        mapped = (char)(mapped - 80);
                    }
                    else
                    {
                        mapped = (char)(mapped - 32);
                    }
                }
                else
                {
                    mapped = (char)(mapped - 32);
                }
            }
            out[i] = mapped;
        }
        String result = new String(out);
        return result.equals(text) ? text : result;
    }

    /**
     * After Character.toLowerCase, chars still in A–Z, U+00C0..U+00DE except U+00D7, or
     * U+0400..U+042F are shifted by hand, e.g. U+042F becomes U+044F; toUpperCaseRu does the
     * reverse.
     */
    private static char foldCaseChar(char ch)
    {
        ch = Character.toLowerCase(ch);
        if ((ch >= 'A' && ch <= 'Z') ||
                (ch >= '\u00c0' && ch <= '\u00d6') ||
                (ch >= '\u00d8' && ch <= '\u00de') ||
                (ch >= '\u0400' && ch <= '\u042f'))
        {
            if (ch > 'Z' && (ch < '\u0410' || ch > '\u042f'))
            {
                // only the Cyrillic block U+0400..U+040F maps to U+0450..U+045F
                if (ch >= '\u0410' || ch < '\u0400')
                {
                    ch = (char)(ch + 32);
                }
                else
                {
                    ch = (char)(ch + 80);
                }
            }
            else
            {
                ch = (char)(ch + 32);
            }
        }
        return ch;
    }

    /**
     * Scans from the last key to the first, so a later duplicate wins. At each key an exact match
     * returns the value as stored, and a match with the folded text returns it uppercased, e.g.
     * key "sh" matched by "SH" or "Sh". Null means neither form matched any key.
     */
    private String lookupTranslit(String text)
    {
        String mirrored = flipLayout(text);
        int i = keys.length - 1;
        while (i >= 0)
        {
            if (keys[i].equals(text))
            {
                return values[i];
            }
            if (keys[i].equals(mirrored))
            {
                return toUpperCaseRu(values[i]);
            }
            i--;
        }
        return null;
    }

    private static String[] toStringArray(Vector vector)
    {
        String[] result = new String[vector.size()];
        vector.copyInto(result);
        return result;
    }

    private TextCodec(String sectionName, Vector keyStore, Vector valueStore)
    {
        this.sectionName = sectionName;
        // Copying into arrays lets parseSections clear and reuse its buffers for the next section.
        keys = toStringArray(keyStore);
        values = toStringArray(valueStore);
        maxKeyLength = 1;
        for (int i = 0; i < keys.length; i++)
        {
            // maxKeyLength limits how many chars the greedy matcher tries at each position. With
            // no keys it stays 1, so the matcher still copies one char at a time.
            maxKeyLength = Math.max(maxKeyLength, keys[i].length());
        }
    }

    /**
     * Reads the text char by char with states 0 between entries, 1 inside a bracketed name, 2
     * reading a key up to '=', 3 reading a value and 6 skipping a comment to the line end. Each
     * named section becomes one TextCodec when the next '[' or the end is reached. Example:
     * "[t]\na = b ; x\n" gives section t with key a and value b.
     */
    private static void parseSections(String raw, Vector sections)
    {
        String sectionName = null;
        int token = 0;
        int tokenStart = 0;
        Vector keyBuffer = new Vector();
        Vector valueBuffer = new Vector();
        for (int i = 0; i < raw.length(); i++)
        {
            char ch = raw.charAt(i);
            switch (token)
            {
                case 0:
                    if (ch == '[')
                    {
                        // Entries gathered while no name is set, before the first header or after
                        // an empty "[]", are dropped when the buffers are cleared below.
                        if (sectionName != null)
                        {
                            sections.addElement(new TextCodec(sectionName, keyBuffer, valueBuffer));
                            sectionName = null;
                        }
                        keyBuffer.removeAllElements();
                        valueBuffer.removeAllElements();
                        tokenStart = i + 1;
                        token = 1;
                    }
                    else if (ch == '#' || ch == ';')
                    {
                        token = 6;
                    }
                    else if (!(ch == '\n' || ch == '\r' || ch == ' ' || ch == '\t'))
                    {
                        // A key runs until the next '=', even across line breaks, and is trimmed
                        // there.
                        tokenStart = i;
                        token = 2;
                    }
                    break;
                case 1:
                    if (ch == ']')
                    {
                        sectionName = raw.substring(tokenStart, i).trim();
                        if (sectionName.length() == 0)
                        {
                            sectionName = null;
                        }
                        tokenStart = i + 1;
                        token = 0;
                    }
                    break;
                case 2:
                    if (ch == '=')
                    {
                        keyBuffer.addElement(raw.substring(tokenStart, i).trim());
                        tokenStart = i + 1;
                        token = 3;
                    }
                    break;
                case 3:
                    // A value ends at a newline or at a comment mark; after a mark the rest of the
                    // line is a comment.
                    if (ch == '\n' || ch == '#' || ch == ';')
                    {
                        valueBuffer.addElement(raw.substring(tokenStart, i).trim());
                        tokenStart = i;
                        token = ch == '\n' ? 0 : 6;
                    }
                    break;
                case 6:
                    if (ch == '\n')
                    {
                        token = 0;
                    }
                    break;
                default:
                    break;
            }
        }
        // Flushes the last section, which no following '[' closes; sections sharing a name are all
        // kept, but applyTranslitTable uses only the first.
        if (sectionName != null)
        {
            sections.addElement(new TextCodec(sectionName, keyBuffer, valueBuffer));
        }
    }

    /**
     * Returns the text unchanged when no section has this name. Otherwise at each position it
     * tries chunks from maxKeyLength chars down to one and emits the first replacement found; a
     * single char with none is copied. With keys s and sh, "shs" matches sh at 0 and s at 2.
     */
    private static String applyTranslitTable(String sectionName, String text)
    {
        for (int i = 0; i < tables.length; i++)
        {
            if (sectionName.equals(tables[i].sectionName))
            {
                TextCodec table = tables[i];
                StringBuffer output = new StringBuffer();
                for (int pos = 0; pos < text.length();)
                {
                    // greedy match: try the longest key first
                    String chunk = "";
                    // j starts at least one past pos, so each pass takes a chunk of one char or
                    // more.
                    int j = Math.min(pos + table.maxKeyLength, text.length());
                    for (; j > pos; j--)
                    {
                        chunk = text.substring(pos, j);
                        String replacement = table.lookupTranslit(chunk);
                        if (replacement != null)
                        {
                            output.append(replacement);
                            break;
                        }
                        if (chunk.length() == 1)
                        {
                            output.append(chunk);
                            break;
                        }
                    }
                    // Advancing by the chunk that was replaced or copied always moves forward,
                    // since the chunk is never empty.
                    pos += chunk.length();
                }
                return output.toString();
            }
        }
        return text;
    }

    public static String detransliterate(String text)
    {
        // substring(1) drops the leading underscore, so this selects the section named
        // detransliterate.
        return applyTranslitTable("_detransliterate".substring(1), text);
    }

    public static String transliterate(String text)
    {
        // Likewise selects the section named transliterate.
        return applyTranslitTable("_transliterate".substring(1), text);
    }
}
