/*
 * Holds icon data for each attribute id; instances come only from of.
 */
package com.bravenix.pmkino3.models.rules

class PattrIcon private constructor(val attrId:Int,val icon:Int,val aspectRatio:Float,val priority:Int){
    /**
     * Equality and hash use only attrId, so a HashSet keeps one icon per attribute.
     */
    override fun equals(other: Any?): Boolean {
        when (other) {
            !is PattrIcon -> return false
            else -> return attrId == other.attrId
        }
    }
    override fun hashCode(): Int {
        return attrId
    }
    companion object {
        fun of(attrId: Int,icon: Int,aspectRatio: Float,priority: Int=1):PattrIcon {
            return PattrIcon(attrId,icon,aspectRatio,priority)
        }
    }
}
