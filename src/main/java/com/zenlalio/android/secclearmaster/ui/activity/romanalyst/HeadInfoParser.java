/*
 * Reads just enough of an archive's start to tell ZIP, RAR or neither, and whether it is
 * encrypted. It checks the first four bytes. For ZIP it reads the first entry's flags. For RAR it
 * checks the rest of the marker, then either the main header's password flag or the first
 * following header's type and flags. All multi-byte fields are read little-endian through
 * readShort.
 */
package com.zenlalio.android.secclearmaster.ui.activity.romanalyst;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 解析压缩包头部：ZIP 看第一个本地文件头的加密标志，RAR(1.5-4.x) 看主头的密码标志和第一个文件头的加密标志。
 */
public class HeadInfoParser {
    /* ZIP general purpose flag: entry encrypted */
    private static final int ZIP_FLAG_ENCRYPTED = 0x0001;
    /* RAR main header flag: headers encrypted with a password */
    private static final int RAR_MAIN_PASSWORD = 0x0080;
    /* RAR file header type and its flag: file data encrypted */
    private static final int RAR_FILE_HEAD = 0x74;
    private static final int RAR_FILE_ENCRYPTED = 0x0004;

    /**
     * Throws IOException when the stream ends inside a header.
     */
    public static HeadInfo parse(InputStream in) throws IOException {
        // readFully throws EOFException, which is an IOException, when the input is short, so
        // files shorter than four bytes throw instead of coming back as unknown.
        DataInputStream data = new DataInputStream(in);
        HeadInfo info = new HeadInfo();
        byte[] sign = new byte[4];
        data.readFully(sign);
        if (sign[0] == 'P' && sign[1] == 'K' && sign[2] == 3 && sign[3] == 4) {
            info.type = HeadInfo.TYPE_ZIP;
            data.readFully(new byte[2]); // version needed to extract
            // The flag field follows the two version bytes, and only its lowest bit is tested.
            info.encrypted = (readShort(data) & ZIP_FLAG_ENCRYPTED) != 0;
        } else if (sign[0] == 'R' && sign[1] == 'a' && sign[2] == 'r' && sign[3] == '!') {
            byte[] rest = new byte[3];
            data.readFully(rest);
            if (rest[0] != 0x1a || rest[1] != 0x07 || rest[2] != 0x00) {
                // Only "Rar!" without the rest of the marker gives an unknown, unencrypted result.
                return info;
            }
            info.type = HeadInfo.TYPE_RAR;
            // main header: crc(2) type(1) flags(2) size(2) ...
            data.readFully(new byte[3]);
            int mainFlags = readShort(data);
            int mainSize = readShort(data);
            if ((mainFlags & RAR_MAIN_PASSWORD) != 0) {
                info.encrypted = true;
            } else {
                // mainSize includes the 7 bytes already read (crc, type, flags, size), so the rest
                // is skipped. For example, 13 skips 6. A size below 7 skips nothing.
                data.readFully(new byte[Math.max(0, mainSize - 7)]);
                // The next header's two CRC bytes come before its type byte.
                data.readFully(new byte[2]);
                int headType = data.readUnsignedByte();
                int headFlags = readShort(data);
                // Encrypted only when that header is a file header with its encrypted bit set. Any
                // other header type gives false.
                info.encrypted = headType == RAR_FILE_HEAD && (headFlags & RAR_FILE_ENCRYPTED) != 0;
            }
        }
        return info;
    }

    // little-endian unsigned 16 bits
    private static int readShort(DataInputStream data) throws IOException {
        // Low byte first. For example, bytes 0x34 then 0x12 give 0x1234.
        int low = data.readUnsignedByte();
        return low | (data.readUnsignedByte() << 8);
    }
}
