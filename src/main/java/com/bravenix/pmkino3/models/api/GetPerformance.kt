/*
 * Wraps the single performance found under the "performance" key of an API response.
 */
package com.bravenix.pmkino3.models.api

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.bravenix.pmkino3.models.SinglePerformance

@JsonObject
class GetPerformance(
        @JsonField(name = arrayOf("performance"))
        var performance: SinglePerformance? = null
) : ApiResponse()   {


    /**
     * Equality and hashCode depend only on performance, and nothing inherited from ApiResponse is
     * compared, so two responses with equal performances are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetPerformance) return false

        if (performance != other.performance) return false

        return true
    }

    override fun hashCode(): Int {
        return performance?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "GetPerformance(performance=$performance)"
    }


}
