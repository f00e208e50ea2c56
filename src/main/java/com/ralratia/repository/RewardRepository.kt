package com.ralratia.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.ralratia.helper.aPIInterface
import com.ralratia.helper.getJsonRequestBody
import com.ralratia.response.GeneralResponse
import com.ralratia.response.InitiateWithdrawAmountResponse
import com.ralratia.response.RewardListResponse
import com.ralratia.response.WithdrawAmountResponse
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Rewards and withdrawals of the game wallet. Calls with LiveData show progress before enqueueing,
 * clear it in both callbacks and post the parsed body, or error body.
 */
class RewardRepository {

    fun callRewardListAPI(progressVisibility: MutableLiveData<Boolean>, rewardListResponse: MutableLiveData<RewardListResponse>) {
        progressVisibility.value = true
        aPIInterface.getReward().enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressVisibility.value = false
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    rewardListResponse.value = Gson().fromJson(response.body()?.string()
                            ?: response.errorBody()?.string(), RewardListResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Marks the wallet notifications read. Nothing is reported back.
     */
    fun callReadWalletNotificationCountAPI() {
        aPIInterface.notificationRead(JSONObject().getJsonRequestBody()).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
            }
        })
    }

    /**
     * Starts a withdrawal of the chosen amount to Quaveria. The server answers with the pending
     * transfer, or with status false and a message when the limit does not allow it.
     */
    fun callCheckWithdrawLimitAPI(progressVisibility: MutableLiveData<Boolean>, initiateWithdrawAmountResponse: MutableLiveData<InitiateWithdrawAmountResponse>, id: String) {
        progressVisibility.value = true
        val params = JSONObject()
        try {
            params.put("amount_id", id)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        aPIInterface.initiateWithdraw(params.getJsonRequestBody()).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressVisibility.value = false
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    initiateWithdrawAmountResponse.value = Gson().fromJson(response.body()?.string()
                            ?: response.errorBody()?.string(), InitiateWithdrawAmountResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    fun callQuaveriaRewardWithdrawAPI(progressVisibility: MutableLiveData<Boolean>, quaveriaMoneyWithdrawResponse: MutableLiveData<GeneralResponse>, amount: Float) {
        progressVisibility.value = true
        val params = JSONObject()
        try {
            params.put("amount", amount.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        aPIInterface.quaveriaRewardWithdraw(params.getJsonRequestBody()).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressVisibility.value = false
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    quaveriaMoneyWithdrawResponse.value = Gson().fromJson(response.body()?.string()
                            ?: response.errorBody()?.string(), GeneralResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    fun callWithdrawAmountListAPI(progressVisibility: MutableLiveData<Boolean>, withdrawAmountResponse: MutableLiveData<WithdrawAmountResponse>) {
        progressVisibility.value = true
        aPIInterface.withdrawAmountList().enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressVisibility.value = false
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    withdrawAmountResponse.value = Gson().fromJson(response.body()?.string()
                            ?: response.errorBody()?.string(), WithdrawAmountResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Drops the pending transfer when the user leaves the confirmation screen. Nothing is reported
     * back.
     */
    fun callCancelWithdrawAPI(initial: InitiateWithdrawAmountResponse.Data.Initial) {
        val params = JSONObject()
        try {
            params.put("txnId", initial.txnId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        aPIInterface.cancelWithdraw(params.getJsonRequestBody()).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
            }
        })
    }

    fun callConfirmWithdrawAPI(progressVisibility: MutableLiveData<Boolean>, confirmWithdrawAmountResponse: MutableLiveData<GeneralResponse>, initial: InitiateWithdrawAmountResponse.Data.Initial) {
        progressVisibility.value = true
        val params = JSONObject()
        try {
            params.put("txnId", initial.txnId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        aPIInterface.confirmWithdraw(params.getJsonRequestBody()).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressVisibility.value = false
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    confirmWithdrawAmountResponse.value = Gson().fromJson(response.body()?.string()
                            ?: response.errorBody()?.string(), GeneralResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    fun callPaypalWithdrawAPI(progressVisibility: MutableLiveData<Boolean>, paypalWithdrawResponse: MutableLiveData<GeneralResponse>, email: String, id: String) {
        progressVisibility.value = true
        val params = JSONObject()
        try {
            params.put("email", email)
            params.put("amount_id", id)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        aPIInterface.paypalWithdraw(params.getJsonRequestBody()).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressVisibility.value = false
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    paypalWithdrawResponse.value = Gson().fromJson(response.body()?.string()
                            ?: response.errorBody()?.string(), GeneralResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }
}
