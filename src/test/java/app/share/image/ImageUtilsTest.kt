/*
 * Covers how BitmapUtils and UriUtils answer when there is nothing to return: a malformed download
 * url, picked images whose providers expose no file path, and a gallery insert whose write is
 * refused. In each of these cases the tests expect null rather than an exception. A quality-only
 * compression check confirms the width is kept and a new bitmap comes back. NamesOnlyProvider is
 * registered under a documents authority, so UriUtils queries a real provider that answers with a
 * display name only.
 */
package app.share.image

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.random.Random

/** A picked image's provider that, like most apps' own, has no _data column. */
class NamesOnlyProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Whatever projection is requested, the cursor has a single DISPLAY_NAME column with one row,
     * so any lookup of a _data column finds no such column.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("a.jpg")) }
    override fun getType(uri: Uri) = "image/jpeg"
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class ImageUtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun downloadOfAMalformedUrlGivesNull() {
        // A string with no scheme cannot form a URL, and downloadBitmap must return null rather
        // than throw.
        assertNull(BitmapUtils.downloadBitmap("no url"))
    }

    @Test
    fun compressQualityOnlyReturnsTheCompressedImage() {
        val random = Random(7)
        // Each pixel is random with its alpha byte forced to 0xff, so the image is opaque noise
        // that compresses poorly. Seed 7 keeps the image identical on every run.
        val photo = Bitmap.createBitmap(IntArray(200 * 200) { random.nextInt() or (0xff shl 24) }, 200, 200, Bitmap.Config.ARGB_8888)
        val compressed = BitmapUtils.compressQualityOnly(photo, 20_000)
        // Only the quality may drop, so the width stays at 200. sameAs being false shows a new
        // bitmap came back rather than the input.
        assertEquals(200, compressed.width)
        assertFalse(compressed.sameAs(photo))
    }

    @Test
    fun pickedImageWithoutAFilePathHasNoPathNorUri() {
        val downloads = "com.android.providers.downloads.documents"
        val other = "com.other.documents"
        // Both authorities are registered as resolvers of PROVIDER_INTERFACE, so DocumentsContract
        // treats uris of either authority as document uris.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE), listOf(downloads, other).map {
            ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = it } }
        })
        // Only the other authority gets a working provider. The downloads authority has nothing
        // behind it to query.
        Robolectric.setupContentProvider(NamesOnlyProvider::class.java, other)
        // Downloads on newer Android: a non-numeric document id.
        assertNull(UriUtils.getPath(app, DocumentsContract.buildDocumentUri(downloads, "msf:31")))
        // A document of another provider, and a plain content uri of it (no _data column).
        assertNull(UriUtils.getUriFromIntent(app, Intent().setData(DocumentsContract.buildDocumentUri(other, "image:4"))))
        assertNull(UriUtils.getUriFromIntent(app, Intent().setData(Uri.parse("content://$other/image/4"))))
    }

    @Test
    fun failedGalleryInsertGivesNoUri() {
        // As without the storage permission: the gallery refuses the image's content.
        shadowOf(app.contentResolver).registerOutputStreamSupplier(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1")) {
            throw SecurityException("no storage permission")
        }
        // The refused write must be caught inside saveImageUri, which then returns null.
        assertNull(UriUtils.saveImageUri(app, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)))
    }
}
