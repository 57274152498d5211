/*
 * Declares the Retrofit endpoints the app calls on its server for user info, coins and diamonds,
 * question solving and media generation, feedback, purchases and push tokens. Each method is a
 * suspend function, so Retrofit runs the call and resumes with the decoded body. It throws on
 * network or non-2xx HTTP errors for every method except uploadByPutUrl, which returns the raw
 * Response. Most request bodies are untyped maps serialized by the configured converter, and
 * results come wrapped in ApiResponse with a per-endpoint data type. Paths start with a slash, so
 * they resolve from the host root of the base URL rather than from any base path.
 */
package com.jalvofen.panda.app.network

import com.jalvofen.libbaseimpl.network.response.ApiResponse
import com.jalvofen.panda.data.model.bean.BuyDiamondsResultBean
import com.jalvofen.panda.data.model.bean.ClaimableBean
import com.jalvofen.panda.data.model.bean.MoreQuestionFennevanRequest
import com.jalvofen.panda.data.model.bean.QuestionBeanV2
import com.jalvofen.panda.data.model.bean.QuestionScan
import com.jalvofen.panda.data.model.bean.QuestionUploadUrlResultBean
import com.jalvofen.panda.data.model.bean.QuestionVideoGeneratorResultBean
import com.jalvofen.panda.data.model.bean.QuestionVisualsGeneratorResultBean
import com.jalvofen.panda.data.model.bean.SolveStreamInfo
import com.jalvofen.panda.data.model.bean.SubscriptionInfo
import com.jalvofen.panda.data.model.bean.UserInfo
import com.jalvofen.panda.data.model.bean.UserPurch
import com.jalvofen.panda.data.model.entity.AiTutor
import kotlin.jvm.JvmSuppressWildcards
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ApiService {

    @GET("/solveNowServer/user/userInfo/v1.0")
    suspend fun userInfo(
        @Query("deviceId") deviceId: String
    ): ApiResponse<UserInfo>

    @POST("/solveNowServer/question/askMore/feedback/v1.0")
    @JvmSuppressWildcards
    suspend fun askFeedBack(
        @Body map: Map<String, Any>
    ): ApiResponse<Map<String, Any?>>

    @POST("/solveNowServer/question/AITutor/v1.2")
    @JvmSuppressWildcards
    suspend fun aiTutor(
        @Body map: Map<String, Any>
    ): ApiResponse<Any?>

    @POST("/solveNowServer/question/AITutorStatus/v1.0")
    @JvmSuppressWildcards
    suspend fun aiTutorStatus(
        @Body map: Map<String, Any>
    ): ApiResponse<List<AiTutor>>

    @FormUrlEncoded
    @POST("/solveNowServer/question/checkQuestionComplete/v1.0")
    suspend fun checkQuestionComplete(
        @Field("questionText") questionText: String,
        @Field("experimental") experimental: String,
    ): ApiResponse<Int>

    //CollectCoins
    @POST("/solveNowServer/balance/coins/v1.0")
    @JvmSuppressWildcards
    suspend fun collectCoins(
        @Body map: Map<String, Any>
    ): ApiResponse<Map<String, Any>>

    @POST("/solveNowServer/balance/coins/add/v1.0")
    @JvmSuppressWildcards
    suspend fun addUserCoinNumber(
        @Body map: Map<String, Any>
    ): ApiResponse<Map<String, Any>>

    /**
     * Each map entry becomes one query parameter through the value's toString. Retrofit rejects a
     * null key or value with an exception before the request is sent.
     */
    @GET("/solveNowServer/user/coinsInfo/v1.0")
    @JvmSuppressWildcards
    suspend fun coinsInfo(
        @QueryMap map: Map<String, @JvmSuppressWildcards Any>
    ): ApiResponse<Map<String, Any>>

    @GET("/solveNowServer/user/coinsModel/v1.0")
    @JvmSuppressWildcards
    suspend fun openUserCoinsMode(
        @QueryMap map: Map<String, @JvmSuppressWildcards Any>
    ): ApiResponse<Map<String, Any>>

    @GET("/solveNowServer/purch/checkIsClaimable/v1.0")
    @JvmSuppressWildcards
    suspend fun checkIsClaimable(
        @QueryMap map: Map<String, @JvmSuppressWildcards Any>
    ): ApiResponse<ClaimableBean>

    @POST("/solveNowServer/question/info/v2.0")
    @JvmSuppressWildcards
    suspend fun getStreamSolveDetailData(@Body map: Map<String, @JvmSuppressWildcards Any>): ApiResponse<SolveStreamInfo>

    @POST("/solveNowServer/question/feedback/v1.0")
    @JvmSuppressWildcards
    suspend fun questionFeedback(@Body map: Map<String, @JvmSuppressWildcards Any>): ApiResponse<Any?>

    @POST("/solveNowServer/user/feedback/v1.0")
    @JvmSuppressWildcards
    suspend fun feedback(@Body map: Map<String, @JvmSuppressWildcards Any>): ApiResponse<Any?>

    @POST("/solveNowServer/user/feedbackImg/v1.0")
    @JvmSuppressWildcards
    suspend fun feedbackImg(@Body map: Map<String, @JvmSuppressWildcards Any>): ApiResponse<Any?>

    /**
     * The typed request object is serialized by the configured converter instead of a loose map,
     * so its field names fix the body's keys.
     */
    @POST("/solveNowServer/question/moreQuestionFennevanClass/v1.0")
    suspend fun moreQuestionFennevanClass(
        @Body request: MoreQuestionFennevanRequest
    ): ApiResponse<List<String>>

    @POST("/solveNowServer/question/questionScan/v1.0")
    @Multipart
    suspend fun questionScan(
        @Part file: MultipartBody.Part,
        @PartMap map: Map<String, @JvmSuppressWildcards RequestBody>
    ): ApiResponse<QuestionScan>

    @POST("/solveNowServer/question/questionAnwser/v1.3")
    @Multipart
    suspend fun questionAnwser(
        @Part file: MultipartBody.Part,
        @PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>
    ): ApiResponse<Any?>

    /**
     * The two file parts are added in parameter order, followed by one part per entry of the map.
     */
    @POST("/solveNowServer/report/question/picture/cut/v1.0")
    @Multipart
    @JvmSuppressWildcards
    suspend fun uploadOcrPath(
        @Part oriPath: MultipartBody.Part,
        @Part cutPath: MultipartBody.Part,
        @PartMap map: Map<String, @JvmSuppressWildcards RequestBody>
    ): ApiResponse<Map<String, Any?>>

    @POST("/solveNowServer/v10/question/buildPreUploadUrl")
    @JvmSuppressWildcards
    suspend fun buildPreUploadUrl(
        @Body map: Map<String, Any>
    ): ApiResponse<List<QuestionUploadUrlResultBean>>

    @PUT
    suspend fun uploadByPutUrl(
        @Url url: String,
        @Header("Content-MD5") contentMd5Base64: String,
        @Header("Content-Type") contentType: String,
        @Body body: RequestBody
    ): Response<Unit>

    @POST("/solveNowServer/v1/question/fast/references")
    @JvmSuppressWildcards
    suspend fun visualAnnotationGenerator(
        @Body map: Map<String, @JvmSuppressWildcards Any>
    ): ApiResponse<Map<String, Any?>>

    @POST("/solveNowServer/v10/question/status")
    @JvmSuppressWildcards
    suspend fun questionAnswer(
        @Body map: Map<String, @JvmSuppressWildcards Any>
    ): ApiResponse<List<QuestionBeanV2>>

    /**
     * Both the wrapper's data and the map inside it are nullable here, so callers must handle a
     * missing result even when the call completes.
     */
    @POST("/solveNowServer/question/html/video/generator")
    @JvmSuppressWildcards
    suspend fun questionVideoGenerator(@Body map: Map<String, @JvmSuppressWildcards Any>):
            ApiResponse<Map<String, Any?>?>

    @POST("/solveNowServer/question/visuals/generator")
    @JvmSuppressWildcards
    suspend fun questionVisualsGenerator(
        @Body map: Map<String, @JvmSuppressWildcards Any>
    ): ApiResponse<QuestionVisualsGeneratorResultBean>

    @POST("/solveNowServer/question/html/cover/generator")
    @JvmSuppressWildcards
    suspend fun questionVideoCoverGenerator(
        @Body map: Map<String, @JvmSuppressWildcards Any>
    ): ApiResponse<QuestionVideoGeneratorResultBean>

    @GET("/solveNowServer/consume/userPurchList/v1.0")
    @JvmSuppressWildcards
    suspend fun userPurchList(
        @QueryMap map: Map<String, @JvmSuppressWildcards Any>
    ): ApiResponse<List<UserPurch>>

    @GET("/solveNowServer/consume/diamondRule/v1.0")
    suspend fun diamondRule(): ApiResponse<Map<String, Any?>>

    /**
     * value = names the query parameter explicitly and behaves the same as the positional form
     * used in userInfo.
     */
    @GET("/solveNowServer/balance/diamondBalance/v1.0")
    suspend fun diamondBalance(
        @Query(value = "deviceId") deviceId: String
    ): ApiResponse<Map<String, Any>>

    @POST("/solveNowServer/purch/verify/v1.0")
    @JvmSuppressWildcards
    suspend fun purchVerify(
        @Body map: Map<String, Any>
    ): ApiResponse<SubscriptionInfo>

    @POST("/solveNowServer/purch/buyDiamonds/v1.0")
    @JvmSuppressWildcards
    suspend fun buyDiamonds(
        @Body request: Map<String, Any>
    ): ApiResponse<BuyDiamondsResultBean>

    @POST("/solveNowServer/user/pushToken/v1.0")
    @JvmSuppressWildcards
    suspend fun savePushToken(
        @Body request: Map<String, Any?>
    ): ApiResponse<Any>

    /**
     * Shares its path with queryCommentRewards below. The two requests differ only in HTTP method
     * and in sending the map as a body rather than as query parameters.
     */
    @POST("/solveNowServer/consume/commentRewards/v1.0")
    @JvmSuppressWildcards
    suspend fun postCommentRewards(
        @Body map: Map<String, Any?>
    ): ApiResponse<Map<String, Int>>

    /**
     * The map's values are nullable, but any null entry makes Retrofit throw before sending, so
     * callers must drop nulls first.
     */
    @GET("/solveNowServer/consume/commentRewards/v1.0")
    @JvmSuppressWildcards
    suspend fun queryCommentRewards(
        @QueryMap map: Map<String, Any?>
    ): ApiResponse<Map<String, Int>>

    /**
     * The body allows null values like savePushToken's, and the response data is typed Any rather
     * than decoded into a model.
     */
    @POST("/solveNowServer/user/info/v1.1")
    @JvmSuppressWildcards
    suspend fun postUserInfo(
        @Body request: Map<String, Any?>
    ): ApiResponse<Any>
}
