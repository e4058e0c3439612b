package com.zenvonor.accpac.sm;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.jcip.annotations.ThreadSafe;

/**
 * These methods convert between Java values and the packed dB/X field layouts, and they also
 * handle native registration and view-event callbacks. The converters keep no state of their own.
 */
@ThreadSafe
public final class A4wapi {

    /**
     * The lock shared by all threads.
     */
    static final Lock lock = new ReentrantLock();

    static {
        // Load the native shim and register this class with it.
        System.loadLibrary("A4wapiShim");
        // registerSelfWithA4wJNI is native, so the library must be loaded before it runs. If
        // loading fails, this class fails to initialise.
        registerSelfWithA4wJNI();
    }

    /**
     * Does nothing; calling it forces this class to be initialised.
     */
    static void force() { }


    // Compress and expand to Sage dB/X representation of data.

    static final int MAXLONGPATHLEN = 260;
    static final int SIZEOF_DATE = 5;
    static final int SIZEOF_STD_DESC = 60;
    static final int SIZEOF_ORGID = 6;
    static final int SIZEOF_PGMID = 2;
    static final int SIZEOF_RSCID = 10;
    static final int SIZEOF_VERSION = 3;
    static final int SIZEOF_LONG = 4;
    static final int SIZEOF_CURRENCY_CODE = 3;
    static final int SIZEOF_RATE_TYPE_CODE = 2;
    static final int SIZEOF_USERID = 8;
    static final int SIZEOF_PASSWORD = 64;
    static final int SIZEOF_LANGID = 3;

    static Boolean fromA4wBOOLEAN(byte[] data, int offset) {
        // This reads a four-byte flag that is true if any byte is nonzero. fromA4wBool below reads
        // the two-byte kind.
        return !(data[offset + 0] == 0 && data[offset + 1] == 0 && data[offset + 2] == 0 && data[offset + 3] == 0);
    }

    static Boolean fromA4wBool(byte[] data, int offset) {
        return !(data[offset + 0] == 0 && data[offset + 1] == 0);
    }

    static byte[] fromA4wByte(byte[] data, int offset, int length) {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++)
            result[i] = data[offset + i];
        return result;
    }

    static Date fromA4wDate(byte[] data, int offset) {
        /*
        The dB/X data type DBS_DATE is five bytes long: the digits YYYYMMDD
        packed one per nibble from the low nibble of byte 0, followed by a
        0x0C nibble.
        */
        int y = (data[offset + 0] & 0x0F) * 1000 + (((data[offset + 1] >> 4) & 0x0F) * 100) + (data[offset + 1] & 0x0F) * 10 + ((data[offset + 2] >> 4) & 0x0F);
        int m = ((data[offset + 2] & 0x0F) * 10) + ((data[offset + 3] >> 4) & 0x0F);
        int day = ((data[offset + 3] & 0x0F) * 10) + ((data[offset + 4] >> 4) & 0x0F);

        // An all-zero date is the empty DBS_DATE and maps to null. toA4wDate writes the same bytes
        // for null, so null round-trips.
        if (y == 0 && m == 0 && day == 0) {
            assert data[offset + 0] == 0 && data[offset + 4] == 0x0C;
            return null;
        }
        else {
            Calendar c = Calendar.getInstance();
            // Calendar months are 0-based. The result is midnight in the default time zone.
            c.set(y, m - 1, day, 0, 0, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTime();
        }
    }

    static BigDecimal fromA4wDecimal(byte[] data, int offset, int length, int precision) throws NumberFormatException {
        StringBuilder str = new StringBuilder(2*length + 1);

        str.append('+');
        final int end = offset + length - 1;
        int h, l;   // Current high nibble, current low nibble;
        for (int i = offset; i <= end; i++) {
            h = (data[i] >>> 4) & 15;
            l = data[i] & 15;
            // Every nibble must be a decimal digit except the low nibble of the last byte. That
            // nibble holds the sign and is never appended as a digit.
            if (h < 0 || h > 9 || l < 0 || (l > 9 && i != end)) {
                final int n = (h >= 0 && h <= 9) ? l : h;
                throw new NumberFormatException("Nibble "+Integer.toHexString(n)+" is not permitted in the DBS_DECIMAL number " + hexOf(data, offset, length));
            }
            str.append(h);
            if (i == end) {
                // Any other sign nibble, such as 12, reads as positive.
                if (l == 13) str.setCharAt(0, '-'); // sign nibble: 13 means negative.
            }
            else {                                                    // append the low nibble.
                str.append(l);
            }
        }
        if (precision > 0) {
            // The builder holds a sign character plus 2*length-1 digits, so inserting at
            // 2*length-precision leaves precision digits after the point. With length 3 and
            // precision 2, the bytes 01 23 4C give "+01234", then "+012.34", which is 12.34.
            str.insert((2 * length) - precision, '.');
        }
        return new BigDecimal(str.toString());
    }

    private static String hexOf(byte[] data, int offset, int length) {
        return "0x" + new BigInteger(Arrays.copyOfRange(data, offset, offset + length)).toString(16);
    }

    static Short fromA4wInt(byte[] data, int offset) {
        int lb = data[offset + 0];
        int hb = data[offset + 1];
        if (lb < 0) lb += 256;
        if (hb < 0) hb += 256;
        int result = lb + (256 * hb);
        // The two bytes are read low byte first as two's complement. FF FF gives -1, and 00 80
        // gives -32768.
        if (result > Short.MAX_VALUE) result -= 0x10000;

        return (short)result;
    }

    static Integer fromA4wLong(byte[] data, int offset) {
        long b0 = data[offset];
        long b1 = data[offset + 1];
        long b2 = data[offset + 2];
        long b3 = data[offset + 3];

        if (b0 < 0) b0 += 256;
        if (b1 < 0) b1 += 256;
        if (b2 < 0) b2 += 256;
        if (b3 < 0) b3 += 256;
        long result = b0 + (256 * (b1 + (256 * (b2 + (256 * b3)))));
        // The four bytes are read low byte first as two's complement, so FF FF FF FF gives -1.
        if (result >= 0x80000000) result -= 0x100000000L;

        return (int)result;
    }

    static Date fromA4wTime(byte[] data, int offset) {
        /*
        The dB/X data type DBS_TIME is five bytes long: the digits HHMMSSFF
        (FF in hundredths of a second) packed one per nibble from the low
        nibble of byte 0, followed by a 0x0C nibble.
        */
        int hours = ((data[offset + 0] & 0x0F) * 10) + ((data[offset + 1] >> 4)& 0x0F);
        int minutes = ((data[offset + 1] & 0x0F) * 10) + ((data[offset + 2] >> 4)& 0x0F);
        int seconds = ((data[offset + 2] & 0x0F) * 10) + ((data[offset + 3] >> 4)& 0x0F);
        // The two hundredths digits times 10 give milliseconds, so 45 becomes 450.
        int fract = (((data[offset + 3] & 0x0F) * 10) + ((data[offset + 4] >> 4)& 0x0F)) * 10;

        // The date part is fixed, so only the time of day carries meaning.
        return constructTime(hours, minutes, seconds, fract);
    }

    /**
     * Sets up a Date value based on hours, minutes, seconds and milliseconds.
     * The date part is December 31, 1999.
     * @param hour  hours
     * @param minute  minutes
     * @param second  seconds
     * @param milli  milliseconds
     * @return  a Date value
     */
    private static Date constructTime(int hour, int minute, int second, int milli) {

        Calendar c = Calendar.getInstance();
        c.set(1999, Calendar.DECEMBER, 31, hour, minute, second);
        c.set(Calendar.MILLISECOND, milli);

        return c.getTime();
    }


    static Double fromA4wReal(byte[] data, int offset) {
        // dB/X DBS_REAL values are 8-byte doubles in native byte order.
        return ByteBuffer.wrap(data, offset, 8).order(ByteOrder.nativeOrder()).getDouble();
    }

    static Object fromA4wType(byte[] buffer, int offset, A4wapiType type, StringDecoder sd) throws NumberFormatException {

        switch (ViewField.ViewFieldType.getEnumOfNative(type.getType())) {

            case Char:
                return sd.fromA4wFormat(buffer, offset, type.getSize());
            case Byte:
                return fromA4wByte(buffer, offset, type.getSize());
            case Date:
                return fromA4wDate(buffer, offset);
            case Time:
                return fromA4wTime(buffer, offset);
            case Decimal:
                return fromA4wDecimal(buffer, offset, type.getSize(), type.getPrecision());
            case Int:
                return fromA4wInt(buffer, offset);
            case Long:
                return fromA4wLong(buffer, offset);
            case Bool:
                return fromA4wBool(buffer, offset);
            case Real:
                return fromA4wReal(buffer, offset);
            default:
                throw new IllegalArgumentException();
        }
    }

    static Object[] fromA4wVarious(byte[] buffer, A4wapiType[] type, StringDecoder decoder) {
        Object[] result = new Object[type.length];
        for (int offset = 0, i = 0; i < type.length; i++) {
            result[i] = fromA4wType(buffer, offset, type[i], decoder);
            // Fields sit back to back with no padding, each starting where the previous one's size
            // ends. The buffer must therefore hold the sum of all sizes.
            offset += type[i].getSize();
        }
        return result;
    }

    static int fromA4wWORD(byte[] data, int offset) {
        int lb = data[offset];
        int hb = data[offset + 1];

        if (lb < 0) lb += 256;
        if (hb < 0) hb += 256;
        // Unlike fromA4wInt, this stays unsigned, in the range 0..65535.
        return lb + (256 * hb);
    }





    static void toA4wBool(boolean value, byte[] data, int offset) {
        // The low byte comes first, so true is stored as 01 00 and false as 00 00.
        data[offset + 0] = (byte)(value ? 1 : 0);
        data[offset + 1] = 0;
    }


    static void toA4wByte(byte[] value, byte[] data, int offset, int length) {
        if (value.length != length)
            throw new IllegalArgumentException();
        for (int i = 0; i < length; i++)
            data[offset + i] = value[i];
    }

    static void toA4wDate(Date value, byte[] data, int offset) {
        int y, m, day;
        if (value == null) {
            y = 0;
            m = 0;
            day = 0;
        }
        else {
            Calendar c = Calendar.getInstance();
            c.setTime(value);
            // This keeps the year to four digits, so byte 0 holds a single digit.
            y = c.get(Calendar.YEAR) % 10000;  // Years go from 0..9999
            m = c.get(Calendar.MONTH) + 1; // Months go from 0..11 for whatever reason.
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        data[offset + 0] = (byte)(y / 1000);
        y %= 1000;
        // Each byte holds two decimal digits, high nibble first. For 31 December 1999 the five
        // bytes are 01 99 91 23 1C.
        data[offset + 1] = (byte)((y / 100 * 16) + (y % 100 / 10));
        y %= 10;
        data[offset + 2] = (byte)((y * 16) + (m / 10));
        m %= 10;
        data[offset + 3] = (byte)((m * 16) + (day / 10));
        day %= 10;
        data[offset + 4] = (byte)((day * 16) + 12);     // &0x0C terminates the date.
    }

    static byte[] toA4wDate(Date value) {
        byte[] result = new byte[SIZEOF_DATE];
        toA4wDate(value, result, 0);
        return result;
    }

    static void toA4wDecimal(Object value, byte[] data, int offset, int size, int precision) {

        // A number is written out without exponent (as Double and BigDecimal may give it).
        String str = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString()
                : value instanceof Number ? new BigDecimal(value.toString()).stripTrailingZeros().toPlainString() : value.toString();
        int i = 0, negative = 0, preDigits = 0, postDigits = 0;
        final int strlen = str.length();
        char c;
        // The sign is remembered and skipped. The digit loops below start at index negative to
        // step over it.
        if (strlen > i && str.charAt(i) == '-') {
            i++;
            negative = 1;
        }
        while (strlen > i && (c = str.charAt(i)) >= '0' && c <= '9') {
            preDigits++;
            i++;
        }
        if (strlen > i) {
            if (str.charAt(i) != '.')
                throw new IllegalArgumentException();
            i++;
            while (strlen > i && (c = str.charAt(i)) >= '0' && c <= '9') {
                postDigits++;
                i++;
            }
        }

        // Suppress a single, insignificant, trailing zero
        if (postDigits == 1 && str.endsWith("0")) {
            postDigits = 0;
        }

        if (postDigits > precision)
            throw new IllegalArgumentException("Too many digits after the decimal point");

        // The +1 is the sign nibble. This check keeps every write inside data[offset .. offset +
        // size - 1].
        if (preDigits + precision + 1 > 2 * size)
            throw new IllegalArgumentException("Too long for the space available");

        // Write data[offset .. offset + size - 1].  We're packing
        // values two per byte so some special care is needed.

        int idest = offset;
        // The field has 2*size nibbles. The sign takes one, precision takes the fraction, and
        // preDigits takes the integer part; the rest are leading zeroes. For 12.3 with size 3 and
        // precision 2 this is 1, and the bytes written are 01 23 0C.
        int leading_zeroes = 2 * size - 1 - precision - preDigits;
        int high = 0;
        // When gotTwo is true, the next nibble starts a new byte and is held in high. When it is
        // false, the next nibble completes the byte and the byte is written. Whatever high is
        // still waiting after the loops is paired with the sign nibble.
        boolean gotTwo = true;          // When we prepare for "got two", write a byte.
        for (i = 0; i < leading_zeroes; i++) {
            if (gotTwo)
                gotTwo = false;
            else {
                gotTwo = true;
                data[idest++] = 0;
            }
        }

        // Digits before the decimal point.
        for (i = negative; i < negative + preDigits; i++) {
            if (gotTwo) {
                gotTwo = false;
                high = Character.digit(str.charAt(i), 10);
            }
            else {
                gotTwo = true;
                int low = Character.digit(str.charAt(i), 10);
                data[idest++] = (byte)(high * 16 + low);
            }
        }
        // This loop starts just past the '.', and it does not run when postDigits is 0.
        for (i = negative + preDigits + 1; i < negative + preDigits + 1 + postDigits; i++) {
            if (gotTwo) {
                gotTwo = false;
                high = Character.digit(str.charAt(i), 10);
            }
            else {
                gotTwo = true;
                int low = Character.digit(str.charAt(i), 10);
                data[idest++] = (byte)(high * 16 + low);
            }
        }
        for (i = 0; i < precision - postDigits; i++) {
            if (gotTwo) {
                gotTwo = false;
                high = 0;
            }
            else {
                gotTwo = true;
                int low = 0;
                data[idest++] = (byte)(high * 16 + low);
            }
        }

        // Write the last byte.
        // The last low component is sign: 12 positive, 13 minus.
        data[idest] = (byte)(high * 16 + (negative > 0 ? 13 : 12));
    }


    static void toA4wInt(short value, byte[] data, int offset) {
        int uvalue = value;
        if (uvalue < 0)
            uvalue += 0x10000;
        data[offset + 0] = (byte)uvalue;
        // The low byte comes first, matching fromA4wInt.
        data[offset + 1] = (byte)(uvalue >> 8);
    }

    static void toA4wLong(int value, byte[] data, int offset) {
        long uvalue = value;
        if (uvalue < 0)
            uvalue += 0x100000000L;
        // The low byte comes first, matching fromA4wLong.
        data[offset + 0] = (byte)uvalue;
        data[offset + 1] = (byte)(uvalue >> 8);
        data[offset + 2] = (byte)(uvalue >> 16);
        data[offset + 3] = (byte)(uvalue >> 24);
    }

    static void toA4wTime(Date value, byte[] data, int offset) {
        /*
         The dB/X data type DBS_TIME is five bytes long: the digits HHMMSSFF
         (FF in hundredths of a second) packed one per nibble from the low
         nibble of byte 0, followed by a 0x0C nibble.
       */

        Calendar c = Calendar.getInstance();
        c.setTime(value);

        int h = c.get(Calendar.HOUR_OF_DAY);    // Java is 0..23 hours, 0..11 months, ...
        int m = c.get(Calendar.MINUTE);
        int s = c.get(Calendar.SECOND);
        // This rounds milliseconds to the nearest hundredth: 454 gives 45 and 455 gives 46.
        int f = (c.get(Calendar.MILLISECOND) + 5)/10;
        if (f >= 100)
            f = 99;                 // Don't let rounding produce 100, which doesn't fit in two digits.
        assert 0 <= h && h < 24;
        assert 0 <= m && m < 60;
        assert 0 <= s && s < 60;
        assert 0 <= f && f < 100;

        data[offset + 0] = (byte)(h / 10);
        h %= 10;
        data[offset + 1] = (byte)((h * 16) + (m / 10));
        m %= 10;
        data[offset + 2] = (byte)((m * 16) + (s / 10));
        s %= 10;
        data[offset + 3] = (byte)((s * 16) + (f / 10));
        f %= 10;
        data[offset + 4] = (byte)((f * 16) + 12);
    }

    static void toA4wReal(Double value, byte[] data, int offset) {

        // This uses native byte order, matching fromA4wReal. The eight bytes at offset must lie
        // inside data.
        ByteBuffer.wrap(data, offset, 8).order(ByteOrder.nativeOrder()).putDouble(value);
    }

    static void toA4wType(Object v, byte[] buffer, int offset, A4wapiType type, StringEncoder se) throws StringTooLongException, UncheckedCharacterCodingException {

        // Time, Int, Long, Bool and Real also accept a String, which is parsed here. Every other
        // case casts v directly, so a value of the wrong class throws ClassCastException.
        switch (ViewField.ViewFieldType.getEnumOfNative(type.getType())) {
            case Char:
                se.toA4wFormat((String)v, buffer, offset, type.getSize());
                break;
            case Byte:
                toA4wByte((byte[])v, buffer, offset, type.getSize());
                break;
            case Date:
                toA4wDate((Date)v, buffer, offset);
                break;
            case Time: {
                Date d;
                if (v instanceof String) {
                    d = timeOfString((String)v);
                }
                else {
                    d = (Date)v;
                }
                toA4wTime(d, buffer, offset);
                break;
            }
            case Decimal:
                toA4wDecimal(v, buffer, offset, type.getSize(), type.getPrecision());
                break;
            case Int: {
                Short s;
                if (v instanceof String) {
                    s = new Short((String)v);
                }
                else {
                    s = (Short)v;
                }
                toA4wInt(s, buffer, offset);
                break;
            }
            case Long: {
                Integer i;
                if (v instanceof String) {
                    i = new Integer((String)v);
                }
                else {
                    i = (Integer)v;
                }
                toA4wLong(i, buffer, offset);
                break;
            }
            case Bool: {
                Boolean b;
                if (v instanceof String) {
                    b = booleanOfString((String)v);
                }
                else {
                    b = (Boolean)v;
                }
                toA4wBool(b, buffer, offset);
                break;
            }
            case Real: {
                Double d;
                if (v instanceof String) {
                    d = new Double((String)v);
                }
                else {
                    d = (Double)v;
                }
                toA4wReal(d, buffer, offset);
                break;
            }
            default:
                throw new IllegalArgumentException("Type not supported");
        }
    }

    static void toA4wVarious(Object[] v, byte[] buffer, A4wapiType[] type, StringEncoder encoder) throws StringTooLongException, UncheckedCharacterCodingException {
        for (int offset = 0, i = 0; i < type.length; i++) {
            toA4wType(v[i], buffer, offset, type[i], encoder);
            // This uses the same layout as fromA4wVarious, and v needs at least type.length
            // entries.
            offset += type[i].getSize();
        }
    }

    static native void registerSelfWithA4wJNI();

    // Utility functions

    static int utlObjStrToID(String s) {
        // After trimming and upper-casing, the string must be exactly two letters A-Z followed by
        // four decimal digits. Anything else throws IllegalArgumentException.
        String t = ASCIIComparer.toUpperCase(s.trim());
        if (t.length() != 6) {
            throw new IllegalArgumentException();
        }
        char[] ca = t.toCharArray();
        final int c0 = ca[0];
        final int c1 = ca[1];
        if (!(c0 >= 'A' && c0 <= 'Z' && c1 >= 'A' && c1 <= 'Z'))
            throw new IllegalArgumentException();

        int ret = 0;
        int i = 2;
        while (i < 6) {
            final int d = ca[i];
            if (d >= '0' && d <= '9') {
                ret = 10 * ret + (d - '0');
                i++;
            }
            else {
                break;
            }
        }
        if (i != 6)
            throw new IllegalArgumentException();

        // The two letters go in the top 16 bits and the number in the low 16, so "AB0012" gives
        // 0x4142000C. The number is at most 9999, so it never reaches the letter bits.
        return ((c0 << 8 | c1) << 16) | ret;
    }

    /**
     * Called from JNI when a view event fires; places the event on
     * the view's program's event stack.
     * @param v  the View
     * @param reason  the native event code
     * @param info  additional information, if any
     * @param extrai  extra integer data, if any
     * @param extraa  extra byte data, if any
     */
    static void viewListen(View v, int reason, int info, int extrai, byte[] extraa) {
        // This is called from native code. The event is only handed to the program's vnStackEvent
        // and is not processed here.
        v.getProgram().vnStackEvent(new NativeViewNotification(v, reason, info, extrai, extraa));
    }

    
    // Helpers...
        
    public static boolean booleanOfString(String s) {
        // The words true/yes and false/no are checked first, ignoring case. After that, any whole
        // integer is accepted, with nonzero meaning true, so "2" is true and "0" is false. A value
        // such as "1.5" throws IllegalArgumentException.
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes"))
            return true;
        
        if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no"))
            return false;
            
        try {           
            return Long.parseLong(s) != 0;
        }
        catch (NumberFormatException e) {
            throw new IllegalArgumentException(s + " is not recognizable as a boolean value");
        }
    }
    
    /**
     * Determines the Time value according to the given String.
     * It must be of the form "hh:mm:ss[.ffff][Z]"; other forms
     * will cause this method to throw an exception.
     * @param s  the String to be interpreted
     * @return a Date value
     */
    private static Date timeOfString(String s) {
        Date result = null;
        assert s != null;

        // Each of hours, minutes and seconds must be exactly two digits. An optional fraction of
        // any length and an optional trailing 'Z' may follow. The 'Z' is dropped below, and the
        // time is built in the default time zone like any other.
        if (s.matches("[0-9]{2}:[0-9]{2}:[0-9]{2}(|\\.[0-9]*)Z?")) {
            String[] segments = s.split(":", 3);
            String strSeconds = segments[2];
            // Remove the trailing 'Z' if present
            if (strSeconds.endsWith("Z"))
                strSeconds = strSeconds.substring(0, strSeconds.length() - 1);
            // The seconds may be a decimal number; separate
            // the decimal part from the integer part.
            String fraction;
            // The regex guarantees two seconds digits, so a '.' can only be at index 2.
            if (strSeconds.length() > 2 && strSeconds.charAt(2) == '.') {
                fraction = strSeconds.substring(3);
                strSeconds = strSeconds.substring(0, 2);
            }
            else {
                fraction = null;
            }
            // Now interpret the times.
            int hours = Integer.parseInt(segments[0]);
            int minutes = Integer.parseInt(segments[1]);
            int seconds = Integer.parseInt(strSeconds);
            // Out-of-range values such as 24:00:00 leave result null, which throws below.
            if (hours >= 0 && hours < 24 && minutes >= 0 && minutes < 60 && seconds >= 0 && seconds < 60) {
                int milliseconds = getMilliseconds(fraction);
                result = constructTime(hours, minutes, seconds, milliseconds < 1000 ? milliseconds : 999);  // Don't let 999.5 or 999+ round to 1000.
            }
        }

        if (result == null)
            throw new IllegalArgumentException("The time \"" + s + "\" is not in the correct form");

        return result;
    }

    /**
     * Gets the number of milliseconds of the fraction of a second.
     * It rounds to the nearest number.  For instance, if the fraction
     * is ".1234"; the result will be 123.
     * @param fraction  the fraction of a second
     * @return an integer value equal to the number of milliseconds in the fraction
     * @throws NumberFormatException
     */
    private static int getMilliseconds(String fraction) throws NumberFormatException {
        int result;
        if (fraction == null)
            result = 0;
        else {
            int length = fraction.length();
            if (length == 0)        // Interpret "xx." as "xx.0"
                result = 0;
            else if (length > 3)
                result = (Integer.parseInt(fraction.substring(0, 4)) + 5) / 10; // Plus 5 to round; e.g. 0.1234-->123.
            else {
                // A short fraction is scaled to milliseconds, so ".5" gives 500 and ".12" gives
                // 120.
                int[] powers = { 100, 10, 1 };
                int part = Integer.parseInt(fraction);
                result = part * powers[length - 1];
            }
        }
        return result;
    }
}
