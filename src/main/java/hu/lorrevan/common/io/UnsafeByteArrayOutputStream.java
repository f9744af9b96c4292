/*
 * Collects bytes in a growable array through both the OutputStream and DataOutput interfaces, with
 * multi-byte values stored big-endian. The write position is an absolute offset so UnsafeUtils can
 * store at it directly; size and System.arraycopy subtract ARRAY_BYTE_BASE_OFFSET to get an array
 * index. Each write first passes its end offset to ensureLimit, which calls grow only when the
 * array is too short. The written bytes can then be taken as a copy, a hex or decoded string, a
 * stream or ByteBuffer over the array, or an UnsafeByteArrayDataInput.
 */
package hu.lorrevan.common.io;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import hu.lorrevan.common.base.ArrayUtils;
import hu.lorrevan.utils.unsafe.UnsafeConstants;
import hu.lorrevan.utils.unsafe.UnsafeUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.apache.commons.io.input.UnsynchronizedByteArrayInputStream;

public class UnsafeByteArrayOutputStream extends OutputStream implements DataOutput {
    private static final int DEFAULT_CAPACITY = 64 * 1024;

    private byte[] buf;

    /**
     * absolute offset of the next byte to be written
     */
    private long offset;

    /**
     * absolute limit offset i.e. offset right after last possible offset
     */
    private long limit;

    public UnsafeByteArrayOutputStream() {
        this(DEFAULT_CAPACITY);
    }

    public UnsafeByteArrayOutputStream(int initialCapacity) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("Negative initial capacity: "
                    + initialCapacity);
        }
        replaceBuffer(new byte[initialCapacity]);
        // reset is final, so calling it here cannot reach an override; it puts the write offset at
        // the start of the new array.
        reset();
    }

    private void replaceBuffer(byte[] buf) {
        this.buf = buf;
        // limit must be recomputed whenever the array changes, since every capacity decision
        // compares absolute offsets against it.
        this.limit = UnsafeConstants.ARRAY_BYTE_BASE_OFFSET + getCapacity();
    }

    @SuppressFBWarnings(value = "EREP_EXPOSE_REP", justification = "This is the actual purpose of this class")
    public byte[] getBuffer() {
        return buf;
    }

    @Override
    public void write(int b) {
        ensureLimit(offset + 1);
        UnsafeUtils.putByte(buf, offset++, (byte) b);
    }

    @Override
    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // A zero-length range with off equal to b.length is accepted; any range reaching past the
        // end of b throws before anything is written.
        if ((off < 0) || (off > b.length) || (len < 0)
                || ((off + len - b.length) > 0)) {
            throw new IndexOutOfBoundsException();
        }
        ensureLimit(offset + len);
        System.arraycopy(b, off, buf, toArrayIndex(offset), len);
        offset += len;
    }

    public void write(UnsafeByteArrayOutputStream baos) {
        write(baos.buf, 0, baos.size());
    }

    private static int toArrayIndex(long offset) {
        return (int) (offset - UnsafeConstants.ARRAY_BYTE_BASE_OFFSET);
    }

    private void ensureLimit(long minLimit) {
        if (minLimit > limit) {
            grow(minLimit);
        }
    }

    public void ensureCapacity(int minCapacity) {
        // minCapacity counts bytes from the start of the array, so it is turned into the absolute
        // limit that ensureLimit compares.
        ensureLimit(UnsafeConstants.ARRAY_BYTE_BASE_OFFSET + minCapacity);
    }

    public int getCapacity() {
        return buf.length;
    }

    public void grow(long minLimit) {
        int minCapacity = toArrayIndex(minLimit);
        int oldCapacity = getCapacity();
        // Doubling is the default: at 65536 bytes, a write needing 70000 gets 131072, while one
        // needing 200000 gets exactly 200000.
        int newCapacity = oldCapacity << 1;
        if (newCapacity - minCapacity < 0) {
            newCapacity = minCapacity;
        }
        // A negative capacity means the int range was passed: it is capped at Integer.MAX_VALUE
        // unless the required size itself overflowed, which throws OutOfMemoryError.
        if (newCapacity < 0) {
            if (minCapacity < 0) {// overflow
                throw new OutOfMemoryError();
            }
            newCapacity = Integer.MAX_VALUE;
        }
        // Old contents are copied only when something has been written; otherwise a fresh array is
        // enough.
        if (offset > UnsafeConstants.ARRAY_BYTE_BASE_OFFSET) {
            replaceBuffer(Arrays.copyOf(buf, newCapacity));
        } else {
            replaceBuffer(new byte[newCapacity]);
        }
    }

    public final void reset() {
        // Keeps the array and its capacity, so the stream can be refilled without reallocating.
        offset = UnsafeConstants.ARRAY_BYTE_BASE_OFFSET;
    }

    public int size() {
        return toArrayIndex(offset);
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buf, size());
    }

    /**
     * Does nothing, so the stream stays writable after close; writeUTF depends on this.
     */
    @Override
    public void close() {

    }

    // ----------------------------------------------------------------------------------------------------------------
    // DataOutput
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public void writeBoolean(boolean v) {
        write(v ? 1 : 0);
    }

    @Override
    public void writeByte(int v) {
        write(v);
    }

    @Override
    public void writeShort(int v) {
        ensureLimit(offset + 2);
        UnsafeUtils.putShortBigEndian(buf, offset, (short) v);
        offset += 2;
    }

    @Override
    public void writeChar(int v) {
        writeShort(v);
    }

    @Override
    public void writeInt(int v) {
        ensureLimit(offset + 4);
        UnsafeUtils.putIntBigEndian(buf, offset, v);
        offset += 4;
    }

    @Override
    public void writeLong(long v) {
        ensureLimit(offset + 8);
        UnsafeUtils.putLongBigEndian(buf, offset, v);
        offset += 8;
    }

    @Override
    public void writeFloat(float v) {
        writeInt(Float.floatToIntBits(v));
    }

    @Override
    public void writeDouble(double v) {
        writeLong(Double.doubleToLongBits(v));
    }

    @Override
    public void writeBytes(String s) {
        // Each char keeps only its low eight bits; room for the whole string is ensured once
        // before the loop.
        int len = s.length();
        ensureLimit(offset + len);
        for (int i = 0; i < len; ++i) {
            UnsafeUtils.putByte(buf, offset++, (byte) s.charAt(i));
        }
    }

    @Override
    public void writeChars(String s) {
        int len = s.length();
        // Two bytes per char, high byte first.
        ensureLimit(offset + len * 2);
        for (int i = 0; i < len; ++i) {
            UnsafeUtils.putShortBigEndian(buf, offset, (short) s.charAt(i));
            offset += 2;
        }
    }

    @Override
    public void writeUTF(String s) throws IOException {
        // DataOutputStream writes the two-byte length and the modified UTF-8 bytes into this
        // stream; closing it reaches close here, which does nothing.
        try (DataOutputStream dos = new DataOutputStream(this)) {
            dos.writeUTF(s);
        }
    }

    public void writeTo(DataOutput out) throws IOException {
        out.write(buf, 0, size());
    }

    @Override
    public String toString() {
        return ArrayUtils.toHexString(buf, 0, size(), ' ');
    }

    public String toString(Charset charset) {
        return new String(buf, 0, size(), charset);
    }

    public InputStream toInputStream() {
        return new UnsynchronizedByteArrayInputStream(buf, 0, size());
    }

    public DataInput toDataInput() {
        // A copy of the first size() bytes, so the reader ends where the written data ends.
        return new UnsafeByteArrayDataInput(toByteArray());
    }

    public ByteBuffer toByteBuffer() {
        // ByteBuffer.wrap shares the array, with position 0 and limit size(); later writes into
        // the same array show through it.
        return ByteBuffer.wrap(buf, 0, size());
    }
}
