/*
 * Keeps an input index and a segment index as strings; toString prints both with labels.
 */
package hu.garvibex.tccapilibrary.models

class TCCPINItem(
    val inputIndex: String,
    val partSegmensIndex: String
) {

    override fun toString(): String {
        return "Input index: $inputIndex part segm. index: $partSegmensIndex"
    }
}
