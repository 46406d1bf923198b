package hu.garvibex.tccapilibrary.enums

/**
 * Error codes of the library. The key name is the constant's own name.
 */
enum class TCCErrorCode(val errMsg: String) {

    VERSION_MISSING("app/version/missing "),
    VERSION_DEPRECATED("app/version/deprecated "),
    SERIALIZATION_ERROR("app/serialization ");

    /**
     * Starts as the constant's own name, e.g. "VERSION_MISSING".
     */
    var keyName = this.name
}
