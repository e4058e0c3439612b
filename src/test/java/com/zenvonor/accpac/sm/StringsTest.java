package com.zenvonor.accpac.sm;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

/** The A4W string conversions, and the public helpers ASCIIComparer and A4wapi.booleanOfString. */
class StringsTest {

    @Test
    void stringsRoundTripPaddedAndZeroTerminated() {
        StringEncoder encoder = new StringEncoder(Charset.forName("windows-1252"));
        StringDecoder decoder = new StringDecoder(Charset.forName("windows-1252"));
        byte[] padded = encoder.toA4wFormat("Café", 8);
        // The string is padded with spaces to the full 8 bytes, and é takes one byte in
        // windows-1252. Decoding drops the trailing spaces again.
        assertArrayEquals(new byte[] { 'C', 'a', 'f', (byte) 0xE9, ' ', ' ', ' ', ' ' }, padded);
        assertEquals("Café", decoder.fromA4wFormat(padded));
        byte[] sz = encoder.toA4wFormat("AR");
        // Without a length, the string gets a single zero terminator.
        assertArrayEquals(new byte[] { 'A', 'R', 0 }, sz);
        // Decoding stops at the first zero, so the 'X' after it is ignored.
        assertEquals("AR", decoder.fromA4wFormatSz(new byte[] { 'A', 'R', 0, 'X' }));
        byte[] buffer = "##########".getBytes();
        // Only bytes 3 to 6 are written: "ab" plus two spaces of padding. The rest of the buffer
        // is kept.
        encoder.toA4wFormat("ab", buffer, 3, 4);
        assertEquals("###ab  ###", new String(buffer));
        assertEquals("ab", decoder.fromA4wFormat(buffer, 3, 4));
        assertEquals(8, decoder.getRealisticLengthLimit(8));
    }

    @Test
    void badStringsAreRefused() {
        // A string that does not fit is refused, not truncated.
        assertThrows(StringTooLongException.class, () -> StringEncoder.getASCIIEncoder().toA4wFormat("ABC", 2));
        InvalidCharacterException e = assertThrows(InvalidCharacterException.class,
                () -> StringEncoder.getASCIIEncoder().toA4wFormat("AÉ", 4));
        // The position is the zero-based index of the first character that cannot be encoded.
        assertEquals(1, e.getPosition());
        DamagedStringException d = assertThrows(DamagedStringException.class,
                () -> StringDecoder.getASCIIDecoder().fromA4wFormat(new byte[] { 'A', (byte) 0xC3 }));
        assertEquals(1, d.getPosition());
    }

    @Test
    void asciiComparer() {
        assertTrue(ASCIIComparer.equalsIgnoreCase("samLTD", "SAMltd"));
        assertFalse(ASCIIComparer.equalsIgnoreCase("SAMLTD", "SAMLT"));
        // Only ASCII letters are folded. Non-ASCII text is never equal across case, and
        // toUpperCase refuses it.
        assertFalse(ASCIIComparer.equalsIgnoreCase("É", "é"));
        assertEquals("AR65A", ASCIIComparer.toUpperCase("ar65a"));
        assertEquals("ar65a", ASCIIComparer.toLowerCase("AR65A"));
        assertTrue(ASCIIComparer.isASCII("SAMLTD"));
        assertFalse(ASCIIComparer.isASCII("Café"));
        assertThrows(IllegalArgumentException.class, () -> ASCIIComparer.toUpperCase("Café"));
    }

    @Test
    void booleanOfString() {
        assertTrue(A4wapi.booleanOfString("Yes"));
        assertTrue(A4wapi.booleanOfString("TRUE"));
        // A number counts as true when it is non-zero, negatives included.
        assertTrue(A4wapi.booleanOfString("-3"));
        assertFalse(A4wapi.booleanOfString("no"));
        assertFalse(A4wapi.booleanOfString("0"));
        assertThrows(IllegalArgumentException.class, () -> A4wapi.booleanOfString("maybe"));
    }

    @Test
    void guidMapFindsAnObjectUntilItsGuidIsRemoved() {
        GUIDMap map = GUIDMap.getInstance();
        Object o = new Object();
        String guid = map.getGUID(o);
        // Each call hands out a new GUID, even for the same object.
        assertNotEquals(guid, map.getGUID(o));
        assertSame(o, map.getOfGUID(guid));
        map.removeGUID(guid);
        assertNull(map.getOfGUID(guid));
    }

    @Test
    void guidMapForgetsEntriesNotUsedWithinItsTimeoutWhileOthersAreAdded() throws InterruptedException {
        // With a 300 ms timeout, the remover thread is a daemon so it cannot keep the JVM alive.
        GUIDMap map = new GUIDMap(300);
        Thread remover = new Thread(map);
        remover.setDaemon(true);
        remover.start();
        String guid = map.getGUID("report");
        Thread.sleep(100);
        // The entry is read 100 ms in, well inside the timeout.
        assertEquals("report", map.getOfGUID(guid));
        // The map is kept busy for twice the timeout. The idle entry must be dropped while other
        // entries are being added, and the remover must survive that.
        for (long end = System.currentTimeMillis() + 600; System.currentTimeMillis() < end;)
            map.getGUID("busy");
        assertNull(map.getOfGUID(guid));
        assertTrue(remover.isAlive());
    }
}
