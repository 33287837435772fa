/*
 * Keeps saved delivery addresses in one SQLite table, with one TEXT column for each
 * SavedAddressModel field. Building the class composes the CREATE TABLE statement and runs it at
 * once, so the table exists before any other call. Each operation opens a writable database
 * through the shared helper, runs one statement, then closes the helper and the database. Reads
 * pass their cursor to loadData, which does that closing for them. The db field is reassigned on
 * every call, so it only refers to the connection of the operation in progress.
 */
package com.valvalio.toffaha.mobileapp.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.valvalio.toffaha.mobileapp.model.governorateModel.SavedAddressModel
import com.valvalio.toffaha.mobileapp.util.StaticStrings

class SavedAddressTable(private val context: Context) {
    /**
     * Built once in init. Because of "if not exists", running it on every construction does
     * nothing when the table is already there.
     */
    private val createTable: String
    private val openHelper: OpenHelper
    private lateinit var db: SQLiteDatabase

    /**
     * Exceptions are caught and ignored, so callers see no failure. The closes run only after
     * execSQL succeeds.
     */
    fun createTable() {
        db = openHelper.getWritableDatabase()
        try {
            db.execSQL(createTable)
            openHelper.close()
            db.close()
        } catch (ignored: Exception) {
        }
    }

    /**
     * The schema has no key or unique constraint, so inserting a model whose customerAddressId is
     * already stored adds a second row. The logged value is the row id that insert returns, or -1
     * on error.
     */
    fun insert(model: SavedAddressModel) {
        db = openHelper.getWritableDatabase()
        val cv = ContentValues()
        cv.put(CUSTOMER_ADDRESS_ID, model.customerAddressId)
        cv.put(GOVERNORATES_ID, model.governoratesId)
        cv.put(ADDRESS, model.address)
        cv.put(ADDRESS_AR, model.addressAr)
        cv.put(DELIVERY_CHARGES, model.deliveryCharges)
        cv.put(MINIMUM_ORDER, model.minimumOrder)
        cv.put(AREA_ID, model.areaId)
        Log.d("Insert setting data", "" + db.insert(TABLE_NAME, null, cv))
        openHelper.close()
        db.close()
    }

    /**
     * Logs how many rows changed. If no stored row has this customerAddressId the result is 0 and
     * nothing is inserted.
     */
    fun update(model: SavedAddressModel) {
        db = openHelper.getWritableDatabase()
        val cv = ContentValues()
        cv.put(CUSTOMER_ADDRESS_ID, model.customerAddressId)
        cv.put(GOVERNORATES_ID, model.governoratesId)
        cv.put(ADDRESS, model.address)
        cv.put(ADDRESS_AR, model.addressAr)
        cv.put(DELIVERY_CHARGES, model.deliveryCharges)
        cv.put(MINIMUM_ORDER, model.minimumOrder)
        cv.put(AREA_ID, model.areaId)
        // Only the row whose customer address id matches the model is rewritten.
        Log.d(
            "Update setting data", "" + db.update(
                TABLE_NAME, cv, "$CUSTOMER_ADDRESS_ID = ?", arrayOf(model.customerAddressId)
            )
        )
        openHelper.close()
        db.close()
    }

    /**
     * Each column is looked up by name, so column order in the table does not matter. An empty
     * result makes moveToFirst false and returns an empty list.
     */
    private fun loadData(c: Cursor): ArrayList<SavedAddressModel> {
        val list: ArrayList<SavedAddressModel> = ArrayList<SavedAddressModel>()
        if (c.moveToFirst()) {
            do {
                val model = SavedAddressModel()
                val customerAddressId: String =
                    c.getString(c.getColumnIndex(CUSTOMER_ADDRESS_ID))
                model.customerAddressId = customerAddressId
                val governoratesId: String =
                    c.getString(c.getColumnIndex(GOVERNORATES_ID))
                model.governoratesId = governoratesId
                val address: String =
                    c.getString(c.getColumnIndex(ADDRESS))
                model.address = address
                val addressAr: String =
                    c.getString(c.getColumnIndex(ADDRESS_AR))
                model.addressAr = addressAr
                val areaId: String =
                    c.getString(c.getColumnIndex(AREA_ID))
                model.areaId = areaId
                val deliveryCharges: String =
                    c.getString(c.getColumnIndex(DELIVERY_CHARGES))
                model.deliveryCharges = deliveryCharges
                val minimumOrder: String =
                    c.getString(c.getColumnIndex(MINIMUM_ORDER))
                model.minimumOrder = minimumOrder
                list.add(model)
            } while (c.moveToNext())
        }
        // The cursor is closed before the helper and database, because it reads from that
        // connection.
        if (!c.isClosed) {
            c.close()
        }
        openHelper.close()
        db.close()
        return list
    }

    /**
     * A null where clause removes every row but keeps the table.
     */
    fun deleteAll() {
        db = openHelper.getWritableDatabase()
        db.delete(TABLE_NAME, null, null)
        openHelper.close()
        db.close()
    }

    fun selectData(): ArrayList<SavedAddressModel> {
        db = openHelper.getWritableDatabase()
        val c = db.rawQuery("select * from $TABLE_NAME", null)
        return loadData(c)
    }

    /**
     * whereClause is appended verbatim after "where". For example, selectData("area_id = '5'")
     * runs "select * from <table> where area_id = '5'". The caller must pass valid SQL with its
     * own quoting.
     */
    fun selectData(whereClause: String): ArrayList<SavedAddressModel> {
        db = openHelper.getWritableDatabase()
        val c = db.rawQuery("select * from " + TABLE_NAME + " where " + whereClause, null)
        return loadData(c)
    }

    /**
     * onCreate is empty because the outer class creates the table. When DATABASE_VERSION rises,
     * onUpgrade drops the table and every saved address is lost. The table returns the next time a
     * SavedAddressTable is constructed.
     */
    private class OpenHelper(context: Context) : SQLiteOpenHelper(
        context, DATABASE_NAME, null,
        DATABASE_VERSION
    ) {
        override fun onCreate(db: SQLiteDatabase) {}
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            Log.w("Example", "Upgrading database, this will drop tables and recreate.")
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            onCreate(db)
        }
    }

    /**
     * The database name, version and table name come from StaticStrings. The column names are
     * public so callers can write where clauses for selectData.
     */
    companion object {
        private val DATABASE_NAME: String = StaticStrings.dbName
        private val DATABASE_VERSION: Int = StaticStrings.dbVersion
        private val TABLE_NAME: String = StaticStrings.savedAddressTable

        // Table Columns names
        val CUSTOMER_ADDRESS_ID: String = "customer_address_id"
        val ADDRESS_AR: String = "address_ar"
        val ADDRESS: String = "address"
        val GOVERNORATES_ID: String = "governorates_id"
        val MINIMUM_ORDER: String = "minimum_order"
        val AREA_ID: String = "area_id"
        val DELIVERY_CHARGES: String = "delivery_charges"
    }

    init {
        //CREATE SAVED ADDRESS TABLE
        createTable = (("CREATE TABLE if not exists " + TABLE_NAME + "( " + CUSTOMER_ADDRESS_ID
                + " TEXT, " + GOVERNORATES_ID + " TEXT, "
                + ADDRESS + " TEXT, " + ADDRESS_AR
                + " TEXT, " + DELIVERY_CHARGES
                + " TEXT, " + MINIMUM_ORDER + " TEXT, " + AREA_ID + " TEXT);")
                )
        // openHelper must be assigned before createTable() runs, because createTable opens the
        // database through it.
        openHelper = OpenHelper(context)
        createTable()
    }
}
