/*
 * Wraps the device's remote command API as one shared set of calls that send JSON requests and
 * return results through callbacks. Every public request needs the shared context to be set first,
 * builds a JSON body, posts it through ApiService under a tag, and starts a 25-second timer that
 * cancels that tag. Each reply goes through missingReplyErrors and then, if whole, through
 * responseValidation. That step checks for a 404, the API version header and an "error" array in
 * "data", and it sends local broadcasts for deprecation, a new API version and firmware status.
 * Only the requests that read status or events pass hwId, so only those can send the firmware
 * broadcast.
 */
package hu.garvibex.tccapilibrary.services

import android.content.Context
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import hu.garvibex.tccapilibrary.enums.ApiCommand
import hu.garvibex.tccapilibrary.enums.TCCErrorCode
import hu.garvibex.tccapilibrary.enums.TCCRelayState
import hu.garvibex.tccapilibrary.helpers.TCCApiUrl
import hu.garvibex.tccapilibrary.helpers.TimerHelper
import hu.garvibex.tccapilibrary.helpers.interfaces.TimeoutTimerInterface
import hu.garvibex.tccapilibrary.interfaces.ApiMethodsInterface
import hu.garvibex.tccapilibrary.manager.BroadcastReceiverDataManager
import hu.garvibex.tccapilibrary.models.TCCAuthenticationCredentials
import hu.garvibex.tccapilibrary.models.TCCDeviceUser
import hu.garvibex.tccapilibrary.models.TCCError
import hu.garvibex.tccapilibrary.models.TCCEvents
import hu.garvibex.tccapilibrary.models.TCCPartition
import hu.garvibex.tccapilibrary.models.TCCResponseHeader
import hu.garvibex.tccapilibrary.models.TCCStatusObj

import org.json.JSONObject
import java.net.HttpURLConnection

class TCCApiServices {
    /**
     * All state and calls live in the companion, so callers use them as static calls on
     * TCCApiServices, and one context is shared by every request.
     */
    companion object : ApiMethodsInterface {
        /**
         * Used by every request and broadcast here, each through a non-null assertion. Each
         * request throws at its start if this is null, but responseValidation does not check it.
         */
        var context: Context? = null

        /**
         * Must run before any request. A long-lived context such as the application context is the
         * kind to pass, since it is kept in a static field.
         */
        fun init(context: Context) {
            TCCApiServices.context = context
        }

        /**
         * Posts to the register endpoint rather than the command endpoint. The body adds fixed
         * "OS" and "appName" values to the caller's ids. The handler gets null on success and a
         * non-empty list otherwise.
         */
        override fun pushTokenRegistration(pushToken: String, appId: String, completionHandler: (errors: java.util.ArrayList<TCCError>?) -> Unit) {
            contextHasToBeSetted(context)

            val json = JSONObject()
            json.put("appId", appId)
            json.put("pushToken", pushToken)
            json.put("OS", "Android")
            json.put("appName", "3GAdapter")

            // A response object with both "data" and "headers" is read below. Without one the
            // handler gets the errors of missingReplyErrors.
            ApiService.post(context!!, TCCApiUrl.createURLWithRequests(ApiCommand.REGISTER_ENDPOINT.stringKey), json, cmd = "PUSH_TOKEN_REGISTRATION") { res, err ->
                missingReplyErrors(res, err)?.let { completionHandler(it) }
                // missingReplyErrors above and this block never both call the handler. That one
                // returns errors exactly when res is null or lacks "data" or "headers", and this
                // block runs only when both keys are there. So each reply reaches the handler
                // once.
                res?.let { resObj ->
                    if (resObj.has("data") && resObj.has("headers")) {
                        val errors: ArrayList<TCCError>? = TCCApiServices.responseValidation(response = resObj, error = err)

                        if (errors != null && errors.size > 0) {
                            completionHandler(errors)
                        } else {
                            completionHandler(null)
                        }
                    }
                }
            }

            // The tag given to cancelRequestByTag must match the cmd passed to post above, or the
            // timeout cancels nothing. The 25000 is in milliseconds, and the timer starts each
            // time the method is called.
            TimerHelper.timerForTimeout(25000, object : TimeoutTimerInterface {
                override fun timeout() {
                    Log.e("timeout", "timeout PUSH_TOKEN_REGISTRATION")
                    ApiService.cancelRequestByTag(context!!, "PUSH_TOKEN_REGISTRATION")
                }
            }).start()
        }

        /**
         * Asks the locate endpoint where the device is reached. On success the handler gets
         * "serverIp" and "serverPort" from "data" as strings. Each is null if its key is missing,
         * and the errors are null.
         */
        override fun locateDevice(appId: String, hwId: String, completionHandler: (url: String?, port: String?, errors: java.util.ArrayList<TCCError>?) -> Unit) {
            contextHasToBeSetted(context)

            val json = JSONObject()
            json.put("appId", appId)
            json.put("hwId", hwId)

            ApiService.post(context!!, TCCApiUrl.createURLWithRequests(ApiCommand.LOC_DEV_ENDPOINT.stringKey), json, cmd = "LOCATE_DEVICE") { res, err ->
                missingReplyErrors(res, err)?.let { completionHandler(null, null, it) }
                res?.let { resObj ->
                    if (resObj.has("data") && resObj.has("headers")) {
                        val errors: ArrayList<TCCError>? = TCCApiServices.responseValidation(response = resObj, error = err)

                        if (errors != null && errors.size > 0) {
                            completionHandler(null, null, errors)
                        } else {
                            // res and resObj are the same object here, so this reads the "data"
                            // that was checked above.
                            val data = res.getJSONObject("data")

                            var url: String? = null
                            if (data.has("serverIp")) {
                                url = data.getString("serverIp")
                            }

                            var port: String? = null
                            if (data.has("serverPort")) {
                                port = data.getString("serverPort")
                            }

                            completionHandler(url, port, null)
                        }
                    }
                }
            }

            TimerHelper.timerForTimeout(25000, object : TimeoutTimerInterface {
                override fun timeout() {
                    Log.e("timeout", "timeout LOCATE_DEVICE")
                    ApiService.cancelRequestByTag(context!!, "LOCATE_DEVICE")
                }
            }).start()
        }

        /**
         * Registers this phone as a user in the given slot of the device, sending the user name,
         * password hash and forceAdd flag along with the usual hwId, appId and hwName.
         */
        override fun addDevice(credentials: TCCAuthenticationCredentials, user: TCCDeviceUser, completionHandler: (userName: String?, hwName: String?, errors: java.util.ArrayList<TCCError>?) -> Unit) {
            contextHasToBeSetted(context)

            val json = JSONObject()
            // Requests on the command endpoint name their operation in "cmd" in the body, while
            // the endpoint in the URL stays the same.
            json.put("cmd", ApiCommand.REG_DEVICE.stringKey)
            json.put("hwId", credentials.hardwareId)
            json.put("appId", credentials.appId)
            json.put("hwName", credentials.phoneType)
            json.put("slotNumber", user.slotNumber)
            json.put("forceAdd", user.forceAdd)
            json.put("userName", user.userName)
            json.put("pwdHash", user.pwdHash)

            ApiService.post(context!!, TCCApiUrl.createURLWithRequests(ApiCommand.COMMAND_ENDPOINT.stringKey), json, cmd = "DEVICE_REGISTRATION") { res, err ->
                missingReplyErrors(res, err)?.let { completionHandler(null, null, it) }
                res?.let { resObj ->
                    if (resObj.has("data") && resObj.has("headers")) {
                        val errors: ArrayList<TCCError>? = TCCApiServices.responseValidation(response = resObj, error = err)

                        if (errors != null && errors.size > 0) {
                            val data = res.getJSONObject("data")

                            var userName: String? = null
                            if (data.has("userName")) {
                                userName = data.getString("userName")
                            }
                            var hwName: String? = null
                            if (data.has("hwName")) {
                                hwName = data.getString("hwName")
                            }

                            completionHandler(userName, hwName, errors)
                        } else {
                            completionHandler(null, null, null)
                        }
                    }
                }
            }

            TimerHelper.timerForTimeout(25000, object : TimeoutTimerInterface {
                override fun timeout() {
                    Log.e("timeout", "timeout DEVICE_REGISTRATION")
                    ApiService.cancelRequestByTag(context!!, "DEVICE_REGISTRATION")
                }
            }).start()
        }

        /**
         * Removes the registration in the user's slot. Only slotNumber is taken from the user, and
         * the handler gets null on success.
         */
        override fun deleteDevice(credentials: TCCAuthenticationCredentials, user: TCCDeviceUser, completionHandler: (errors: java.util.ArrayList<TCCError>?) -> Unit) {
            contextHasToBeSetted(context)

            val json = JSONObject()
            json.put("cmd", ApiCommand.DEL_REG_DEVICE.stringKey)
            json.put("hwId", credentials.hardwareId)
            json.put("appId", credentials.appId)
            json.put("hwName", credentials.phoneType)
            json.put("slotNumber", user.slotNumber)

            ApiService.post(context!!, TCCApiUrl.createURLWithRequests(ApiCommand.COMMAND_ENDPOINT.stringKey), json, cmd = "DELETE_DEVICE_REGISTRATION") { res, err ->
                missingReplyErrors(res, err)?.let { completionHandler(it) }
                res?.let { resObj ->
                    if (resObj.has("data") && resObj.has("headers")) {
                        val errors: ArrayList<TCCError>? = TCCApiServices.responseValidation(response = resObj, error = err)

                        if (errors != null && errors.size > 0) {
                            completionHandler(errors)
                        } else {
                            completionHandler(null)
                        }
                    }
                }
            }

            TimerHelper.timerForTimeout(25000, object : TimeoutTimerInterface {
                override fun timeout() {
                    Log.e("timeout", "timeout DELETE_DEVICE_REGISTRATION")
                    ApiService.cancelRequestByTag(context!!, "DELETE_DEVICE_REGISTRATION")
                }
            }).start()
        }

        /**
         * Arms or disarms one partition. The request uses the partition's index and isArm flag,
         * and the handler gets null on success.
         */
        override fun setPartitionArmState(credentials: TCCAuthenticationCredentials, partition: TCCPartition, completionHandler: (errors: java.util.ArrayList<TCCError>?) -> Unit) {
            contextHasToBeSetted(context)

            val json = JSONObject()
            json.put("cmd", ApiCommand.SET_PARTITION_ARM_STATE.stringKey)
            json.put("hwId", credentials.hardwareId)
            json.put("appId", credentials.appId)
            json.put("hwName", credentials.phoneType)
            json.put("partition", partition.partitionIndex)
            json.put("isArm", partition.isArm)

            ApiService.post(context!!, TCCApiUrl.createURLWithRequests(ApiCommand.COMMAND_ENDPOINT.stringKey), json, cmd = "SET_PARTITION_ARM_STATE") { res, err ->
                missingReplyErrors(res, err)?.let { completionHandler(it) }
                res?.let { resObj ->
                    if (resObj.has("data") && resObj.has("headers")) {
                        val errors: ArrayList<TCCError>? = TCCApiServices.responseValidation(response = resObj, error = err)

                        if (errors != null && errors.size > 0) {
                            completionHandler(errors)
                        } else {
                            completionHandler(null)
                        }
                    }
                }
            }

            TimerHelper.timerForTimeout(25000, object : TimeoutTimerInterface {
                override fun timeout() {
                    Log.e("timeout", "timeout SET_PARTITION_ARM_STATE")
                    ApiService.cancelRequestByTag(context!!, "SET_PARTITION_ARM_STATE")
                }
            }).start()
        }

        /**
         * Switches one relay output. outputIndex is sent as "relayNumber". relayImpulseTimeMs is
         * sent only when it is not null, so the key is left out of the body entirely otherwise.
         */
        override fun setRelayState(credentials: TCCAuthenticationCredentials, outputIndex: Int, state: TCCRelayState, relayImpulseTimeMs: Int?, completionHandler: (errors: java.util.ArrayList<TCCError>?) -> Unit) {
            contextHasToBeSetted(context)

            val json = JSONObject()
            json.put("cmd", ApiCommand.SET_RELAY_STATE.stringKey)
            json.put("hwId", credentials.hardwareId)
            json.put("appId", credentials.appId)
            json.put("hwName", credentials.phoneType)
            json.put("relayNumber", outputIndex)
            // The command text is the lowercased toString of the state, so a constant whose
            // toString is "Pulse" is sent as "pulse".
            json.put("relayCmd", state.toString().lowercase())

            relayImpulseTimeMs?.let {
                json.put("relayImpulseTimeMs", relayImpulseTimeMs)
            }

            ApiService.post(context!!, TCCApiUrl.createURLWithRequests(ApiCommand.COMMAND_ENDPOINT.stringKey), json, cmd = "SET_RELAY_STATE") { res, err ->
                missingReplyErrors(res, err)?.let { completionHandler(it) }
                res?.let { resObj ->
                    if (resObj.has("data") && resObj.has("headers")) {
                        val errors: ArrayList<TCCError>? = TCCApiServices.responseValidation(response = resObj, error = err)

                        if (errors != null && errors.size > 0) {
                            completionHandler(errors)
                        } else {
                            completionHandler(null)
                        }
                    }
                }
            }

            TimerHelper.timerForTimeout(25000, object : TimeoutTimerInterface {
                override fun timeout() {
                    Log.e("timeout", "timeout SET_RELAY_STATE")
                    ApiService.cancelRequestByTag(context!!, "SET_RELAY_STATE")
                }
            }).start()
        }

        /**
         * Fetches the device status. On success the handler gets both the parsed status object and
         * the parsed response headers, and the errors are null.
         */
        override fun getStatus(credentials: TCCAuthenticationCredentials, completionHandler: (obj: TCCStatusObj?, headers: TCCResponseHeader?, errors: java.util.ArrayList<TCCError>?) -> Unit) {
            contextHasToBeSetted(context)

            val json = JSONObject()
            json.put("cmd", ApiCommand.GET_STATUS.stringKey)
            json.put("hwId", credentials.hardwareId)
            json.put("appId", credentials.appId)
            json.put("hwName", credentials.phoneType)

            ApiService.post(context!!, TCCApiUrl.createURLWithRequests(ApiCommand.COMMAND_ENDPOINT.stringKey), json, cmd = "GET_STATUS") { res, err ->
                missingReplyErrors(res, err)?.let { completionHandler(null, null, it) }
                res?.let { resObj ->
                    if (resObj.has("data") && resObj.has("headers")) {
                        // These are read before validation because the success branch needs them.
                        // The has checks just above ensure both keys exist.
                        val data = res.getJSONObject("data")
                        val headers = res.getJSONObject("headers")

                        // Passing hwId here lets responseValidation send the firmware status
                        // broadcast for this device.
                        val errors: ArrayList<TCCError>? = TCCApiServices.responseValidation(hwId = credentials.hardwareId, response = resObj, error = err)
                        if (errors != null && errors.size > 0) {
                            completionHandler(null, null, errors)
                        } else {
                            completionHandler(TCCStatusObj.createTCCStatus(data), TCCResponseHeader.createHeaderFromResponse(headers), null)
                        }
                    }
                }
            }

            // Unlike the other requests, the timeout here and in getEventLogs only cancels and
            // writes no log line.
            TimerHelper.timerForTimeout(25000, object : TimeoutTimerInterface {
                override fun timeout() {
                    ApiService.cancelRequestByTag(context!!, "GET_STATUS")
                }
            }).start()
        }

        /**
         * Fetches a page of event logs: count entries from startNumber. The epoch bounds are sent
         * as strings and only when not null, so either one can be left open.
         */
        override fun getEventLogs(credentials: TCCAuthenticationCredentials, startNumber: Int, count: Int, startDateEpoch: String?, endDateEpoch: String?, completionHandler: (obj: TCCEvents?, headers: TCCResponseHeader?, errors: java.util.ArrayList<TCCError>?) -> Unit) {
            contextHasToBeSetted(context)

            val json = JSONObject()
            json.put("cmd", ApiCommand.GET_EVENTS.stringKey)
            json.put("hwId", credentials.hardwareId)
            json.put("appId", credentials.appId)
            json.put("hwName", credentials.phoneType)
            json.put("startNumber", startNumber)
            json.put("count", count)

            startDateEpoch?.let {
                json.put("startDateEpoch", startDateEpoch)
            }
            endDateEpoch?.let {
                json.put("endDateEpoch", endDateEpoch)
            }

            ApiService.post(context!!, TCCApiUrl.createURLWithRequests(ApiCommand.COMMAND_ENDPOINT.stringKey), json, cmd = "GET_EVENTS") { res, err ->
                missingReplyErrors(res, err)?.let { completionHandler(null, null, it) }
                res?.let { resObj ->
                    if (resObj.has("data") && resObj.has("headers")) {
                        val data = res.getJSONObject("data")
                        val headers = res.getJSONObject("headers")

                        val errors: ArrayList<TCCError>? = TCCApiServices.responseValidation(hwId = credentials.hardwareId, response = resObj, error = err)
                        if (errors != null && errors.size > 0) {
                            completionHandler(null, null, errors)
                        } else {
                            completionHandler(TCCEvents.createTCCEvents(data), TCCResponseHeader.createHeaderFromResponse(headers), null)
                        }
                    }
                }
            }

            TimerHelper.timerForTimeout(25000, object : TimeoutTimerInterface {
                override fun timeout() {
                    ApiService.cancelRequestByTag(context!!, "GET_EVENTS")
                }
            }).start()
        }

        /**
         * Turns a reply into the list of errors a handler gets, or null when there are none. The
         * checks go in this order: a 404 in error, a missing response, the version header, the
         * firmware broadcast, and then an "error" array in data. If response is non-null it must
         * hold "data" and "headers" as objects, because getJSONObject throws otherwise.
         */
        fun responseValidation(hwId: String? = null, response: JSONObject?, error: JSONObject?): ArrayList<TCCError>? {
            error?.let {
                // A 404 wins over everything else, even when a response is also given. For
                // example, error {"errorCode":404} broadcasts {"error":"deprecated"} and returns
                // one VERSION_DEPRECATED error.
                if (error.has("errorCode") && error.getInt("errorCode") == HttpURLConnection.HTTP_NOT_FOUND) {
                    var json = JSONObject()
                    json.put("error", "deprecated")
                    LocalBroadcastManager.getInstance(context!!).sendBroadcast(BroadcastReceiverDataManager.setIntentToReceiver(context = context!!, actionName = BroadcastReceiverDataManager.ACTION_NAME_DEPRECATED, data = json.toString()))
                    return arrayListOf(TCCError(code = TCCErrorCode.VERSION_DEPRECATED.keyName, message = TCCErrorCode.VERSION_DEPRECATED.errMsg))
                }
            }

            // Once a response is given, this block always returns, so the SERIALIZATION_ERROR
            // below is reached only when response is null.
            response?.let {
                val data = it.getJSONObject("data")
                val headers = it.getJSONObject("headers")

                val versionHeader: TCCResponseHeader? = TCCResponseHeader.createHeaderFromResponse(headers)
                // A missing version header ends validation with one VERSION_MISSING error. A
                // version that does not start with "1" only sends a broadcast and lets validation
                // go on.
                versionValidation(versionHeader!!)?.let { error ->
                    return arrayListOf(error)
                }
                val headerData = TCCResponseHeader.createHeaderFromResponse(headers)

                // This sends a broadcast and does not return an error. It does nothing when hwId
                // is null.
                firmwareCheck(hwId, headerData)

                // "error" is read as an array and converted by TCCError.getErrors, and its result
                // is returned as it is.
                data?.let {
                    if (data.has("error")) {
                        //error found
                        return TCCError.getErrors(data.getJSONArray("error"))
                    }
                }
                return null
            }

            // Reached when there is no response and no 404, for example when error holds a 500 or
            // is null.
            return arrayListOf(TCCError(code = TCCErrorCode.SERIALIZATION_ERROR.keyName, message = TCCErrorCode.SERIALIZATION_ERROR.errMsg))
        }

        /**
         * The errors for a request that got no reply (the server could not be reached or sent no
         * JSON body) or a reply without "data" or "headers": VERSION_DEPRECATED for a 404, else
         * SERIALIZATION_ERROR, each with a message, as callers count only those as failures. Null
         * for a whole reply, which the request reads itself.
         */
        private fun missingReplyErrors(res: JSONObject?, err: JSONObject?): ArrayList<TCCError>? =
            if (res != null && res.has("data") && res.has("headers")) null else responseValidation(response = null, error = err)

        /**
         * Broadcasts {"hwId","maxVersion","minVersion","currentVersion"} as the firmware status,
         * but only if hwId and all three header versions are present. If any one is null, nothing
         * is sent. It compares nothing itself, so any version check is left to the receiver.
         */
        private fun firmwareCheck(hwId: String?, headerData: TCCResponseHeader?) {
            hwId?.let {
                headerData?.let { header ->
                    header.maxVersion?.let { maxVersion ->
                        header.minVersion?.let { minVersion ->
                            header.firmwareVersion?.let { currentVersion ->
                                val json = JSONObject()
                                json.put("hwId", hwId)
                                json.put("maxVersion", maxVersion)
                                json.put("minVersion", minVersion)
                                json.put("currentVersion", currentVersion)

                                LocalBroadcastManager.getInstance(context!!).sendBroadcast(BroadcastReceiverDataManager.setIntentToReceiver(context = context!!, actionName = BroadcastReceiverDataManager.ACTION_NAME_FIRMWARE_STATUS, data = json.toString()))
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns an error only when the header has no version. For a version such as "1.4" it
         * does nothing and returns null. For "2.0" it broadcasts {"error":"new"} as the new API
         * action and still returns null.
         */
        private fun versionValidation(header: TCCResponseHeader): TCCError? {
            header.version?.let {
                if (!it.startsWith("1")) {
                    var json = JSONObject()
                    json.put("error", "new")
                    LocalBroadcastManager.getInstance(context!!).sendBroadcast(BroadcastReceiverDataManager.setIntentToReceiver(context = context!!, actionName = BroadcastReceiverDataManager.ACTION_NAME_NEW_API, data = json.toString()))
                }

                return null
            } ?: run {
                return TCCError(code = TCCErrorCode.VERSION_MISSING.keyName, message = "")
            }
        }

        /**
         * Guards each request, so a missing context fails at the call with this message rather
         * than inside a later callback. The parameter is the companion's context as passed in by
         * each caller.
         */
        private fun contextHasToBeSetted(context: Context?) {
            if (context == null) {
                throw NullPointerException("Context is null.You have to set first the context before use the library. Use this line start in the onCreate()/onCreateView(): GCApiServices.context = applicationContext/GCApiServices.context = context")
            }
        }
    }
}
