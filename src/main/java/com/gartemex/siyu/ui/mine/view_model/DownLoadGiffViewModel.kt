/*
 * Downloads a file from a URL to a local path picked by GiftUtil, streaming the response body to
 * disk inside an Rx chain. downloadGiff resolves the path, requests the body and hands it to
 * writeFile inside flatMap. The path is emitted only after the copy finishes, and an IOException
 * from the copy ends the chain as an error.
 */
package com.gartemex.siyu.ui.mine.view_model

import cn.kt.baselib.utils.ioScheduler

import com.gartemex.siyu.LApplication
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.viewmodel.BaseApiViewModel
import com.gartemex.siyu.ui.mine.bean.WalletInfoBean
import com.gartemex.siyu.util.GiftUtil

import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.ResponseBody

class DownLoadGiffViewModel : BaseApiViewModel<WalletInfoBean>() {
    fun downloadGiff(url: String) {
        // A null path ends the call at once, and the check below also skips an empty path, so only
        // a non-empty path starts a download.
        val path = GiftUtil.checkGiftPathByUrl(LApplication.app, url) ?: return
        if (!path.isNullOrEmpty()) {
            ioScheduler(Api.get().downloadFileUrl(url))
                .flatMap {
                    // writeFile removes the partial file and rethrows IOException, so the path below
                    // is emitted only when the write completes.
                    writeFile(it, path)
                    Flowable.just(path)
                }
                .subscribe(object : DisposableSubscriber<String>() {
                    override fun onError(t: Throwable?) {
                    }

                    override fun onNext(t: String?) {
                    }

                    override fun onComplete() {
                    }

                })
        }
    }

    /**
     * Copies the body to the file in 4 KB chunks and flushes after each write. The nested use
     * calls close the buffered stream, then the file stream, then the body stream, even when a
     * read or write throws.
     */
    private fun writeFile(body: ResponseBody, path: String): Unit {
        try {
            val inputStream = body.byteStream()
            val file = File(path)
            inputStream.use {
                FileOutputStream(file).use { fileOutputStream ->
                    BufferedInputStream(inputStream).use { bis ->
                        val bytes = ByteArray(1024 * 4)
                        var length: Int
                        // read returns -1 at end of stream and otherwise the number of bytes
                        // filled, so a short last chunk writes only the bytes it holds.
                        while ((bis.read(bytes).also { length = it }) != -1) {
                            fileOutputStream.write(bytes, 0, length)
                            fileOutputStream.flush()
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            File(path).delete()
            throw e
        }

    }

    override fun loadData(vararg params: Any) {
    }

}
