// Stand-in for Minecraft's net.minecraft.network.PacketByteBuf (class_2540): a byte buffer written at
// its end and read from its front, with VarInts and length-prefixed byte arrays.
package net.minecraft;

import java.util.Arrays;

public class class_2540 {
    private byte[] data;
    private int writeIndex, readIndex;

    public class_2540() { data = new byte[64]; }

    /** Host side: a buffer to read these bytes from. */
    public class_2540(byte[] bytes) { data = bytes.clone(); writeIndex = bytes.length; }

    /** Host side: the bytes written. */
    public byte[] toByteArray() { return Arrays.copyOf(data, writeIndex); }

    public int readableBytes() { return writeIndex - readIndex; }

    /** writeByte() */
    public class_2540 method_52997(int value) {
        if (writeIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writeIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readIndex >= writeIndex) throw new IndexOutOfBoundsException("readerIndex(" + readIndex + ") + length(1) exceeds writerIndex(" + writeIndex + ")");
        return data[readIndex++];
    }

    /** writeVarInt(): seven bits a byte, low first, the top bit set while more follow. */
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            method_52997((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return method_52997(value);
    }

    /** readVarInt() */
    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** Netty's writeBytes(byte[]): the bytes alone. */
    public class_2540 writeBytes(byte[] bytes) {
        for (byte b : bytes) method_52997(b);
        return this;
    }

    /** Netty's readBytes(byte[]): fills the array from the buffer. */
    public class_2540 readBytes(byte[] into) {
        if (into.length > readableBytes()) throw new IndexOutOfBoundsException("length(" + into.length + ") exceeds readable bytes(" + readableBytes() + ")");
        System.arraycopy(data, readIndex, into, 0, into.length);
        readIndex += into.length;
        return this;
    }

    /** writeByteArray(): the length as a VarInt, then the bytes. */
    public class_2540 method_10813(byte[] bytes) {
        method_10804(bytes.length);
        return writeBytes(bytes);
    }

    /** readByteArray() */
    public byte[] method_10795() {
        int n = method_10816();
        // IllegalStateException here, where the game throws Netty's DecoderException with this
        // message.
        if (n < 0 || n > readableBytes()) throw new IllegalStateException("ByteArray with size " + n + " is bigger than allowed " + readableBytes());
        byte[] out = Arrays.copyOfRange(data, readIndex, readIndex + n);
        readIndex += n;
        return out;
    }
}
