/*
 * STAND-IN for MediaTek's framework class com.mediatek.common.epo.MtkEpoFileInfo (vendor
 * devices only): the EPO file's times as the GPS driver reports them.
 */
package com.mediatek.common.epo;

public class MtkEpoFileInfo {
    public long startTime;
    public long downloadTime;
    public long expireTime;
}
