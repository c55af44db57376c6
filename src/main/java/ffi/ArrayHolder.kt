/*
 * Wraps a native pointer and hands it, with length l, to MemoryBuffer.
 */
package ffi

import com.sun.jna.Pointer

@JvmInline
value class ArrayHolder<T>(val handler: Pointer) {
    fun toBuffer(l: ULong): MemoryBuffer {
        return MemoryBuffer(handler, l)
    }
}
