/*
 * Runs the refresh twice: each round clears the governorate, area and saved-address tables and
 * inserts the same rows. The checks then expect exactly one round's rows, so they fail if
 * deleteAll leaves anything behind or if inserts pile up. selectData reads a whole table, or only
 * the rows matching a raw where clause.
 */
package com.valvalio.toffaha.mobileapp.database

import android.content.Context
import com.valvalio.toffaha.mobileapp.model.governorateModel.Area
import com.valvalio.toffaha.mobileapp.model.governorateModel.Governorate
import com.valvalio.toffaha.mobileapp.model.governorateModel.SavedAddressModel
import org.junit.Assert.assertEquals
import org.junit.Test
import com.valvalio.toffaha.mobileapp.AndroidHostRunner
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** The governorate, area and saved-address tables as the start job refreshes them: replaced, then read by id. */
@RunWith(AndroidHostRunner::class)
class LocalTablesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Builds an Area whose Arabic name is its name plus " ar", with the same charges in every row.
     */
    private fun area(id: String, governorate: String, name: String) = Area().apply {
        this.id = id; governoratesId = governorate; areaname = name; areanameAr = name + " ar"
        deliveryCharges = "0.500"; minimumOrder = "5.000"
    }

    @Test
    fun refreshReplacesRowsAndWhereClauseSelectsByGovernorate() {
        val governorates = GovernorateTable(context)
        val areas = AreaTable(context)
        val saved = SavedAddressTable(context)
        // If the first round survived, the counts below would double, to 2 governorates and 6
        // areas.
        for (round in 1..2) {   // the second refresh must not leave the first one's rows behind
            governorates.deleteAll(); areas.deleteAll(); saved.deleteAll()
            governorates.insert(Governorate().apply { id = "1"; name = "Capital"; nameAr = "العاصمة" })
            areas.insert(area("10", "1", "Sharq"))
            areas.insert(area("11", "1", "Dasman"))
            areas.insert(area("20", "2", "Hawally"))
            saved.insert(SavedAddressModel(areaId = "10", address = "Block 1", customerAddressId = "7", governoratesId = "1"))
        }
        assertEquals(listOf("Capital"), governorates.selectData().map { it.name })
        assertEquals(3, areas.selectData().size)
        // The clause is the column constant followed by ='1'. The expected order, Sharq before
        // Dasman, is the order they were inserted.
        assertEquals(listOf("Sharq", "Dasman"), areas.selectData(AreaTable.GOVERNORATES_ID + "='1'").map { it.areaname })
        // Area 20 is stored even though no governorate 2 was inserted, so the tables do not check
        // that link.
        assertEquals("0.500", areas.selectData(AreaTable.ID + "='20'").single().deliveryCharges)
        assertEquals(listOf("7"), saved.selectData().map { it.customerAddressId })
    }
}
