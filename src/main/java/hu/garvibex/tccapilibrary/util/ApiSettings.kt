/*
 * Exposes a compile-time constant API version, readable without creating an instance.
 */
package hu.garvibex.tccapilibrary.util

class ApiSettings {
    companion object {
        const val apiVersion = 1
    }
}
