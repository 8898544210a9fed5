package com.valvolia.core.utils.walle;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Locates the APK Signing Block of an APK and splits it into its ID-value pairs.
 * <p>
 * Layout: ... entries | APK Signing Block | Central Directory | End of Central Directory (EOCD).
 * The block is: uint64 size (of the rest), pairs of (uint64 length, uint32 id, value), uint64
 * size again, and the 16-byte magic "APK Sig Block 42". All numbers are little-endian.
 */
final class ApkUtil {

    private static final int EOCD_SIG = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_CD_OFFSET_FIELD = 16;
    private static final int MAX_COMMENT_SIZE = 0xffff;

    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"
    private static final int APK_SIG_BLOCK_MIN_SIZE = 32;

    private ApkUtil() {
    }

    /**
     * Returns the whole APK Signing Block (an array-backed buffer, little-endian) and its offset
     * in the file.
     */
    static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel fileChannel)
            throws IOException, SignatureNotFoundException {
        long centralDirOffset = findCentralDirOffset(fileChannel);
        if (centralDirOffset < APK_SIG_BLOCK_MIN_SIZE) {
            throw new SignatureNotFoundException("APK too small for APK Signing Block");
        }
        // The footer right before the central directory: uint64 size, then the magic.
        ByteBuffer footer = read(fileChannel, centralDirOffset - 24, 24);
        if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
            throw new SignatureNotFoundException("No APK Signing Block before ZIP Central Directory");
        }
        long sizeInFooter = footer.getLong(0);
        if (sizeInFooter < footer.capacity() || sizeInFooter > Integer.MAX_VALUE - 8) {
            throw new SignatureNotFoundException("APK Signing Block size out of range: " + sizeInFooter);
        }
        int totalSize = (int) (sizeInFooter + 8);
        long blockOffset = centralDirOffset - totalSize;
        if (blockOffset < 0) {
            throw new SignatureNotFoundException("APK Signing Block offset out of range: " + blockOffset);
        }
        ByteBuffer block = read(fileChannel, blockOffset, totalSize);
        long sizeInHeader = block.getLong(0);
        if (sizeInHeader != sizeInFooter) {
            throw new SignatureNotFoundException("APK Signing Block sizes in header and footer do not match: "
                    + sizeInHeader + " vs " + sizeInFooter);
        }
        return Pair.of(block, blockOffset);
    }

    /**
     * Returns the ID-value pairs of the block; each value is a slice holding just the value bytes.
     */
    static Map<Integer, ByteBuffer> findIdValues(ByteBuffer apkSigningBlock) throws SignatureNotFoundException {
        ByteBuffer block = apkSigningBlock.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        // The pairs lie between the leading size and the trailing size + magic.
        int end = block.capacity() - 24;
        block.position(8);
        Map<Integer, ByteBuffer> idValues = new LinkedHashMap<>();
        int entryCount = 0;
        while (block.position() < end) {
            entryCount++;
            if (end - block.position() < 8) {
                throw new SignatureNotFoundException("Insufficient data to read size of APK Signing Block entry #" + entryCount);
            }
            long length = block.getLong();
            if (length < 4 || length > end - block.position()) {
                throw new SignatureNotFoundException("APK Signing Block entry #" + entryCount
                        + " size out of range: " + length);
            }
            int next = block.position() + (int) length;
            int id = block.getInt();
            ByteBuffer value = block.slice();
            value.limit((int) length - 4);
            idValues.put(id, value);
            block.position(next);
        }
        return idValues;
    }

    /**
     * Finds the EOCD record (searching back over a possible archive comment) and returns the
     * central directory offset it names.
     */
    private static long findCentralDirOffset(FileChannel fileChannel) throws IOException, SignatureNotFoundException {
        long fileSize = fileChannel.size();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new SignatureNotFoundException("APK too small for ZIP End of Central Directory record");
        }
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
        ByteBuffer tail = read(fileChannel, fileSize - tailSize, tailSize);
        for (int commentSize = 0; commentSize <= tailSize - EOCD_MIN_SIZE; commentSize++) {
            int eocd = tailSize - EOCD_MIN_SIZE - commentSize;
            if (tail.getInt(eocd) == EOCD_SIG && (tail.getShort(eocd + 20) & 0xffff) == commentSize) {
                long centralDirOffset = tail.getInt(eocd + EOCD_CD_OFFSET_FIELD) & 0xffffffffL;
                if (centralDirOffset > fileSize - tailSize + eocd) {
                    throw new SignatureNotFoundException("ZIP Central Directory offset out of range: " + centralDirOffset);
                }
                return centralDirOffset;
            }
        }
        throw new SignatureNotFoundException("Not a ZIP file: no End of Central Directory record");
    }

    private static ByteBuffer read(FileChannel fileChannel, long offset, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            if (fileChannel.read(buffer, offset + buffer.position()) < 0) {
                throw new IOException("Unexpected end of file at " + (offset + buffer.position()));
            }
        }
        buffer.flip();
        return buffer;
    }
}
