/*
 * Enumerates three fee kinds: FEE_NO, FEE_POSITIVE and FEE_NEGATIVE.
 */
package com.bravenix.pmkino3.models;

public enum FeeType {
    FEE_NO,
    FEE_POSITIVE,
    FEE_NEGATIVE
}
