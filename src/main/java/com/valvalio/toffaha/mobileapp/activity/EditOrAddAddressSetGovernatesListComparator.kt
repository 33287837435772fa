/*
 * Gives the same ordering as the init comparator: Governorate items sort by name, with null names
 * first, and a null item throws.
 */
package com.valvalio.toffaha.mobileapp.activity

import com.valvalio.toffaha.mobileapp.model.governorateModel.Governorate
import java.util.Comparator

internal class EditOrAddAddressSetGovernatesListComparator<T : Governorate?> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(o1!!.name, o2!!.name)
    }
}
