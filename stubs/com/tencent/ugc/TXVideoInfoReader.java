// Stand-in for the LiteAV short-video SDK's video-info reader: the duration comes from any MP4's mvhd box,
// the cover is a plain solid picture. It also writes the small MP4s that the other stand-ins make.
package com.tencent.ugc;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TXVideoInfoReader {
    private static final TXVideoInfoReader sInstance = new TXVideoInfoReader();

    public static TXVideoInfoReader getInstance() {
        return sInstance;
    }

    /**
     * Unlike the SDK, which probes any video it can decode, this stub reads only an MP4 mvhd box,
     * so other files give null.
     */
    public TXVideoEditConstants.TXVideoInfo getVideoFileInfo(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long end = file.length();
            for (long at = 0; at + 8 <= end; ) {
                file.seek(at);
                long size = file.readInt() & 0xffffffffL;
                String type = new String(new byte[]{file.readByte(), file.readByte(), file.readByte(), file.readByte()}, "ISO-8859-1");
                int header = 8;
                if (size == 1) {
                    size = file.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - at;
                }
                if (size < header) return null;
                if (type.equals("moov")) {
                    end = at + size;
                    at += header;
                } else if (type.equals("mvhd")) {
                    boolean wide = file.readByte() == 1;
                    file.skipBytes(wide ? 19 : 11);
                    long timescale = file.readInt() & 0xffffffffL;
                    long units = wide ? file.readLong() : file.readInt() & 0xffffffffL;
                    if (timescale == 0) return null;
                    TXVideoEditConstants.TXVideoInfo info = new TXVideoEditConstants.TXVideoInfo();
                    info.duration = units * 1000 / timescale;
                    // The cover is always a dark grey 540×960 picture here, not a frame taken from
                    // the video as the SDK gives.
                    info.coverImage = frame(540, 960);
                    return info;
                } else {
                    at += size;
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    static Bitmap frame(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        return bitmap;
    }

    static void writeJpeg(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    public static void writeMp4(String path, long durationMs) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeInt(116);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1000);
            out.writeInt((int) durationMs);
            out.writeInt(0x10000);
            out.writeShort(0x100);
            out.write(new byte[10]);
            for (int value : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) out.writeInt(value);
            out.write(new byte[24]);
            out.writeInt(1);
        }
    }
}
