package ffi

import com.sun.jna.Pointer

@JvmInline
value class CString(val handler: Pointer) {
    // Reads a NUL-terminated string starting at the handler
    fun toKString(): String? {
        return handler.getString(0)
    }

    // Reads exactly l bytes and decodes them as UTF-8
    fun toKString(l: ULong): String? {
        // The ULong length becomes an Int array size, so l must fit in Int.
        val array = ByteArray(l.toInt())
        handler.read(0, array, 0, array.size)
        // Kotlin decodes this byte array as UTF-8.
        return String(array)
    }
}
