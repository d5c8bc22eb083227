/*
 * STAND-IN for MediaTek's framework class com.mediatek.common.epo.MtkEpoXmlLoader (vendor devices
 * only): reads the EPO profile from an XML file. Here the file is a java.util.Properties XML file
 * with the entries epo_enable, auto_enable (true/false) and update_period (minutes); a missing or
 * unreadable file leaves everything off.
 */
package com.mediatek.common.epo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class MtkEpoXmlLoader {
    private final Properties profile = new Properties();

    public void updateEpoProfile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            profile.loadFromXML(in);
        } catch (Exception e) {
            profile.clear();
        }
    }

    public boolean getEpoEnable() {
        return Boolean.parseBoolean(profile.getProperty("epo_enable"));
    }

    public boolean getAutoEnable() {
        return Boolean.parseBoolean(profile.getProperty("auto_enable"));
    }

    public int getUpdatePeriod() {
        return Integer.parseInt(profile.getProperty("update_period", "0").trim());
    }

    @Override
    public String toString() {
        return "MtkEpoXmlLoader" + profile;
    }
}
