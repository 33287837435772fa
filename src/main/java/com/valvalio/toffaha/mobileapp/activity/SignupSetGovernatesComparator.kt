/*
 * Orders Governorate objects by name; compareValues puts a null name before any non-null one, and
 * any element that is not a Governorate throws ClassCastException.
 */
package com.valvalio.toffaha.mobileapp.activity

import com.valvalio.toffaha.mobileapp.model.governorateModel.Governorate

import java.util.Comparator

class SignupSetGovernatesComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as Governorate).name, (o2 as Governorate).name)
    }
}
