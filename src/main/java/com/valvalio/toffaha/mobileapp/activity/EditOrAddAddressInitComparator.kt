/*
 * Orders Governorate items by name using compareValues, so a null name sorts before any non-null
 * name and a null item throws.
 */
package com.valvalio.toffaha.mobileapp.activity

import com.valvalio.toffaha.mobileapp.model.governorateModel.Governorate
import java.util.Comparator

// populate addresses data functions
internal class EditOrAddAddressInitComparator<T : Governorate?> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(o1!!.name, o2!!.name)
    }
}
