/*
 * Checks that ByteUtils' command-frame builder reproduces the fixed frames the app sends, and that
 * its readers treat sizes and samples as big-endian unsigned. bytes turns int literals into a byte
 * array, and timeOf builds the seven-byte clock payload that getTimeByte is expected to return.
 */
package com.fenmera.hrv.ecgapp.Othors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

public class ByteUtilsTest {

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, so values above 127 such as 0xAC become the intended
            // byte.
            b[i] = (byte) values[i];
        }
        return b;
    }

    private static byte[] timeOf(Calendar c) {
        int year = c.get(Calendar.YEAR);
        // Year as high byte then low byte, then the 1-based month (Calendar's is 0-based), day,
        // hour, minute and second: seven bytes.
        return bytes(year >> 8, year, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    @Test
    public void commandFramesMatchTheFixedFramesOfTheApp() {
        // A3, A4, B2 (MeasureActivity), BB (HistoryDataFragment), AC (MeasureActivity3)
        int[][] fixed = {
                {0xAC, 0xEB, 0xA3, 0x0F, 0, 0, 0, 0, 0, 0, 0, 0xA6, 0x47, 0xAD, 0xEF},
                {0xAC, 0xEB, 0xA4, 0x0F, 0, 0, 0, 0, 0, 0, 0, 0x80, 0x77, 0xAD, 0xEF},
                {0xAC, 0xEB, 0xB2, 0x0F, 0, 0, 0, 0, 0, 0, 0, 0x66, 0x17, 0xAD, 0xEF},
                {0xAC, 0xEB, 0xBB, 0x0F, 0, 0, 0, 0, 0, 0, 0, 0x0C, 0x47, 0xAD, 0xEF},
                {0xAC, 0xEB, 0xAC, 0x0F, 0, 0, 0, 0, 0, 0, 0, 0xE7, 0xB7, 0xAD, 0xEF}};
        for (int[] frame : fixed) {
            // Index 2 is the command byte; with a seven-byte zero payload the result must equal
            // the app's fixed frame exactly.
            assertArrayEquals(bytes(frame), ByteUtils.getTimeCalibration((byte) frame[2], new byte[7]));
        }
        // the payload is covered by the check (CRC-16/MODBUS computed apart)
        assertArrayEquals(bytes(0xAC, 0xEB, 0xCC, 0x0F, 0x07, 0xE8, 0x05, 0x11, 0, 0, 0, 0xE7, 0x61, 0xAD, 0xEF),
                ByteUtils.getTimeCalibration((byte) 0xCC, bytes(0x07, 0xE8, 0x05, 0x11, 0, 0, 0)));

        byte[] before = timeOf(Calendar.getInstance());
        byte[] now = ByteUtils.getTimeByte();
        byte[] after = timeOf(Calendar.getInstance());
        // The clock is sampled on both sides of the call, so crossing a second boundary between
        // calls still passes.
        assertTrue(Arrays.equals(before, now) || Arrays.equals(after, now));
        // The payload occupies frame bytes 4 to 10.
        assertArrayEquals(now, Arrays.copyOfRange(ByteUtils.getTimeCalibration((byte) 0xA1, now), 4, 11));
    }

    @Test
    public void sizesAndSamplesAreBigEndianUnsigned() {
        // High bytes 0x83 and 0x84 are read unsigned rather than sign-extended into a negative
        // int.
        assertEquals(0x01028384, ByteUtils.getFileTotal(bytes(0x01, 0x02, 0x83, 0x84)));
        assertEquals(4095, ByteUtils.byteArrayToInt_2(bytes(0x0F, 0xFF)));
        // 0x80 0x01 must give 32769, not a negative short.
        assertEquals(0x8001, ByteUtils.byteArrayToInt_2(bytes(0x80, 0x01)));
        // 0x0800 is 2048, which the converter maps to 1.65.
        assertEquals(1.65f, new ByteUtils().byteArrayTofloat2(bytes(0x08, 0x00)), 1e-6f);
    }
}
