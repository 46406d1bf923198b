/*
 * Turns a flat JSON status object into a TCCStatusObj. createTCCStatus copies each known string
 * field whose key is present, and leaves missing ones at their empty defaults. It then runs three
 * separate scans over the same keys to collect numbered inputs, outputs and PIN entries. Each scan
 * reads every value as a lowercased string, takes an index from the digits after a marker in the
 * key, and returns a new list sorted by that index.
 */
package hu.garvibex.tccapilibrary.models

import android.text.TextUtils
import hu.garvibex.tccapilibrary.enums.TCCRelayState
import hu.garvibex.tccapilibrary.extensions.isValidJSON
import org.json.JSONObject
import java.util.Locale

/**
 * String fields default to an empty string. The three lists stay null until createTCCStatus fills
 * them, and it always sets them to lists, which may be empty.
 */
data class TCCStatusObj(
    var gsm: String = "",
    var ver: String = "",
    var publicip: String = "",
    var voltage: String = "",
    var inputList: ArrayList<TCCInput>? = null,
    var outputList: ArrayList<TCCOutput>? = null,
    var pinList: ArrayList<TCCPINItem>? = null,
    var name: String = "",
    var online: String = "",
    var ifParam: String = "",
    var ade: String = "",
    var arm: String = "",
    var hwId: String = "",
    var type: String = "",
    var timeStamp: String = ""
) {

    companion object {
        /**
         * Returns null for a null object or one whose text fails isValidJSON. Otherwise it returns
         * a filled object.
         */
        fun createTCCStatus(response: JSONObject?): TCCStatusObj? {

            if (response != null &&  response.toString().isValidJSON()) {
                val status = TCCStatusObj()

                if (response.has("gsm")) {
                    status.gsm = response.getString("gsm")
                }

                if (response.has("ver")) {
                    status.ver = response.getString("ver")

                }

                if (response.has("publicip")) {
                    status.publicip = response.getString("publicip")
                }

                if (response.has("voltage")) {
                    status.voltage = response.getString("voltage")
                }
                if (response.has("name")) {
                    status.name = response.getString("name")
                }
                if (response.has("online")) {
                    status.online = response.getString("online")
                }
                // The JSON key is "if", but it is stored in ifParam.
                if (response.has("if")) {
                    status.ifParam = response.getString("if")
                }
                if (response.has("arm")) {
                    status.arm = response.getString("arm")
                }

                if (response.has("ade")) {
                    status.ade = response.getString("ade")
                }

                if (response.has("hwId")) {
                    status.hwId = response.getString("hwId")
                }

                if (response.has("type")) {
                    status.type = response.getString("type")
                }

                if (response.has("timeStamp")) {
                    status.timeStamp = response.getString("timeStamp")
                }

                // The three list helpers read the whole response again. Relay and PIN keys
                // therefore sit in the same object as the scalar fields.
                status.inputList = getInputList(response)

                status.outputList = getOutputList(response)

                status.pinList = getPinItemList(response)

                return status
            }

            return null
        }

        /**
         * Collects inputs from keys of the form "in<number>", sorted by index.
         */
        fun getInputList(jsonObj: JSONObject?): ArrayList<TCCInput> {
            val inputList = mutableListOf<TCCInput>()
            // The !! throws on a null argument. createTCCStatus only passes an object it has
            // already checked for null.
            val iter = jsonObj!!.keys()
            while (iter.hasNext()) {
                val key = iter.next()
                if (jsonObj.has(key)) {

                    // Lowercasing lets "ON", "On" and "on" all map to the same state.
                    val value = jsonObj.getString(key).lowercase(Locale.getDefault())

                    if (key.startsWith("in")) {

                        // "in12" splits into "" and "12", giving index 12. Keys with more than one
                        // "in", or a non-digit tail, are skipped, and keys such as "online" or
                        // "pin3" do not start with "in".
                        val keyArray = key.split("in")
                        if (keyArray.size == 2 && TextUtils.isDigitsOnly(keyArray[1])) {
                            val index = keyArray[1].toInt()

                            // Any value other than "on" or "off", including an empty one, becomes
                            // SAB.
                            val state = when (value) {
                                "on" -> {
                                    TCCRelayState.ON
                                }

                                "off" -> {
                                    TCCRelayState.OFF
                                }

                                else -> {
                                    TCCRelayState.SAB
                                }
                            }

                            inputList.add(TCCInput(index, state))
                        }

                    }

                    // This prints every key in the object, not only the input keys.
                    println("key: $key value: $value")
                }
            }
            // Sorting is numeric on the parsed index, so keys in10 and in2 give the order 2, 10.
            return ArrayList(inputList.sortedBy { it.index })
        }

        fun getOutputList(jsonObj: JSONObject?): ArrayList<TCCOutput> {
            val outputList = mutableListOf<TCCOutput>()
            val iter = jsonObj!!.keys()
            while (iter.hasNext()) {
                val key = iter.next()
                if (jsonObj.has(key)) {
                    val value = jsonObj.getString(key).lowercase(Locale.getDefault())

                    // This uses contains rather than a prefix match. Any text before "out" is
                    // ignored, so "aout5" gives index 5, while "output3" splits into "" and "put3"
                    // and is skipped.
                    if (key.contains("out")) {

                        val keyArray = key.split("out")
                        if (keyArray.size == 2 && TextUtils.isDigitsOnly(keyArray[1])) {

                            val index = keyArray[1].toInt()

                            // Unlike inputs, outputs have no third state: every value other than
                            // "on" counts as OFF.
                            val state = if (value == "on") {
                                TCCRelayState.ON
                            } else {
                                TCCRelayState.OFF
                            }

                            outputList.add(TCCOutput(index, state))
                        }

                    }
                    println("key: $key value: $value")
                }
            }
            return ArrayList(outputList.sortedBy { it.index })
        }

        fun getPinItemList(jsonObj: JSONObject?): ArrayList<TCCPINItem> {
            val pinList = mutableListOf<TCCPINItem>()
            val iter: Iterator<String> = jsonObj!!.keys()
            while (iter.hasNext()) {
                val key = iter.next()
                if (jsonObj.has(key)) {

                    val value = jsonObj.getString(key).lowercase(Locale.getDefault())
                    // The key is lowercased before matching, so "PIN3" and "pin3" are both
                    // accepted.
                    val loweredKey = key.lowercase(Locale.getDefault())

                    if (loweredKey.contains("pin")) {

                        val keyArray = loweredKey.split("pin")
                        if (keyArray.size == 2 && TextUtils.isDigitsOnly(keyArray[1])) {
                            // The index stays the digit string from the key; only the sort below
                            // reads it as a number.
                            pinList.add(TCCPINItem(keyArray[1], value))
                        }
                    }

                    println("key: $loweredKey value: $value")
                }
            }
            // A digit string too long for an Int gives null, and sortedBy puts nulls first. A key
            // such as "pin007" sorts as 7 but keeps "007" as its index.
            return ArrayList(pinList.sortedBy { it.inputIndex.toIntOrNull() })
        }
    }
}
