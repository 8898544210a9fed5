package com.valvolia.core.utils.walle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

/**
 * Reads and parses APK Signing Block's payload associated with the specified ID.
 */
public final class PayloadReader {

    private PayloadReader() {

    }

    /**
     * 读取渠道号
     *
     * @param file 文件
     * @param id   渠道 id
     * @return 字符串类型的渠道名称
     */
    public static String getString(File file, int id) {
        // Returns null when there is no signing block or no entry for this ID. Otherwise the
        // payload is decoded as UTF-8.
        byte[] data = get(file, id);
        if (data == null) {
            return null;
        }
        String s = null;
        try {
            s = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }


    /**
     * Returns APK Signing Block's payload associated with the specified ID. The ID is treated as an
     * unsigned 32-bit integer. Thus, negative values can be used to represent unsigned integers.
     *
     * @param file file
     * @param id   id
     * @return payload data
     */
    public static byte[] get(File file, int id) {
        Map<Integer, ByteBuffer> valuePair = getAll(file);
        if (valuePair == null) {
            return null;
        }

        // The map is keyed by the int ID, so an unsigned ID above 0x7FFFFFFF must be passed as its
        // negative int value.
        ByteBuffer value = valuePair.get(id);
        if (value == null) {
            return null;
        }
        return getBytes(value);
    }

    /**
     * Returns a map of all ID-value pairs in APK Signing Block's payload. IDs are treated as an
     * unsigned 32-bit integers. Thus, negative IDs can be used to represent unsigned integers.
     */
    private static Map<Integer, ByteBuffer> getAll(File apk) {
        RandomAccessFile f = null;
        FileChannel fileChannel = null;
        Map<Integer, ByteBuffer> valuePairs = null;
        try {
            f = new RandomAccessFile(apk, "r");
            fileChannel = f.getChannel();

            // Returns null when the file can't be read or has no signing block. No exception
            // reaches the caller.
            Pair<ByteBuffer, Long> find =
                    ApkUtil.findApkSigningBlock(fileChannel);
            ByteBuffer apkSigningBlock = find.getFirst();
            valuePairs = ApkUtil.findIdValues(apkSigningBlock);
        } catch (IOException ignore) {

        } catch (SignatureNotFoundException ignore) {

        } finally {
            // The channel is closed before the file. A failure to close either one is dropped, so
            // the map already read is still returned.
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return valuePairs;
    }

    /**
     * we need to get the former bytes, but ByteBuffer.array() just return the origin bytes
     */
    private static byte[] getBytes(ByteBuffer buffer) {
        byte[] byteArray = buffer.array();
        int arrayOffset = buffer.arrayOffset();
        // Copies only the bytes between position and limit, shifted by the backing array's offset.
        // For example, arrayOffset 10, position 2 and limit 6 copy array indices 12 to 15, giving
        // 4 bytes. The buffer must be array-backed, or array() throws.
        return Arrays.copyOfRange(byteArray, buffer.position() + arrayOffset,
                arrayOffset + buffer.limit());
    }
}
