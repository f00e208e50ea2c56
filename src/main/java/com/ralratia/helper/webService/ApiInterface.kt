/*
 * Declares the app's HTTP endpoints for Retrofit, which builds the implementation at runtime from
 * these annotations. Every method returns an unexecuted Call<ResponseBody>, so the caller chooses
 * whether to execute or enqueue it, and must read and close the raw body itself because no
 * response type is converted here. Paths come from constants on API and are resolved against the
 * base URL given to the Retrofit builder. Requests carry their data in one of four ways: a
 * prebuilt RequestBody, form fields, a multipart part or a query parameter.
 */
package com.ralratia.helper.webService

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Annotation arguments must be compile-time constants, so every API member used here has to be a
 * const val or a literal.
 */
interface ApiInterface {

    @GET(API.splash)
    fun splash(): Call<ResponseBody>

    @GET(API.countryList)
    fun countryList(): Call<ResponseBody>

    /**
     * The RequestBody is sent exactly as built, with its own content type, so the caller has to
     * serialise the payload and choose the media type.
     */
    @POST(API.register)
    fun register(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.verifyPhoneNumber)
    fun verifyPhoneNumber(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.resendOtp)
    fun resendOtp(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    /**
     * The x-api-key value is passed on each call, so callers of this method and of the other
     * header-carrying methods below must supply it every time. Because the parameter is a non-null
     * String, the header is always present on these requests.
     */
    @POST(API.walletBalance)
    fun walletBalance(
            @Header("x-api-key") xapiKeyValue: String,
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.login)
    fun login(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.forgotPassword)
    fun forgotPassword(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @GET(API.getNotificationList)
    fun getNotificationList(
    ): Call<ResponseBody>

    /**
     * opponent_id is added as a URL-encoded query parameter. An empty string still produces the
     * parameter, with no value after the equals sign.
     */
    @GET(API.getProfile)
    fun getProfile(
            @Query("opponent_id") opponentId: String
    ): Call<ResponseBody>

    @POST(API.editProfile)
    fun editProfile(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @Multipart
    @POST(API.updateProfile)
    fun updateProfile(
            @Part profileImage: MultipartBody.Part?
    ): Call<ResponseBody>

    @POST(API.refreshToken)
    fun refreshToken(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @GET(API.diamondList)
    fun diamondList(
    ): Call<ResponseBody>

    @POST(API.requestDiamondPurchase)
    fun requestDiamondPurchase(
            @Header("x-api-key") xapiKeyValue: String,
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    /**
     * The single form field d is sent as application/x-www-form-urlencoded, and its contents are
     * prepared entirely by the caller. The next two endpoints take the same shape.
     */
    @FormUrlEncoded
    @POST(API.registerMobileWallet)
    fun registerMobileWalletSingle(
            @Field("d") d: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST(API.checkCustomerMobileNo)
    fun checkCustomerMobileNo(
            @Field("d") d: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST(API.ooredooServerRequest)
    fun ooredooServerRequest(
            @Field("d") d: String
    ): Call<ResponseBody>

    /**
     * The Kotlin parameter is named d, but the field is sent as data, because Retrofit uses the
     * annotation value and not the parameter name.
     */
    @FormUrlEncoded
    @POST(API.mobileQuaveriaPg)
    fun mobileQuaveriaPg(
            @Field("data") d: String
    ): Call<ResponseBody>

    @POST(API.purchaseSucess)
    fun purchaseSucess(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    /**
     * Unlike most calls here, this one sends separate form fields. Retrofit writes app_version as
     * decimal text, so 42 becomes app_version=42.
     */
    @FormUrlEncoded
    @POST(API.changePassword)
    fun changePassword(
            @Field("old_password") old_password: String,
            @Field("password") password: String,
            @Field("refresh_token") refresh_token: String,
            @Field("app_version") app_version: Int
    ): Call<ResponseBody>

    @POST(API.logout)
    fun logout(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @GET(API.getGameRules)
    fun getGameRules(
    ): Call<ResponseBody>

    @POST(API.contactUs)
    fun contactUs(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.quaveriaConnect)
    fun quaveriaConnect(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @GET(API.quaveriaTermsCondition)
    fun quaveriaTermsCondition(
    ): Call<ResponseBody>

    @GET(API.document)
    fun document(
    ): Call<ResponseBody>


    @POST(API.gameResult)
    fun gameResult(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.diamondPurchase)
    fun diamondPurchase(
            @Body requestBody: RequestBody): Call<ResponseBody>

    @POST(API.advertiseViewClick)
    fun advertiseViewClick(@Body request: RequestBody): Call<ResponseBody>

    @GET(API.notificationCount)
    fun notificationCount(): Call<ResponseBody>

    @POST(API.notificationRead)
    fun notificationRead(@Body request: RequestBody): Call<ResponseBody>

    @POST(API.sponsorView)
    fun sponsorView(@Body request: RequestBody): Call<ResponseBody>

    @GET(API.sponsorList)
    fun sponsorList(): Call<ResponseBody>

    @GET(API.mileStoneList)
    fun mileStoneList(): Call<ResponseBody>

    @POST(API.checkGameInvitationStatus)
    fun checkGameInvitationStatus(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.userQuestionAnwer)
    fun userQuestionAnwer(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.checkGameCompleteStatus)
    fun checkGameCompleteStatus(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @GET(API.getReward)
    fun getReward(
    ): Call<ResponseBody>

    @POST(API.enterLeague)
    fun enterLeague(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>


    /**
     * This confirmation call and the sendMoney call below need the same per-call x-api-key header
     * as walletBalance and requestDiamondPurchase.
     */
    @POST(API.sendMoneyConfirmation)
    fun sendMoneyConfirmation(
            @Header("x-api-key") xapiKeyValue: String,
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.sendMoney)
    fun sendMoney(
            @Header("x-api-key") xapiKeyValue: String,
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.inviteFriend)
    fun inviteFriend(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.startGame)
    fun startGame(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.submitAnswer)
    fun submitAnswer(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.quaveriaRegistration)
    fun quaveriaRegistration(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.quaveriaLogin)
    fun quaveriaLogin(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @GET(API.withdrawAmountList)
    fun withdrawAmountList(
    ): Call<ResponseBody>

    @POST(API.gameWithdraw)
    fun gameWithdraw(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.userStatus)
    fun userStatus(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.quaveriaRewardWithdraw)
    fun quaveriaRewardWithdraw(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.userGivenAnswerList)
    fun userGivenAnswerList(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.initiateWithdraw)
    fun initiateWithdraw(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.confirmWithdraw)
    fun confirmWithdraw(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST(API.cancelWithdraw)
    fun cancelWithdraw(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    /**
     * Like the other withdraw calls, this only builds the request. Nothing reaches the server
     * until the returned Call is executed or enqueued, and a Call can run only once unless it is
     * cloned.
     */
    @POST(API.paypalWithdraw)
    fun paypalWithdraw(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>
}
