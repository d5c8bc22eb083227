/*
 * STAND-IN for the GPS driver of a MediaTek device, which the EPO service reaches through the
 * vendor calls updateEPOFile() and getFileTime(long[]) of LocationManager. A host hands it to the
 * service as the location service of the Context it creates the service with (withDriver).
 * updateEPOFile takes the downloaded /data/misc/EPOTMP.DAT as the driver's /data/misc/EPO.DAT;
 * getFileTime answers the start, download and expiry times of the file it holds.
 */
package com.mediatek.epo;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.ILocationManager;
import android.location.LocationManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class EpoGpsDriver extends LocationManager {
    private static final long VALID_TIME = 30L * 24 * 3600 * 1000;

    public byte[] epoData;
    private long downloadTime;

    public EpoGpsDriver(Context context) {
        super(context, new ILocationManager.Default());
    }

    public int updateEPOFile() {
        try {
            byte[] data = Files.readAllBytes(Paths.get("/data/misc/EPOTMP.DAT"));
            Files.write(Paths.get("/data/misc/EPO.DAT"), data);
            epoData = data;
            downloadTime = System.currentTimeMillis();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public int getFileTime(long[] info) {
        if (epoData == null) {
            return -1;
        }
        info[0] = downloadTime;
        info[1] = downloadTime;
        info[2] = downloadTime + VALID_TIME;
        return 0;
    }

    /** A Context whose location service is this driver. */
    public Context withDriver(Context base) {
        return new ContextWrapper(base) {
            @Override
            public Object getSystemService(String name) {
                return Context.LOCATION_SERVICE.equals(name) ? EpoGpsDriver.this : super.getSystemService(name);
            }
        };
    }
}
