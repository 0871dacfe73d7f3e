/*
 * Builds byte frames for a HUD device and queues them for sending through HudBleManager's worker
 * handler. Every frame has the same layout: 0xA5 0x5A, then a two-byte big-endian length that
 * counts the whole frame, then a command byte, the command's fields, and finally 0x0D 0x0A.
 * twoBytes and threeBytes write integers into fields big-endian, and toHex renders each frame for
 * the HUD_BLETOOL log. The command methods build a frame, log it and hand it to sendPacket, which
 * posts it and returns at once. wrapPacket applies the same framing to a raw payload but returns
 * the result instead of sending it.
 */
package app.hud.ble;

import android.os.Message;
import android.util.Log;

public abstract class BleCommands {

    /**
     * Indexed by a nibble value from 0 to 15 to get that nibble's uppercase ASCII hex digit.
     */
    public static final byte[] HEX_DIGITS;

    static {
        String digits = "0123456789ABCDEF";
        HEX_DIGITS = digits.getBytes();
    }

    /**
     * Writes two characters per byte, high nibble first, so the result is twice as long as the
     * array. Example: {0xA5, 0x0D} becomes "A50D".
     */
    public static String toHex(byte[] data) {
        int len = data.length * 2;
        byte[] buf = new byte[len];
        int i = 0;
        while (i < data.length) {
            int off = i * 2;
            // The shift sign-extends a negative byte, so the & 15 mask is what keeps the index in
            // 0..15. For example, 0xA5 is -91, -91 >> 4 is -6, and -6 & 15 is 10, which gives 'A'.
            buf[off] = HEX_DIGITS[data[i] >> 4 & 15];
            buf[off + 1] = HEX_DIGITS[data[i] & 15];
            ++i;
        }
        return new String(buf);
    }

    /**
     * Returns the low 16 bits of val, big-endian, and drops anything above them. Example: 300
     * (0x012C) gives {0x01, 0x2C}, and 70000 gives the same bytes as 4464, {0x11, 0x70}.
     */
    public static byte[] twoBytes(int val) {
        byte[] buf = new byte[2];
        byte hi = (byte) (val >> 8 & 255);
        buf[0] = hi;
        byte lo = (byte) (val & 255);
        buf[1] = lo;
        return buf;
    }

    /**
     * Returns the low 24 bits of val, big-endian: byte i takes val shifted right by 16, then 8,
     * then 0. Example: 70000 (0x011170) gives {0x01, 0x11, 0x70}, and values of 0x1000000 or more
     * lose their top byte.
     */
    public static byte[] threeBytes(int val) {
        byte[] buf = new byte[3];
        for (int i = 0; i < 3; i++) {
            byte b = (byte) (val >> ((2 - i) * 8));
            buf[i] = b;
        }
        return buf;
    }

    /**
     * The frame is payload.length + 6 bytes long: four header bytes, the payload from index 4,
     * then the two trailer bytes. Example: a 2-byte payload gives an 8-byte frame whose length
     * field is 00 08.
     */
    public static byte[] wrapPacket(byte[] payload) {
        int length = payload.length;
        int tail = length + 2;
        length += 6;
        byte[] packet = new byte[length];

        // tail + 2 equals payload.length + 4, the first index after the payload. The loop
        // therefore fills only the header and payload, and the two writes after it place the
        // trailer.
        for(int i = 0; i < tail + 2; ++i) {
            byte value;
            if (i == 0) {
                // -91 and 90 are the bytes 0xA5 and 0x5A written as signed values.
                value = -91;
                packet[i] = value;
            } else if (i == 1) {
                packet[i] = 90;
            } else if (i == 2) {
                // length has already had 6 added, so the length field counts the header and
                // trailer as well as the payload.
                value = (byte)(length >> 8 & 255);
                packet[i] = value;
            } else if (i == 3) {
                value = (byte)(length & 255);
                packet[i] = value;
            } else {
                int offset = i - 4;
                value = payload[offset];
                packet[i] = value;
            }
        }

        // 0x0D goes at tail + 2 and, after the increment, 0x0A goes at tail + 3, which are the
        // last two indices, length - 2 and length - 1.
        packet[tail + 2] = 13;
        ++tail;
        packet[tail + 2] = 10;
        StringBuilder sb = new StringBuilder("resultData:");
        String hex = toHex(packet);
        sb.append(hex);
        String message = sb.toString();
        Log.e("HUD_BLETOOL", message);
        return packet;
    }

    /**
     * Fixed 10-byte frame with command 10. mode, dayValue and nightValue each keep only their low
     * 8 bits.
     */
    public static void sendBrightness(int mode, int dayValue, int nightValue) {
        // The value passed to twoBytes must equal the array size, because the length field counts
        // the whole frame. Every fixed-size command below pairs them the same way.
        byte[] len = twoBytes(10);
        byte[] data = new byte[10];
        data[0] = (byte) 0xA5;
        data[1] = 0x5A;
        data[2] = len[0];
        data[3] = len[1];
        data[4] = 10;
        data[5] = (byte) mode;
        data[6] = (byte) dayValue;
        data[7] = (byte) nightValue;
        data[8] = 0x0D;
        data[9] = 0x0A;

        StringBuilder sb = new StringBuilder();
        sb.append("Fixed/automatic brightness command mode:").append(mode);
        sb.append(", auto:").append(dayValue);
        sb.append(", manual:").append(nightValue);
        sb.append(", ").append(toHex(data));
        Log.e("HUD_BLETOOL", sb.toString());

        sendPacket(data);
    }

    /**
     * Posts the array as obj of a message with what 1 to HudBleManager's worker handler, then
     * returns before the message is processed, so the array is handled on that handler's thread.
     * The array reference itself is handed over, so a caller must not change it afterwards.
     * HudBleManager.getInstance() and its workerHandler must be non-null before any command is
     * sent.
     */
    public static void sendPacket(byte[] data) {
        HudBleManager mgr = HudBleManager.getInstance();
        Message msg = mgr.workerHandler.obtainMessage(1);
        msg.obj = data;
        msg.sendToTarget();
    }

    /**
     * Command 5. distance takes three big-endian bytes, so it fits up to 16777215; hour and minute
     * take one byte each. Example: distance 1500 is written as 00 05 DC.
     */
    public static void sendDistanceTime(int distance, int hour, int minute) {
        byte[] len = twoBytes(12);
        byte[] dist = threeBytes(distance);
        byte[] data = new byte[12];
        data[0] = (byte) 0xA5;
        data[1] = 0x5A;
        data[2] = len[0];
        data[3] = len[1];
        data[4] = 5;
        data[5] = dist[0];
        data[6] = dist[1];
        data[7] = dist[2];
        data[8] = (byte) hour;
        data[9] = (byte) minute;
        data[10] = 0x0D;
        data[11] = 0x0A;

        StringBuilder sb = new StringBuilder();
        sb.append("Send destination distance and time:거리(").append(distance);
        sb.append("), ").append(hour).append("시간, ").append(minute).append("분, ");
        sb.append(toHex(data));
        Log.e("HUD_BLETOOL", sb.toString());
        sendPacket(data);
    }

    /**
     * Command 9, with a single status byte, 8 bytes in all.
     */
    public static void sendGpsSignal(int status) {

        byte[] len = twoBytes(8);
        byte[] ddd = new byte[8];
        ddd[0] = (byte) 0xA5;
        ddd[1] = 0x5A;
        ddd[2] = len[0];
        ddd[3] = len[1];
        ddd[4] = 9;
        ddd[5] = (byte)status;
        ddd[6] = 0x0D;
        ddd[7] = 0x0A;



        StringBuilder sb = new StringBuilder("GPS signal light command:");
        String hex = toHex(ddd);

        String message = sb.append(hex).toString();

        Log.e("HUD_BLETOOL", message);
        sendPacket(ddd);
    }

    /**
     * Command 0x10. windIdx and imgIdx are written as two-byte big-endian values, texType as all
     * four of its bytes, then one orientation byte, 16 bytes in all.
     */
    public static void sendImageData(int windIdx, int imgIdx, int texType, int orientation){

        byte[] len = twoBytes(16);
        byte[] wind = twoBytes(windIdx);
        byte[] img = twoBytes(imgIdx);
        byte[] texBytes = new byte[4];
        byte[] ddd = new byte[16];

        // Shifts by 24, 16, 8 and then 0, so texBytes holds texType big-endian; for 0x01020304 it
        // is 01 02 03 04.
        for(int i = 0; i < 4; i++){
            byte tbytes = (byte)(texType >> (3 - i) * 8 & 255);
            texBytes[i] = tbytes;
        }

        ddd[0] = (byte) 0xA5;
        ddd[1] = 0x5A;
        ddd[2] = len[0];
        ddd[3] = len[1];
        ddd[4] = 0x10;
        ddd[5] = wind[0];
        ddd[6] = wind[1];
        ddd[7] = img[0];
        ddd[8] = img[1];
        ddd[9] = texBytes[0];
        ddd[10] = texBytes[1];
        ddd[11] = texBytes[2];
        ddd[12] = texBytes[3];
        ddd[13] = (byte) orientation;
        ddd[14] = 0x0D;
        ddd[15] = 0x0A;

        StringBuilder sb = new StringBuilder();
        sb.append("sendImageData command :");
        sb.append(toHex(ddd));
        Log.e("HUD_BLETOOL", sb.toString());
        sendPacket(ddd);
    }

    /**
     * Command 6. All ten lane bytes are sent every time, whatever count says, and count keeps only
     * the low 8 bits of its int.
     */
    public static void sendLaneInfo(byte laneType,
                             int count,
                             byte lane1,
                             byte lane2,
                             byte lane3,
                             byte lane4,
                             byte lane5,
                             byte lane6,
                             byte lane7,
                             byte lane8,
                             byte lane9,
                             byte lane10) {
        byte[] len = twoBytes(19);
        byte[] ddd = new byte[19];
        ddd[0] = (byte) 0xA5;
        ddd[1] = 0x5A;
        ddd[2] = len[0];
        ddd[3] = len[1];
        ddd[4] = 6;
        ddd[5] = laneType;
        ddd[6] = (byte) count;
        ddd[7] = lane1;
        ddd[8] = lane2;
        ddd[9] = lane3;
        ddd[10] = lane4;
        ddd[11] = lane5;
        ddd[12] = lane6;
        ddd[13] = lane7;
        ddd[14] = lane8;
        ddd[15] = lane9;
        ddd[16] = lane10;
        ddd[17] = 0x0D;
        ddd[18] = 0x0A;

        StringBuilder sb = new StringBuilder();
        sb.append("Send lane information ");
        sb.append("count:").append(count).append(",");
        sb.append(lane1).append(",");
        sb.append(lane2).append(",");
        sb.append(lane3).append(",");
        sb.append(lane4).append(",");
        sb.append(lane5).append(",");
        sb.append(lane6).append(",");
        sb.append(lane7).append(",");
        sb.append(lane8).append(",");
        sb.append(lane9).append(",");
        sb.append(lane10).append(", ");
        sb.append("cmd:").append(toHex(ddd));
        Log.e("HUD_BLETOOL", sb.toString());
        sendPacket(ddd);

    }

    /**
     * Command 7. Turn codes and distances are interleaved as turn1, three-byte distance1, turn2,
     * three-byte distance2, 15 bytes in all.
     */
    public static void sendTbtInfo(int turnType1, int turnType2, int distance1, int distance2) {
        byte turn1 = (byte)turnType1;
        byte turn2 = (byte)turnType2;
        byte[] len = twoBytes(15);
        byte[] dist1Bytes = threeBytes(distance1);
        byte[] dist2Bytes = threeBytes(distance2);
        byte[] ddd = new byte[15];
        ddd[0] = (byte) 0xA5;
        ddd[1] = 0x5A;
        ddd[2] = len[0];
        ddd[3] = len[1];
        ddd[4] = 7;
        ddd[5] = turn1;
        ddd[6] = dist1Bytes[0];
        ddd[7] = dist1Bytes[1];
        ddd[8] = dist1Bytes[2];
        ddd[9] = turn2;
        ddd[10] = dist2Bytes[0];
        ddd[11] = dist2Bytes[1];
        ddd[12] = dist2Bytes[2];
        ddd[13] = 0x0D;
        ddd[14] = 0x0A;

        StringBuilder sb = new StringBuilder();
        sb.append("Send TBT information:");
        sb.append("1차(").append(turn1).append("), ");
        sb.append("2차(").append(turn2).append("), ");
        sb.append("거리1(").append(distance1).append("), ");
        sb.append("거리2(").append(distance2).append("),");
        sb.append(toHex(ddd));

        Log.e("HUD_BLETOOL", sb.toString());
        sendPacket(ddd);



    }

    /**
     * Command 0x0B, carrying the low byte of isOver.
     */
    public static void sendOverSpeed(int isOver) {
        byte[] len = twoBytes(8);
        byte[] ddd = new byte[8];
        ddd[0] = (byte) 0xA5;
        ddd[1] = 0x5A;
        ddd[2] = len[0];
        ddd[3] = len[1];
        ddd[4] = (byte) 0x0B;
        ddd[5] = (byte) isOver;
        ddd[6] = 0x0D;
        ddd[7] = 0x0A;


        StringBuilder sb = new StringBuilder();
        sb.append("Send over speed command 2: isOver=");
        sb.append(isOver);
        sb.append(", ");
        sb.append(toHex(ddd));
        Log.e("HUD_BLETOOL", sb.toString());

        sendPacket(ddd);

    }

    /**
     * Variable-length command 20 (0x14). The frame is the header, a mode byte, one byte holding
     * the UTF-8 byte count, the text from index 7, then the trailer. Example: "AB" encodes to 2
     * bytes, so the frame is 11 bytes long, with text at 7..8, 0x0D at 9 and 0x0A at 10.
     */
    public static void sendBottomInfo(String bottomInfo, int mode) {
        try {
            byte[] strBytes = bottomInfo.getBytes("UTF-8");
            int strLength = strBytes.length;
            int packetLength = strLength + 9;
            byte[] len = twoBytes(packetLength);
            byte[] ddd = new byte[packetLength];
            ddd[0] = (byte) 0xA5;
            ddd[1] = 0x5A;
            ddd[2] = len[0];
            ddd[3] = len[1];
            ddd[4] = 20;
            ddd[5] = (byte) mode;
            // The count byte keeps only the low 8 bits, so it equals strLength only while the text
            // encodes to at most 255 bytes. The two-byte length field still counts the full frame.
            ddd[6] = (byte) strLength;

            byte[] str = bottomInfo.getBytes("UTF-8");
            System.arraycopy(str, 0, ddd, 7, str.length);

            ddd[packetLength - 2] = 0x0D;
            ddd[packetLength - 1] = 0x0A;

            StringBuilder sb = new StringBuilder();
            sb.append("Send Bottom Info:").append(bottomInfo).append(", ").append(toHex(ddd));
            Log.e("HUD_BLETOOL", sb.toString());
            sendPacket(ddd);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Like sendBottomInfo but without the mode byte: command 8, a count byte at index 5, and the
     * UTF-8 name from index 6, so the frame is the name's byte count + 8.
     */
    public static void sendTbtName(String name) {
        byte[] ddd;
        try {
            byte[] strBytes = name.getBytes("UTF-8");
            int strLength = strBytes.length;
            int packetLength = strLength + 8;
            byte[] len = twoBytes(packetLength);
            ddd = new byte[packetLength];
            ddd[0] = (byte) 0xA5;
            ddd[1] = 0x5A;
            ddd[2] = len[0];
            ddd[3] = len[1];
            ddd[4] = 8;
            ddd[5] = (byte) strLength;
            byte[] nameBytes = name.getBytes("UTF-8");
            System.arraycopy(nameBytes, 0, ddd, 6, nameBytes.length);
            ddd[packetLength - 2] = 0x0D;
            ddd[packetLength - 1] = 0x0A;

            StringBuilder sb = new StringBuilder();
            sb.append("Send TBT name:").append(name).append(", ").append(toHex(ddd));
            Log.e("HUD_BLETOOL", sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            ddd = new byte[0]; // 오류 발생 시 빈 배열로 대체
        }

        // This call sits outside the try, so it also runs after a failure and then sends the empty
        // array set in the catch.
        sendPacket(ddd);
    }

    /**
     * Command 1, carrying the low 32 bits of time, big-endian. Example: 0x12345678 becomes 12 34
     * 56 78, and any higher bits are dropped.
     */
    public static void sendTime(long time) {
        byte[] len = twoBytes(11);
        byte[] timeBytes = new byte[4];
        byte[] ddd = new byte[11];
        timeBytes[0] = (byte)(time >> 24 & 255L);
        timeBytes[1] = (byte)(time >> 16 & 255L);
        timeBytes[2] = (byte)(time >> 8 & 255L);
        timeBytes[3] = (byte)(255L & time);
        ddd[0] = (byte) 0xA5;
        ddd[1] = 0x5A;
        ddd[2] = len[0];
        ddd[3] = len[1];
        ddd[4] = 0x01;
        ddd[5] = timeBytes[0];
        ddd[6] = timeBytes[1];
        ddd[7] = timeBytes[2];
        ddd[8] = timeBytes[3];
        ddd[9] = 0x0D;
        ddd[10] = 0x0A;


        StringBuilder sb = new StringBuilder();
        sb.append("Send time command 2:");
        sb.append(toHex(ddd));
        sb.append("===");
        sb.append(time);
        Log.e("HUD_BLETOOL", sb.toString());
        sendPacket(ddd);
    }

    /**
     * Command 0x11, whose one data byte is 1 when ds is true and 0 otherwise.
     */
    public static void showImage(boolean ds) {

        byte[] len = twoBytes(8);
        byte[] ddd = new byte[8];
        ddd[0] = (byte) 0xA5;
        ddd[1] = 0x5A;
        ddd[2] = len[0];
        ddd[3] = len[1];
        ddd[4] = 0x11;
        if (ds) ddd[5] = 0x1;
        else ddd[5] = 0x0;
        ddd[6] = 0x0D;
        ddd[7] = 0x0A;

        StringBuilder sb = new StringBuilder();
        sb.append("showImageData command :");
        sb.append(ds);
        sb.append(", ");
        sb.append(toHex(ddd));
        Log.e("HUD_BLETOOL", sb.toString());
        sendPacket(ddd);


    }
}
