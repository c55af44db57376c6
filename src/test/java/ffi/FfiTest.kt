/*
 * Tests a byte buffer built from an ArrayHolder over JNA Memory, plus CString decoding. It checks
 * that signed and unsigned accessors share bit patterns, that array calls count elements while
 * offsets count bytes, and that a zero address reads back as a null pointer.
 */
package ffi

import com.sun.jna.Memory
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertNull

class FfiTest {
    /**
     * Sizes the buffer to the full allocation, so each offset below plus its value's width stays
     * within n.
     */
    private fun buffer(n: Long) = ArrayHolder<Byte>(Memory(n)).toBuffer(n.toULong())

    @Test
    fun scalarsRoundTripAndUnsignedKeepTheBits() {
        val buffer = buffer(32)
        buffer.writeByte(-1, 0u)
        assertEquals(255u.toUByte(), buffer.readUByte(0u))
        buffer.writeShort(-1, 2u)
        assertEquals(UShort.MAX_VALUE, buffer.readUShort(2u))
        buffer.writeInt(-1, 4u)
        assertEquals(4294967295u, buffer.readUInt(4u))
        buffer.writeLong(-1, 8u)
        assertEquals(ULong.MAX_VALUE, buffer.readULong(8u))
        buffer.writeUInt(3000000000u, 4u)
        // 3000000000 exceeds Int.MAX_VALUE, and 3000000000 - 4294967296 gives -1294967296, the
        // same 32 bits read as signed.
        assertEquals(-1294967296, buffer.readInt(4u))
        buffer.writeFloat(1.5f, 16u)
        assertEquals(1.5f, buffer.readFloat(16u))
        buffer.writeDouble(-2.25, 24u)
        assertEquals(-2.25, buffer.readDouble(24u))
    }

    @Test
    fun arraysCountElementsButOffsetCountsBytes() {
        val buffer = buffer(32)
        buffer.writeByte(7, 10u)
        buffer.writeShorts(shortArrayOf(1, 2, 3), offset = 4u)
        // Three shorts from byte 4 fill bytes 4 to 9, so the third is at 8 and the byte at 10
        // survives.
        assertEquals(3, buffer.readShort(8u))
        assertEquals(7, buffer.readByte(10u))

        buffer.writeULongs(ulongArrayOf(ULong.MAX_VALUE, 5u), offset = 16u)
        val longs = LongArray(3)
        // Index 1 is the destination slot and offset 16 the source byte, so slot 0 stays zero and
        // MAX_VALUE reads as -1.
        buffer.readLongs(longs, index = 1u, offset = 16u, length = 2u)
        assertContentEquals(longArrayOf(0, -1, 5), longs)
    }

    @Test
    fun pointersRoundTripAndNullReadsAsNull() {
        val buffer = buffer(16)
        val target = Memory(4)
        buffer.writePointer(target, 0u)
        assertEquals(target, buffer.readPointer(0u))
        buffer.writeLong(0, 8u)
        assertNull(buffer.readPointer(8u))
    }

    @Test
    fun cStringsStopAtNulOrReadExactlyLBytes() {
        val memory = Memory(16)
        memory.write(0, byteArrayOf('h'.code.toByte(), 'i'.code.toByte(), 0, 'x'.code.toByte()), 0, 4)
        // Decoding stops at the NUL at byte 2, so the 'x' after it is excluded.
        assertEquals("hi", CString(memory).toKString())
        val utf8 = "h\u00e9\u20ac".toByteArray(Charsets.UTF_8)
        memory.write(0, utf8, 0, utf8.size)
        // The explicit length of 6 covers h (1 byte), é (2 bytes) and € (3 bytes).
        assertEquals("h\u00e9\u20ac", CString(memory).toKString(utf8.size.toULong()))
    }

    @Test
    fun toBufferHasSizeLAndReadsTheHoldersMemory() {
        val memory = Memory(8)
        memory.setInt(4, 42)
        val buffer = ArrayHolder<Int>(memory).toBuffer(8u)
        assertEquals(8u, buffer.size)
        assertEquals(42, buffer.readInt(4u))
    }
}
