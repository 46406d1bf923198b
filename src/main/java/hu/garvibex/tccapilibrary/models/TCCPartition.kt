/*
 * Pairs a partition index with a flag read through isArm.
 */
package hu.garvibex.tccapilibrary.models

data class TCCPartition(var partitionIndex: Int, var isArm: Boolean)
