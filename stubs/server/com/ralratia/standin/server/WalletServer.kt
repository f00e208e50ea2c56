// Stands in for the wallet and payment service (https://api.quaveria.com/BKYMUNE/, https://www.quaveria.com/,
// https://apps.quaveria.com/): a wallet per mobile number with its PIN, for the wallet library's screens
// (form field d, JSON) and the app's wallet calls. It confirms no purchase or payment: payment pages stay
// unpaid and send-money confirmations fail.
package com.ralratia.standin.server

import com.ralratia.standin.server.StandIn.json
import okhttp3.mockwebserver.MockResponse

open class WalletServer {

    class Wallet(val mobile: String, var pin: String, var civilId: String, var firstName: String, var lastName: String, var email: String, var deviceId: String) {
        /** "activation" (the first PIN must be changed), "active" or "rejected". */
        var status = "activation"
        var balance = 0.0
    }

    class Order(val id: String, val amount: String, val method: String)

    /** The PIN a new wallet gets (sent to the customer by SMS, in life). */
    val firstPin = "1234"
    val wallets = mutableMapOf<String, Wallet>()
    val orders = mutableMapOf<String, Order>()
    private var nextId = 1000

    @Synchronized
    open fun answer(request: StandIn.Request): MockResponse {
        val path = request.path.substringBefore('?')
        val f = request.fields
        val type = f["g_transType"].orEmpty()
        return when {
            path.endsWith("customer/checkCustomerMobileNo") -> {
                val w = wallets[f["customerMobileNumber"]] ?: return status("CHECK_BY_MOBILE_NUMBER", 83, "This number has no wallet")
                when {
                    w.status == "rejected" -> status("CHECK_BY_MOBILE_NUMBER", 98, "The registration was rejected")
                    w.status == "activation" -> status("CHECK_BY_MOBILE_NUMBER", 97, "Set your PIN")
                    f["deviceId"] == null -> status("CHECK_BY_MOBILE_NUMBER", 206, "Registered")
                    w.deviceId.isNotEmpty() && w.deviceId != f["deviceId"] -> status("CHECK_BY_MOBILE_NUMBER", 209, "The wallet is used on another device")
                    else -> status("CHECK_BY_MOBILE_NUMBER", 95, "Registered")
                }
            }
            path.endsWith("customer/registerMobileWallet") || type == "REJECT_SUBMIT_REQUEST" || type == "REJECT_EDIT_REQUEST" -> {
                val response = if (type.startsWith("REJECT")) "REJECT_SUBMIT" else "REGISTER"
                val mobile = f["mobileNumber"].orEmpty()
                val old = wallets[mobile]
                if (mobile.length != 8) return status(response, 5, "Enter an 8 digit mobile number")
                if (f["civilID"].orEmpty().length != 12) return status(response, 5, "Enter a 12 digit civil ID")
                if (old != null && old.status != "rejected") return status(response, 6, "This number already has a wallet")
                if (old == null && response == "REJECT_SUBMIT") return status(response, 6, "This number has no wallet")
                val w = Wallet(mobile, firstPin, f["civilID"].orEmpty(), f["firstName"].orEmpty(), f["lastName"].orEmpty(), f["emailID"].orEmpty(), f["deviceIdNumber"].orEmpty())
                wallets[mobile] = w
                status(response, 0, "Registered", "customerId" to "C$mobile", "walletCustomerId" to "W$mobile", "mobileNumber" to mobile)
            }
            path.endsWith("customer/updateLoginPin") -> {
                val w = wallets[f["mobileNumber"]] ?: return status("REGISTER_ACTIVATION", 207, "This number has no wallet")
                if (w.pin != f["oldPin"]) return status("REGISTER_ACTIVATION", 208, "The current PIN is wrong")
                w.pin = f["newPin"].orEmpty()
                w.status = "active"
                status("REGISTER_ACTIVATION", 0, "Your PIN is set")
            }
            type == "LOGIN_CUSTOMER" -> {
                val w = wallets[f["mobileNumber"]] ?: return status("LOGIN_CUSTOMER", 83, "This number has no wallet")
                when {
                    w.status == "activation" -> status("LOGIN_CUSTOMER", 211, "Set your PIN", "mobileNumber" to w.mobile)
                    w.status == "rejected" -> status("LOGIN_CUSTOMER", 98, "The registration was rejected")
                    w.pin != f["login_pin"] -> status("LOGIN_CUSTOMER", 5, "The PIN is wrong")
                    else -> {
                        if (w.deviceId.isEmpty()) w.deviceId = f["deviceIdNumber"].orEmpty()
                        status("LOGIN_CUSTOMER", 0, "Login successful", "mobileNumber" to w.mobile, "walletBalance" to w.balance,
                            "custFirstName" to w.firstName, "custLastName" to w.lastName, "uniqueCustomerId" to "C${w.mobile}",
                            "g_servertime" to System.currentTimeMillis().toString(), "lastSuccessLoginTime" to System.currentTimeMillis(),
                            "transferLimits" to emptyList<Any>(), "bannerDetails" to emptyList<Any>(), "speakstatus" to false, "dueInvoiceCount" to 0)
                    }
                }
            }
            type == "UPDATE_DEVICE_ID_REQUEST" -> {
                val w = wallets[f["mobilenumber"]]
                if (w == null || w.pin != f["walletPin"] || w.civilId != f["civilid"]) return status("UPDATE_DEVICE_ID", 0, "The civil ID or PIN is wrong")
                w.deviceId = f["deviceid"].orEmpty()
                status("UPDATE_DEVICE_ID", 1, "The wallet is moved to this device")
            }
            path.endsWith("portal/walletBalance") -> {
                val w = wallet(f) ?: return status("WALLET_BALANCE", 83, "This number has no wallet")
                status("WALLET_BALANCE", 1, "Success", "customerBalance" to w.balance.toString())
            }
            path.endsWith("sendMoneyConfirmation") -> status("SEND_MONEY_CONFIRMATION", 5, "The payment is not confirmed", "status" to "PENDING",
                "txnId" to f["txnId"].orEmpty())
            path.endsWith("sendMoney") -> {
                val w = wallet(f) ?: return status("SEND_MONEY", 83, "This number has no wallet")
                val amount = f["amount"] ?: f["money"] ?: f["txnamt"] ?: "0"
                status("SEND_MONEY", 1, "Confirm the transfer", "txnId" to "T${nextId++}", "mobileNumber" to w.mobile, "status" to "PENDING",
                    "txnamt" to amount, "processingFee" to "0.000", "amountToDebit" to amount, "customerID" to "C${w.mobile}",
                    "serverTime" to System.currentTimeMillis(), "walletBalance" to w.balance.toString())
            }
            path.endsWith("pgapi/api/payment/requestLink") -> {
                val order = order(f["amount"] ?: f["price"] ?: "0", f["pay_method"] ?: f["paymentMethod"] ?: "")
                json(mapOf("PayUrl" to "https://apps.quaveria.com/pay/$order", "PaymentGateway" to orders[order]!!.method, "ErrorMessage" to ""))
            }
            path.endsWith("portal/mobileQuaveriaPg") ->
                status("MOBILE_QUAVERIA_PG", 1, "Success", "quaveriaUrl" to "https://www.quaveria.com/pay/${order(f["price"] ?: "0", "Quaveria")}")
            // a payment page: the payment stays pending
            path.contains("/pay/") && orders.containsKey(path.substringAfterLast('/')) -> MockResponse().setHeader("Content-Type", "text/html")
                .setBody("<html><body><h3>Payment pending</h3><p>Order ${path.substringAfterLast('/')}: the payment has not been made.</p></body></html>")
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** A payment order (unpaid); its page is https://apps.quaveria.com/pay/<id>. */
    @Synchronized
    fun order(amount: String, method: String): String = "P${nextId++}".also { orders[it] = Order(it, amount, method) }

    /** Adds money to a wallet (the game server's reward withdrawals). */
    @Synchronized
    fun credit(mobile: String, amount: Double) {
        wallets[mobile]?.let { it.balance += amount }
    }

    private fun wallet(f: Map<String, String>) = wallets[f["mobileNumber"] ?: f["customerMobileNumber"] ?: f["mobile"] ?: f["mobileNo"]]

    private fun status(type: String, status: Int, description: String, vararg more: Pair<String, Any?>) = json(mapOf(
        "g_response_trans_type" to "${type}_RESPONSE", "g_status" to status, "g_status_description" to description,
        "g_errorDescription" to description) + more)

}
