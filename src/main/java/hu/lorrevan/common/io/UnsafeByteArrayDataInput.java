/*
 * Reads DataInput values from a byte array, keeping the position as an absolute offset that starts
 * at ARRAY_BYTE_BASE_OFFSET so UnsafeUtils can read at it directly. readFully subtracts that base
 * again to get an array index for System.arraycopy. Multi-byte values are read big-endian, the
 * order DataOutput writes them in. reset rewinds to the first byte so the same data can be read
 * again.
 */
package hu.lorrevan.common.io;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import hu.lorrevan.utils.unsafe.UnsafeConstants;
import hu.lorrevan.utils.unsafe.UnsafeUtils;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

public class UnsafeByteArrayDataInput implements DataInput {
    private final byte[] array;
    private final long limit;
    private long offset = UnsafeConstants.ARRAY_BYTE_BASE_OFFSET;

    @SuppressFBWarnings(value = "EREP_EXPOSE_REP2", justification = "in accordance with ByteArrayInputStream")
    public UnsafeByteArrayDataInput(byte[] array) {
        this.array = array;
        // limit is the absolute offset just past the last byte; available is the distance from the
        // current offset to it.
        this.limit = UnsafeConstants.ARRAY_BYTE_BASE_OFFSET + array.length;
    }

    @Override
    public void readFully(byte[] b) {
        readFully(b, 0, b.length);
    }

    @Override
    public void readFully(byte[] b, int off, int len) {
        System.arraycopy(array, (int) (offset - UnsafeConstants.ARRAY_BYTE_BASE_OFFSET), b, off, len);
        offset += len;
    }

    @Override
    public int skipBytes(int n) {
        // Skipping is clamped to what is left: with 3 bytes available, skipBytes(10) advances 3
        // and returns 3.
        int toSkip = Math.min(n, available());
        offset += toSkip;
        return toSkip;
    }

    @Override
    public boolean readBoolean() {
        return readByte() != 0;
    }

    @Override
    public byte readByte() {
        return UnsafeUtils.getByte(array, offset++);
    }

    @Override
    public int readUnsignedByte() {
        return Byte.toUnsignedInt(readByte());
    }

    @Override
    public short readShort() {
        short ret = UnsafeUtils.getShortBigEndian(array, offset);
        offset += 2;
        return ret;
    }

    @Override
    public int readUnsignedShort() {
        return Short.toUnsignedInt(readShort());
    }

    @Override
    public char readChar() {
        // Casting the signed short keeps all 16 bits, giving the same UTF-16 unit that writeChar
        // stored.
        return (char) readShort();
    }

    @Override
    public int readInt() {
        int ret = UnsafeUtils.getIntBigEndian(array, offset);
        offset += 4;
        return ret;
    }

    @Override
    public long readLong() {
        long ret = UnsafeUtils.getLongBigEndian(array, offset);
        offset += 8;
        return ret;
    }

    @Override
    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    @Override
    @Deprecated
    public String readLine() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String readUTF() throws IOException {
        // DataInputStream.readUTF reads a two-byte length and then that many bytes of modified
        // UTF-8 through this object's own read methods.
        return DataInputStream.readUTF(this);
    }

    public int available() {
        return (int) (limit - offset);
    }

    public void reset() {
        offset = UnsafeConstants.ARRAY_BYTE_BASE_OFFSET;
    }
}
