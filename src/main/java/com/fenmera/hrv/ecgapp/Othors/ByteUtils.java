package com.fenmera.hrv.ecgapp.Othors;

import java.util.Calendar;

/**
 * Frames and byte conversions of the ECG patch protocol.
 * A frame is AC EB cmd len ... crcLo crcHi AD EF, the check being CRC-16/MODBUS over
 * bytes 2 .. length-5, low byte first.
 */
public class ByteUtils {

    public ByteUtils() {
    }

    /**
     * 15-byte command frame AC EB cmd 0F p0..p6 crcLo crcHi AD EF (the first 7 payload bytes).
     */
    public static byte[] getTimeCalibration(byte cmd, byte[] payload) {
        byte[] frame = new byte[15];
        frame[0] = (byte) 0xAC;
        frame[1] = (byte) 0xEB;
        frame[2] = cmd;
        frame[3] = (byte) 0x0F;
        System.arraycopy(payload, 0, frame, 4, 7);
        int crc = crc16(frame, 2, 10);
        frame[11] = (byte) (crc & 0xff);
        frame[12] = (byte) ((crc >> 8) & 0xff);
        frame[13] = (byte) 0xAD;
        frame[14] = (byte) 0xEF;
        return frame;
    }

    // CRC-16/MODBUS of data[from..to]
    private static int crc16(byte[] data, int from, int to) {
        int crc = 0xFFFF;
        for (int i = from; i <= to; i++) {
            crc ^= data[i] & 0xff;
            for (int j = 0; j < 8; j++) {
                if ((crc & 1) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc >>= 1;
                }
            }
        }
        return crc;
    }

    /**
     * Now as year high, year low, month (1-12), day, hour, minute, second.
     */
    public static byte[] getTimeByte() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        return new byte[]{(byte) ((year >> 8) & 0xff), (byte) (year & 0xff),
                (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
    }

    /**
     * Lower-case hex pairs separated by spaces, e.g. "ac eb a1".
     */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * 4 bytes big-endian.
     */
    public static int getFileTotal(byte[] bytes) {
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }

    /**
     * 2 bytes big-endian, unsigned.
     */
    public static int byteArrayToInt_2(byte[] bytes) {
        return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
    }

    public int byteArrayToint(byte[] bytes) {
        return byteArrayToInt_2(bytes);
    }

    /**
     * 12-bit ADC count in volts (3.3 V reference).
     */
    public float byteArrayTofloat2(byte[] bytes) {
        return byteArrayToInt_2(bytes) * 3.3f / 4096;
    }
}
