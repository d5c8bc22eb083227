/*
 * Checks HttpDataProcess's packet codec. A packet ends in an 8-byte CRC trailer computed over the
 * bytes before it, and recvDataPro gives back the JSON that was sent. Damaged, short or null input
 * comes back as the bytes of "RECVLOSS".
 */
package com.zenlalio.seccenapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpDataProcessTest {

    @Test
    public void packetRoundTripsThroughCrcTrailer() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("TYPE", CommonConfig.MSG_TYPE_CLEANER_FILE);
        // Non-ASCII text, a space, a plus and a literal %20 must all survive the round trip
        // unchanged.
        map.put("PATH", "/sdcard/缓存/a b+c%20");
        String json = HttpDataProcess.MapToJson(map);
        byte[] packet = HttpDataProcess.sendDataPro(json);
        // the trailer is the CRC32 of what precedes it
        byte[] body = new byte[packet.length - 8];
        System.arraycopy(packet, 0, body, 0, body.length);
        assertEquals(HttpDataProcess.getCrc(body), ByteUtil.getLong(packet, packet.length - 8));
        assertEquals(json, new String(HttpDataProcess.recvDataPro(packet), "utf-8"));
    }

    @Test
    public void badCrcAndShortPacketsComeBackAsRecvLoss() {
        byte[] packet = HttpDataProcess.sendDataPro("{\"RESULT\":\"CP0\"}");
        // Flips the lowest bit of the trailer's last byte.
        packet[packet.length - 1] ^= 1;
        assertArrayEquals("RECVLOSS".getBytes(), HttpDataProcess.recvDataPro(packet));
        packet = HttpDataProcess.sendDataPro("{}");
        // Damages the body instead, so it no longer matches the trailer.
        packet[0] ^= 1;
        assertArrayEquals("RECVLOSS".getBytes(), HttpDataProcess.recvDataPro(packet));
        // Seven bytes cannot even hold the 8-byte trailer.
        assertArrayEquals("RECVLOSS".getBytes(), HttpDataProcess.recvDataPro(new byte[7]));
        assertArrayEquals("RECVLOSS".getBytes(), HttpDataProcess.recvDataPro(null));
    }

    @Test
    public void emptyMapGivesEmptyJsonObject() {
        assertEquals("{}", HttpDataProcess.MapToJson(new HashMap<String, String>()));
    }
}
