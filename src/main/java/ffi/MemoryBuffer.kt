/*
 * Wraps a JNA native Pointer so Kotlin code can read and write primitive values and primitive
 * arrays at byte offsets from that address. Every method converts its unsigned offset to a signed
 * Long and passes it straight to the matching Pointer accessor, so byte order follows JNA's native
 * behavior. Unsigned variants reuse the signed accessors and reinterpret the same bits. The array
 * methods copy between a JVM array and native memory, and no state is kept between calls.
 */
package ffi

import com.sun.jna.Pointer

/**
 * Only code in the same module can construct this. handler is the base address that all offsets
 * are measured from, and size is carried alongside it as given.
 */
class MemoryBuffer internal constructor(val handler: Pointer, val size: ULong) {

    /**
     * offset is counted in bytes from handler, and a ULong below 2^63 keeps its value through
     * toLong.
     */
    fun writeByte(value: Byte, offset: ULong = 0u) {
        handler.setByte(offset.toLong(), value)

    }

    fun readByte(offset: ULong = 0u): Byte = handler.getByte(offset.toLong())
    /**
     * toByte keeps the low eight bits, so writing 200u stores the byte 0xC8, which is -56 as a
     * signed Byte.
     */
    fun writeUByte(value: UByte, offset: ULong = 0u) {
        handler.setByte(offset.toLong(), value.toByte())
    }

    /**
     * Reverses the reinterpretation in writeUByte, so a stored -56 comes back through toUByte as
     * 200u.
     */
    fun readUByte(offset: ULong = 0u): UByte = handler.getByte(offset.toLong()).toUByte()

    /**
     * Two bytes are written starting at offset, in the platform's native byte order as JNA's
     * setShort uses.
     */
    fun writeShort(value: Short, offset: ULong = 0u) {
        handler.setShort(offset.toLong(), value)

    }

    fun readShort(offset: ULong = 0u): Short = handler.getShort(offset.toLong())
    fun writeUShort(value: UShort, offset: ULong = 0u) {
        handler.setShort(offset.toLong(), value.toShort())
    }

    fun readUShort(offset: ULong = 0u): UShort = handler.getShort(offset.toLong()).toUShort()

    fun writeInt(value: Int, offset: ULong = 0u) {
        handler.setInt(offset.toLong(), value)

    }

    fun readInt(offset: ULong = 0u): Int = handler.getInt(offset.toLong())
    fun writeUInt(value: UInt, offset: ULong = 0u) {
        handler.setInt(offset.toLong(), value.toInt())
    }

    /**
     * A stored Int of -1 is returned as 4294967295u, since toUInt keeps all 32 bits.
     */
    fun readUInt(offset: ULong = 0u): UInt = handler.getInt(offset.toLong()).toUInt()

    fun writeLong(value: Long, offset: ULong = 0u) {
        handler.setLong(offset.toLong(), value)

    }

    fun readLong(offset: ULong = 0u): Long = handler.getLong(offset.toLong())
    fun writeULong(value: ULong, offset: ULong = 0u) {
        handler.setLong(offset.toLong(), value.toLong())
    }

    /**
     * This is the same bit reinterpretation at 64 bits, so a stored Long of -1 reads back as
     * ULong.MAX_VALUE.
     */
    fun readULong(offset: ULong = 0u): ULong = handler.getLong(offset.toLong()).toULong()

    fun writeFloat(value: Float, offset: ULong = 0u) {
        handler.setFloat(offset.toLong(), value)

    }

    fun readFloat(offset: ULong = 0u): Float = handler.getFloat(offset.toLong())

    fun writeDouble(value: Double, offset: ULong = 0u) {
        handler.setDouble(offset.toLong(), value)

    }

    fun readDouble(offset: ULong = 0u): Double = handler.getDouble(offset.toLong())

    fun writePointer(value: Pointer, offset: ULong = 0u) {
        handler.setPointer(offset.toLong(), value)
    }

    /**
     * JNA returns null when the stored address is zero, which is why the result is nullable.
     */
    fun readPointer(offset: ULong = 0u): Pointer? = handler.getPointer(offset.toLong())

    // index is the start position in the array, offset the byte offset in native memory
    fun writeBytes(array: ByteArray, index: ULong = 0u, offset: ULong = 0u, length: ULong = array.size.toULong()) {
        // Copies length elements from array, starting at index, into native memory beginning at
        // byte offset. Because the default length is the whole array, index must stay 0 when
        // length is left out, or the range will not fit in array.
        handler.write(offset.toLong(), array, index.toInt(), length.toInt())
    }

    fun readBytes(array: ByteArray, index: ULong = 0u, offset: ULong = 0u, length: ULong = array.size.toULong()) {
        handler.read(offset.toLong(), array, index.toInt(), length.toInt())
    }

    fun writeUBytes(
        array: UByteArray, index: ULong = 0u, offset: ULong = 0u,
        length: ULong = array.size.toULong()
    ) {
        // asByteArray views the same storage without copying, so the unsigned bytes go out
        // unchanged bit for bit.
        handler.write(offset.toLong(), array.asByteArray(), index.toInt(), length.toInt())
    }

    fun readUBytes(
        array: UByteArray, index: ULong = 0u, offset: ULong = 0u,
        length: ULong = array.size.toULong()
    ) {
        // Because asByteArray shares storage, the bytes read land directly in the caller's
        // UByteArray.
        handler.read(offset.toLong(), array.asByteArray(), index.toInt(), length.toInt())
    }

    fun writeShorts(array: ShortArray, index: ULong = 0u, offset: ULong = 0u, length: ULong = array.size.toULong()) {
        // offset stays a byte count, not an element index. With offset 4, the first Short goes to
        // bytes 4 and 5 and the second to bytes 6 and 7.
        handler.write(offset.toLong(), array, index.toInt(), length.toInt())
    }

    fun readShorts(array: ShortArray, index: ULong = 0u, offset: ULong = 0u, length: ULong = array.size.toULong()) {
        handler.read(offset.toLong(), array, index.toInt(), length.toInt())
    }

    fun writeUShorts(array: UShortArray, index: ULong = 0u, offset: ULong = 0u, length: ULong = array.size.toULong()) {
        handler.write(offset.toLong(), array.asShortArray(), index.toInt(), length.toInt())
    }

    fun readUShorts(array: UShortArray, index: ULong = 0u, offset: ULong = 0u, length: ULong = array.size.toULong()) {
        handler.read(offset.toLong(), array.asShortArray(), index.toInt(), length.toInt())
    }

    fun writeInts(array: IntArray, index: ULong = 0u, offset: ULong = 0u, length: ULong = array.size.toULong()) {
        // Each Int takes four bytes, so offset 8 starts at the third Int slot of a packed array.
        handler.write(offset.toLong(), array, index.toInt(), length.toInt())
    }

    fun readInts(array: IntArray, index: ULong = 0u, offset: ULong = 0u, length: ULong = array.size.toULong()) {
        handler.read(offset.toLong(), array, index.toInt(), length.toInt())
    }

    fun writeUInts(array: UIntArray, index: ULong = 0u, offset: ULong = 0u, length: ULong = array.size.toULong()) {
        handler.write(offset.toLong(), array.asIntArray(), index.toInt(), length.toInt())
    }

    fun readUInts(array: UIntArray, index: ULong = 0u, offset: ULong = 0u, length: ULong = array.size.toULong()) {
        handler.read(offset.toLong(), array.asIntArray(), index.toInt(), length.toInt())
    }

    fun writeLongs(array: LongArray, index: ULong = 0u, offset: ULong = 0u, length: ULong = array.size.toULong()) {
        handler.write(offset.toLong(), array, index.toInt(), length.toInt())
    }

    fun readLongs(array: LongArray, index: ULong = 0u, offset: ULong = 0u, length: ULong = array.size.toULong()) {
        handler.read(offset.toLong(), array, index.toInt(), length.toInt())
    }

    fun writeULongs(array: ULongArray, index: ULong = 0u, offset: ULong = 0u, length: ULong = array.size.toULong()) {
        handler.write(offset.toLong(), array.asLongArray(), index.toInt(), length.toInt())
    }

    fun readULongs(array: ULongArray, index: ULong = 0u, offset: ULong = 0u, length: ULong = array.size.toULong()) {
        handler.read(offset.toLong(), array.asLongArray(), index.toInt(), length.toInt())
    }

    fun writeFloats(array: FloatArray, index: ULong = 0u, offset: ULong = 0u, length: ULong = array.size.toULong()) {
        handler.write(offset.toLong(), array, index.toInt(), length.toInt())

    }

    fun readFloats(array: FloatArray, index: ULong = 0u, offset: ULong = 0u, length: ULong = array.size.toULong()) {
        handler.read(offset.toLong(), array, index.toInt(), length.toInt())
    }

    fun writeDoubles(array: DoubleArray, index: ULong = 0u, offset: ULong = 0u, length: ULong = array.size.toULong()) {
        handler.write(offset.toLong(), array, index.toInt(), length.toInt())
    }

    fun readDoubles(array: DoubleArray, index: ULong = 0u, offset: ULong = 0u, length: ULong = array.size.toULong()) {
        // Reads length Doubles of eight bytes each, so offset plus 8 times length must lie within
        // the native block that handler points to.
        handler.read(offset.toLong(), array, index.toInt(), length.toInt())
    }

}
