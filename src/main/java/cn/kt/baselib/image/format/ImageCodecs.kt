/*
 * Adds animated PNG support to Fresco's image pipeline. AnimatedDecoder's format check tags a
 * header as the capability format when an acTL chunk comes before IDAT. StaticDecoder turns such
 * an encoded image into an ApngImage that only holds its bytes. DrawableFactory then turns that
 * into an APNGDrawable that plays them. The pieces link through the capability format and the
 * ApngImage type.
 */
package cn.kt.baselib.image.format

import android.graphics.drawable.Drawable

import com.facebook.imageformat.ImageFormat
import com.facebook.imagepipeline.common.ImageDecodeOptions
import com.facebook.imagepipeline.decoder.ImageDecoder
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.EncodedImage
import com.facebook.imagepipeline.image.QualityInfo
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.ByteBufferLoader

import java.nio.ByteBuffer

/**
 * Animated PNG (APNG) for Fresco: a format, the checker that recognises it, a decoder that keeps the encoded
 * bytes, and the drawable factory that plays them (APNG4Android).
 */
object ImageCodecs {
    val capability = ImageFormat("APNG", "png")

    private val PNG_SIGNATURE = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(),
        0x0D, 0x0A, 0x1A, 0x0A)

    /** Recognises a PNG whose header chunks hold an animation control chunk ("acTL") before the image data. */
    class AnimatedDecoder : ImageFormat.FormatChecker {
        // determineFormat sees at most this many leading bytes, so an acTL chunk placed beyond
        // them is not found.
        override fun getHeaderSize(): Int = 256

        override fun determineFormat(headerBytes: ByteArray, headerSize: Int): ImageFormat? {
            // Input shorter than the signature, or differing in any of its bytes, is not claimed
            // as this format.
            if (headerSize < PNG_SIGNATURE.size || (PNG_SIGNATURE.indices).any { headerBytes[it] != PNG_SIGNATURE[it] }) {
                return null
            }
            // Chunks start right after the signature.
            var pos = PNG_SIGNATURE.size
            // Each chunk is a 4-byte big-endian length, a 4-byte type, the data and a 4-byte CRC;
            // only the first 8 bytes must lie within the header.
            while (pos + 8 <= headerSize) {
                val length = ((headerBytes[pos].toInt() and 0xff) shl 24) or ((headerBytes[pos + 1].toInt() and 0xff) shl 16) or
                        ((headerBytes[pos + 2].toInt() and 0xff) shl 8) or (headerBytes[pos + 3].toInt() and 0xff)
                val type = String(headerBytes, pos + 4, 4, Charsets.US_ASCII)
                if (type == "acTL") return capability
                // A negative length means the top bit of the length field was set. IDAT means
                // image data began with no animation control, so the file is treated as a still
                // PNG.
                if (type == "IDAT" || length < 0) return null
                // Skips the length, type and CRC (12 bytes) plus the data. For example, the
                // 13-byte IHDR chunk at position 8 moves pos to 33.
                pos += 12 + length
            }
            return null
        }
    }

    /** The encoded bytes of one APNG image. */
    class ApngImage(val bytes: ByteArray) : CloseableImage() {
        private var closed = false
        override fun getSizeInBytes(): Int = bytes.size
        override fun close() {
            closed = true
        }
        override fun isClosed(): Boolean = closed
        /**
         * No size is known without decoding frames, so both dimensions report 0.
         */
        override fun getWidth(): Int = 0
        override fun getHeight(): Int = 0
    }

    class StaticDecoder : ImageDecoder {
        override fun decode(encodedImage: EncodedImage, length: Int, qualityInfo: QualityInfo,
                            options: ImageDecodeOptions): CloseableImage {
            // Reads the whole stream into memory; length, quality and options are not used.
            val bytes = encodedImage.inputStream!!.use { it.readBytes() }
            return ApngImage(bytes)
        }
    }

    class DrawableFactory : com.facebook.imagepipeline.drawable.DrawableFactory {
        override fun supportsImageType(image: CloseableImage): Boolean = image is ApngImage

        override fun createDrawable(image: CloseableImage): Drawable? {
            val bytes = (image as? ApngImage)?.bytes ?: return null
            // Each buffer request wraps the same array afresh, so every read starts at position 0.
            return APNGDrawable(object : ByteBufferLoader() {
                override fun getByteBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
            })
        }
    }
}
