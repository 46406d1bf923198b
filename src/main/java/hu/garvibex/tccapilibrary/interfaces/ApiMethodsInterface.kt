package hu.garvibex.tccapilibrary.interfaces

import hu.garvibex.tccapilibrary.enums.TCCRelayState
import hu.garvibex.tccapilibrary.models.TCCAuthenticationCredentials
import hu.garvibex.tccapilibrary.models.TCCDeviceUser
import hu.garvibex.tccapilibrary.models.TCCError
import hu.garvibex.tccapilibrary.models.TCCEvents
import hu.garvibex.tccapilibrary.models.TCCPartition
import hu.garvibex.tccapilibrary.models.TCCResponseHeader
import hu.garvibex.tccapilibrary.models.TCCStatusObj

/**
 * Describes the available methods you can call on the TCCService.
 */
interface ApiMethodsInterface {
    /**
     * Adds a device to a user.
     *
     * @param credentials TCCAuthenticationCredentials
     * @param user TCCDeviceUser
     * @param completionHandler: (userName: String?, hwName: String?, errors: ArrayList<TCCError>?) -> Unit) -- callback for the results of the API call
     */
    fun addDevice(
        credentials: TCCAuthenticationCredentials,
        user: TCCDeviceUser,
        completionHandler: (userName: String?, hwName: String?, errors: ArrayList<TCCError>?) -> Unit
    )


    /**
     * Finds the TCC devices which the given app id can control.
     *
     * @param appId: String - The app id of the device.
     * @param hwId: String - The hardware id of the device.
     * @param completionHandler: (url: String?, port: String?, errors: ArrayList<TCCError>?) -> Unit)  callback for the results of the API call
     */
    fun locateDevice(
        appId: String,
        hwId: String,
        completionHandler: (url: String?, port: String?, errors: ArrayList<TCCError>?) -> Unit
    )


    /**
     * Deletes a device from a user, so this device can no longer control the user`s TCC device.
     *
     * @param credentials :TCCAuthenticationCredentials
     * @param user :TCCDeviceUser
     * @param completionHandler: (errors: ArrayList<TCCError>?) -> Unit) --  callback for the results of the API call
     */
    fun deleteDevice(
        credentials: TCCAuthenticationCredentials,
        user: TCCDeviceUser,
        completionHandler: (errors: ArrayList<TCCError>?) -> Unit
    )


    /**
     * Registers a push token for push notifications.
     *
     * @param pushToken: String - The push token to register.
     * @param appId: String - The app id of the device.
     * @param completionHandler: (errors: ArrayList<TCCError>?) -> Unit) -- callback for the results of the API call
     */
    fun pushTokenRegistration(
        pushToken: String,
        appId: String,
        completionHandler: (errors: ArrayList<TCCError>?) -> Unit
    )


    /**
     *  Set alarm state for specific partition. A partition can be either Armed or Disarmed.
     *
     *  @param credentials: TCCAuthenticationCredentials
     *  @param partition: TCCPartition
     *  @param completionHandler: (errors: ArrayList<TCCError>?) -> Unit) --  callback for the results of the API call
     */
    fun setPartitionArmState(
        credentials: TCCAuthenticationCredentials,
        partition: TCCPartition,
        completionHandler: (errors: ArrayList<TCCError>?) -> Unit
    )


    /**
     * Turn on or off a relay output.
     *
     * @param credentials: TCCAuthenticationCredentials
     * @param outputIndex :Int - The index of the relay output.
     * @param state: TCCRelayState - The requested state.
     * @param relayImpulseTimeMs - The millisecond value if we turn on or off with pulse.
     * @param completionHandler: (errors: ArrayList<TCCError>?) -> Unit) -- callback for the results of the API call
     */
    fun setRelayState(
        credentials: TCCAuthenticationCredentials,
        outputIndex: Int,
        state: TCCRelayState,
        relayImpulseTimeMs: Int?,
        completionHandler: (errors: ArrayList<TCCError>?) -> Unit
    )


    /**
     * Get current status of the TCC device.
     *
     * @param credentials: TCCAuthenticationCredentials
     * @param completionHandler: (statusObj: TCCStatusObj?, responseHeader: TCCResponseHeader?, errors: ArrayList<TCCError>?) -> Unit) --  callback for the results of the API call
     */
    fun getStatus(
        credentials: TCCAuthenticationCredentials,
        completionHandler: (statusObj: TCCStatusObj?, responseHeader: TCCResponseHeader?, errors: ArrayList<TCCError>?) -> Unit
    )


    /**
     * Get historical event information from a range that was requested.
     *
     * @param credentials: TCCAuthenticationCredentials
     * @param startNumber: Int - The beginning of the range that we want to view.
     * @param count: Int - As many events as necessary to return.
     * @param startDateEpoch: String? --  Use it with the endDateEpoch to filter the results by date.
     * @param endDateEpoch: String? --  Epoch time.
     * @param completionHandler: (events: TCCEvents?, responseHeader: TCCResponseHeader?, errors: ArrayList<TCCError>?) -> Unit -- callback for the results of the API call
     */
    fun getEventLogs(
        credentials: TCCAuthenticationCredentials,
        startNumber: Int,
        count: Int,
        startDateEpoch: String? = null,
        endDateEpoch: String? = null,
        completionHandler: (events: TCCEvents?, responseHeader: TCCResponseHeader?, errors: ArrayList<TCCError>?) -> Unit
    )
}
