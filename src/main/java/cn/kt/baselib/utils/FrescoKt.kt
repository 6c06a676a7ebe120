/*
 * Fresco helpers. One fetches a URL as a decoded bitmap and hands it to a callback. The other
 * loads a path into a SimpleDraweeView with a box blur applied.
 */
package cn.kt.baselib.utils

import android.graphics.Bitmap
import android.net.Uri

import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder

fun Any.downLoadByFresco(url: String?, onFinish: (Bitmap?) -> Unit) {
    // A null URL reports null at once, without starting a request.
    if (url == null) {
        onFinish(null)
        return
    }
    val imagePipeline = Fresco.getImagePipeline()
    val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build()
    val dataSource = imagePipeline.fetchDecodedImage(imageRequest, null)
    // CallerThreadExecutor runs the callback on whichever thread delivers the result. A failure
    // reports null.
    dataSource.subscribe(
        object : BaseBitmapDataSubscriber() {
            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                onFinish(null)
            }

            override fun onNewResultImpl(bitmap: Bitmap?) {
                onFinish(bitmap)
            }
        },
        CallerThreadExecutor.getInstance()
    )
}

/**
 * The blur is applied as a pipeline postprocessor, so the view shows the blurred image. By default
 * it uses 3 iterations at radius 5.
 */
fun SimpleDraweeView?.showBlur(path: String?, iterations: Int = 3, blurRadius: Int = 5) {
    // If either the view or the path is null, nothing is loaded and the view keeps its current
    // image.
    if (path == null || this == null) return
    val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(path))
        .setPostprocessor(
            IterativeBoxBlurPostProcessor(
                iterations,
                blurRadius
            )
        ).build()
    // Passing the old controller lets Fresco reuse it instead of building a fresh one.
    controller = Fresco.newDraweeControllerBuilder()
        .setImageRequest(request)
        .setOldController(controller).build()
}
