/*
 * Writes DataOutput-style values into UnsafeByteArrayOutputStream and reads them back in two ways:
 * through its own DataInput view, and through a standard DataInputStream over its InputStream
 * view. Both readers must therefore agree with DataInputStream's big-endian format. The file also
 * covers skip, available and reset on the array-backed input, bounds checking, IOUtils text
 * conversion, and copying one stream into another.
 */
package hu.lorrevan.common.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class UnsafeByteArrayStreamsTest {

    @Test
    void dataWrittenBigEndianReadsBackThroughBothInputs() throws IOException {
        // The initial capacity of 2 is far below the 42 bytes written, so the buffer has to grow.
        UnsafeByteArrayOutputStream out = new UnsafeByteArrayOutputStream(2);
        out.writeBoolean(true);
        out.writeShort(-2);
        out.writeChar('é');
        out.writeInt(0x01020304);
        out.writeLong(Long.MIN_VALUE + 5);
        out.writeFloat(1.5f);
        out.writeDouble(-2.25);
        out.writeUTF("Árvíz");
        // writeBytes stores one byte per char.
        out.writeBytes("AB");
        // Offset 1 and length 2 write only the bytes 8 and 7.
        out.write(new byte[] {9, 8, 7}, 1, 2);
        // 1 boolean + 2 short + 2 char + 4 int + 8 long + 4 float + 8 double = 29, plus 9 for the
        // UTF string (a 2-byte length and 7 bytes, since Á and í take two bytes each), plus 2 plus
        // 2, gives 42.
        assertEquals(42, out.size());

        for (DataInput in : new DataInput[] {out.toDataInput(), new DataInputStream(out.toInputStream())}) {
            assertEquals(true, in.readBoolean());
            assertEquals(-2, in.readShort());
            assertEquals('é', in.readChar());
            assertEquals(0x01020304, in.readInt());
            assertEquals(Long.MIN_VALUE + 5, in.readLong());
            assertEquals(1.5f, in.readFloat());
            assertEquals(-2.25, in.readDouble());
            assertEquals("Árvíz", in.readUTF());
            byte[] rest = new byte[4];
            in.readFully(rest);
            assertArrayEquals(new byte[] {'A', 'B', 8, 7}, rest);
        }
        // toString renders bytes as space-separated lowercase hex: true is 01, and the short -2 is
        // ff fe.
        assertEquals("01 ff fe", out.toString().substring(0, 8));
        UnsafeByteArrayDataInput input = new UnsafeByteArrayDataInput(new byte[] {1, 2, 3});
        // skipBytes returns the count actually skipped, so with only 1 byte left the next call
        // returns 1 rather than 5.
        assertEquals(2, input.skipBytes(2));
        assertEquals(1, input.available());
        assertEquals(1, input.skipBytes(5));
        input.reset();
        // After reset, bytes 1 and 2 read big-endian give 1 * 256 + 2 = 258.
        assertEquals(258, input.readUnsignedShort());
        // Offset 1 plus length 2 runs past the end of the 2-byte array.
        assertThrows(IndexOutOfBoundsException.class, () -> out.write(new byte[2], 1, 2));
    }

    @Test
    void textStreams() throws IOException {
        // The overloads without a charset must encode and decode consistently.
        assertEquals("ő", IOUtils.toString(IOUtils.toInputStream("ő")));
        assertEquals("ő", IOUtils.toString(IOUtils.toInputStream("ő".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        UnsafeByteArrayOutputStream out = new UnsafeByteArrayOutputStream();
        out.write("ő".getBytes(StandardCharsets.UTF_8));
        UnsafeByteArrayOutputStream copy = new UnsafeByteArrayOutputStream(0);
        // Appends the whole content of another output stream.
        copy.write(out);
        assertEquals("ő", copy.toString(StandardCharsets.UTF_8));
        copy.reset();
        assertEquals(0, copy.size());
    }
}
