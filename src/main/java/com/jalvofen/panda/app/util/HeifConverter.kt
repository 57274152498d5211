package com.jalvofen.panda.app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Utility class for converting HEIF/HEIC images to JPEG format
 * Uses BitmapFactory below API 28 and ImageDecoder for API 28+
 */
object HeifConverter {
    
    /**
     * Converts HEIF file to JPEG format
     * @param context Android context
     * @param inputFile HEIF input file
     * @param outputFile JPEG output file
     * @return true if conversion succeeded, false otherwise
     */
    fun convertHeifFileToJpeg(context: Context, inputFile: File, outputFile: File): Boolean {
        return try {
            // ImageDecoder exists only from API 28, so older devices fall back to BitmapFactory.
            // The file is wrapped in a file Uri so both public entry points share one decoder
            // path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // For API 28+, use ImageDecoder with Source
                val uri = android.net.Uri.fromFile(inputFile)
                convertUriWithImageDecoder(context, uri, outputFile)
            } else {
                // Below API 28, use BitmapFactory
                convertFileWithBitmapFactory(inputFile, outputFile)
            }
        } catch (e: Exception) {
            // The helpers catch their own exceptions and return false without reaching this block.
            // This event therefore records only exceptions that escape them.
            LogUtils.debugInfo("HeifConverter", "Failed to convert HEIF file: ${e.message}")
            FirebaseLogger.logEvent("Heif_Convert_Failed", mapOf(
                "error_type" to e.javaClass.simpleName,
                "error_message" to (e.message ?: "unknown"),
                "api_level" to Build.VERSION.SDK_INT
            ))
            false
        }
    }

    /**
     * Converts a HEIF/HEIC file from a content URI to a JPEG file
     * 
     * @param context Application context
     * @param uri Content URI to the HEIF/HEIC file
     * @param outputFile File where the JPEG will be saved
     * @return true if conversion was successful, false otherwise
     */
    fun convertHeifToJpeg(context: Context, uri: Uri, outputFile: File): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                convertUriWithImageDecoder(context, uri, outputFile)
            } else {
                convertUriWithBitmapFactory(context, uri, outputFile)
            }
        } catch (e: Exception) {
            LogUtils.debugInfo("HeifConverter", "Failed to convert HEIF: ${e.message}")
            FirebaseLogger.logEvent("Heif_Convert_Failed", mapOf(
                "error_type" to e.javaClass.simpleName,
                "error_message" to (e.message ?: "unknown"),
                "api_level" to Build.VERSION.SDK_INT
            ))
            false
        }
    }
    
    /**
     * Callers must check SDK_INT against P before calling this.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    private fun convertUriWithImageDecoder(context: Context, uri: Uri, outputFile: File): Boolean {
        var bitmap: Bitmap? = null
        return try {
            // Create ImageDecoder source from URI and decode to a software bitmap
            val source = ImageDecoder.createSource(context.contentResolver, uri)
            // The header info and source arguments are ignored. Only the allocator is changed, so
            // the default size and color handling apply.
            bitmap = ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
                configureSoftwareDecoder(decoder)
            }
            
            // This is checked before the output file is opened, so a recycled bitmap leaves no
            // empty JPEG behind.
            if (bitmap.isRecycled) {
                return false
            }
            
            // Write bitmap to JPEG file
            FileOutputStream(outputFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                out.flush()
            }
            
            // Verify the file was written
            if (outputFile.exists() && outputFile.length() > 0) {
                LogUtils.debugInfo("HeifConverter", "Successfully converted HEIF to JPEG: ${outputFile.absolutePath}")
                // Only this decoder path logs a success event. The BitmapFactory paths log locally
                // only.
                FirebaseLogger.logEvent("Heif_Convert_Success", mapOf(
                    "output_size" to outputFile.length(),
                    "bitmap_width" to bitmap.width,
                    "bitmap_height" to bitmap.height
                ))
                true
            } else {
                false
            }
        } catch (e: Exception) {
            LogUtils.debugInfo("HeifConverter", "ImageDecoder conversion failed: ${e.message}")
            false
        } finally {
            // Clean up bitmap
            bitmap?.let {
                if (!it.isRecycled) {
                    it.recycle()
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private fun configureSoftwareDecoder(decoder: ImageDecoder) {
        // Decode into a software bitmap so its pixels stay CPU-readable.
        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
    }
    
    private fun convertUriWithBitmapFactory(context: Context, uri: Uri, outputFile: File): Boolean {
        var bitmap: Bitmap? = null
        return try {
            // A provider that yields no stream returns false with no log entry. The bitmap is
            // still null, so the finally block does nothing.
            val inputStream = context.contentResolver.openInputStream(uri) ?: return false
            bitmap = inputStream.use {
                android.graphics.BitmapFactory.decodeStream(it)
            }
            
            // decodeStream returns null when the format cannot be decoded. Below API 28 this is
            // the expected result on devices without HEIF support.
            if (bitmap == null || bitmap.isRecycled) {
                LogUtils.debugInfo("HeifConverter", "BitmapFactory failed to decode HEIF (may not be supported on this device)")
                return false
            }
            
            // Write bitmap to JPEG file
            FileOutputStream(outputFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                out.flush()
            }
            
            // Verify the file was written
            if (outputFile.exists() && outputFile.length() > 0) {
                LogUtils.debugInfo("HeifConverter", "Successfully converted HEIF to JPEG with BitmapFactory: ${outputFile.absolutePath}")
                true
            } else {
                false
            }
        } catch (e: Exception) {
            LogUtils.debugInfo("HeifConverter", "BitmapFactory conversion failed: ${e.message}")
            false
        } finally {
            // Clean up bitmap
            bitmap?.let {
                if (!it.isRecycled) {
                    it.recycle()
                }
            }
        }
    }
    
    /**
     * This reads directly from the path instead of through a ContentResolver, so no Uri permission
     * is involved.
     */
    private fun convertFileWithBitmapFactory(inputFile: File, outputFile: File): Boolean {
        var bitmap: Bitmap? = null
        return try {
            bitmap = android.graphics.BitmapFactory.decodeFile(inputFile.absolutePath)
            if (bitmap == null || bitmap.isRecycled) {
                LogUtils.debugInfo("HeifConverter", "BitmapFactory failed to decode HEIF file (may not be supported on this device)")
                return false
            }
            // Write bitmap to JPEG file
            FileOutputStream(outputFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                out.flush()
            }
            if (outputFile.exists() && outputFile.length() > 0) {
                LogUtils.debugInfo("HeifConverter", "Successfully converted HEIF file to JPEG with BitmapFactory: ${outputFile.absolutePath}")
                true
            } else {
                false
            }
        } catch (e: Exception) {
            LogUtils.debugInfo("HeifConverter", "BitmapFactory file conversion failed: ${e.message}")
            false
        } finally {
            bitmap?.let {
                if (!it.isRecycled) {
                    it.recycle()
                }
            }
        }
    }
    
    /**
     * Checks if a URI points to a HEIF/HEIC file
     */
    fun isHeifFormat(context: Context, uri: Uri): Boolean {
        // A null MIME type, such as from an unresolvable Uri, counts as not HEIF.
        val mimeType = UriIO.getMimeType(context, uri)
        return mimeType != null && (
            mimeType.equals("image/heif", ignoreCase = true) ||
            mimeType.equals("image/heic", ignoreCase = true) ||
            mimeType.equals("image/heif-sequence", ignoreCase = true)
        )
    }
    
    /**
     * Checks if a file contains HEIF/HEIC data by reading its header
     * HEIF files start with 'ftyp' box at offset 4
     */
    fun isHeifFile(file: File): Boolean {
        // Twelve bytes cover the box size (4), the 'ftyp' type (4) and the major brand (4).
        // Shorter files are rejected without being opened.
        if (!file.exists() || file.length() < 12) return false
        
        return try {
            val header = ByteArray(12)
            val inputStream = FileInputStream(file)
            inputStream.read(header)
            inputStream.close()
            
            // Look for the 'ftyp' box and a HEIF brand in the header
            val headerString = header.toString(Charsets.ISO_8859_1)
            // An ISO-BMFF file passes only when its first 12 bytes hold both an 'ftyp' box and
            // a HEIF major brand; video brands such as isom, mp42 or qt fail.
            headerString.contains("ftyp", ignoreCase = true) &&
                headerString.substring(8).lowercase() in setOf(
                    "heic", "heix", "heim", "heis", "hevc", "hevx", "hevm", "hevs",
                    "heif", "mif1", "msf1", "avif", "avis"
                )
        } catch (e: Exception) {
            LogUtils.debugInfo("HeifConverter", "Failed to check HEIF header: ${e.message}")
            false
        }
    }
}
