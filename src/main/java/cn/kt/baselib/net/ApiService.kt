package cn.kt.baselib.net

import io.reactivex.Flowable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

@JvmSuppressWildcards
interface ApiService {

    /**
     * get请求
     * @param map 参数
     * @param url 链接
     * @return Flowable<ResponseBody>
     */
    @GET
    fun get(@Url url: String, @QueryMap map: Map<String, Any> = emptyMap()): Flowable<ResponseBody>


    /**
     * post请求
     * @param map 参数
     * @param url 链接
     * @return Flowable<ResponseBody>
     */
    @FormUrlEncoded
    @POST
    fun post(@Url url: String, @FieldMap map: Map<String, Any> = emptyMap()): Flowable<ResponseBody>


    /**
     * delete请求
     * @param url 链接
     * @return Flowable<ResponseBody>
     */
    @DELETE
    fun delete(@Url url: String): Flowable<ResponseBody>

    /**
     * delete请求
     * @param url 链接
     * @param map 参数
     * @return Flowable<ResponseBody>
     */
    @DELETE
    fun delete(@Url url: String,@QueryMap map: Map<String, String> = emptyMap()): Flowable<ResponseBody>

    /**
     * delete请求
     * 参数放在请求体中
     * @param data 请求体
     * @param url 链接
     * @return Flowable<ResponseBody>
     */
    @HTTP(method = "DELETE", hasBody = true)
    fun delete(@Url url: String, @Body data: RequestBody): Flowable<ResponseBody>

    /**
     * put请求
     * @param map 参数
     * @param url 链接
     * @return Flowable<ResponseBody>
     */
    @FormUrlEncoded
    @PUT
    fun put(@Url url: String, @FieldMap map: Map<String, Any> = emptyMap()): Flowable<ResponseBody>

    /**
     * put请求
     *
     * @param url 链接
     * @return Flowable<ResponseBody>
     */
    @PUT
    fun put(@Url url: String): Flowable<ResponseBody>

    /**
     * 传json到Service
     */
    @POST
    fun post(@Url url: String, @Body data: RequestBody): Flowable<ResponseBody>

    /**
     * 传json到Service
     */
    @PUT
    fun put(@Url url: String, @Body data: RequestBody): Flowable<ResponseBody>

    /**
     * 文件上传
     *
     */
    @Multipart
    @POST
    fun uploadFile(@Url url: String, @Part file: List<MultipartBody.Part>): Flowable<ResponseBody>

    /**
     * 下载
     *
     * @param fileUrl 下载文件的链接
     * @return 返回值需要使用ResponseBody
     */
    @Streaming
    @GET
    fun downloadFileUrl(@Url fileUrl: String): Flowable<ResponseBody>
}
