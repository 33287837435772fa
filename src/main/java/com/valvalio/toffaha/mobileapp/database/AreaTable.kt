/*
 * Stores Area records in a local SQLite table and reads them back as Area objects. Each public
 * call opens the writable database through OpenHelper, runs one statement and closes both the
 * helper and the database, so no connection stays open between calls. The constructor runs
 * createTable, so the table exists before insert, update, deleteAll or selectData is called. Both
 * selectData forms hand their cursor to loadData, which builds the Area objects and does the
 * closing.
 */
package com.valvalio.toffaha.mobileapp.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.valvalio.toffaha.mobileapp.model.governorateModel.Area
import com.valvalio.toffaha.mobileapp.util.StaticStrings

class AreaTable(private val context: Context) {

    /**
     * Reassigned by every call; loadData closes the handle that its selectData caller opened.
     */
    private lateinit var db: SQLiteDatabase
    /**
     * All columns are TEXT with no key or unique constraint, so inserting the same id twice stores
     * two rows.
     */
    private val createTable = "CREATE TABLE if not exists $TABLE_NAME( " +
            "$ID TEXT, $GOVERNORATES_ID TEXT, $AREA_NAME TEXT, $AREA_NAME_AR TEXT, $DELIVERY_CHARGES TEXT," +
            " $MINIMUM_ORDER TEXT, $COD TEXT," +
            "$STATUS TEXT);"
    private val openHelper: OpenHelper

    init {
        openHelper = OpenHelper(context)
        createTable()
    }

    fun createTable() {
        db = openHelper.writableDatabase
        // Any exception from the statement is caught and discarded.
        try {
            db.execSQL(createTable)
            openHelper.close()
            db.close()
        } catch (e: Exception) {
        }

    }

    /**
     * Writes six of the eight columns; cod and status stay null in the new row.
     */
    fun insert(model: Area) {
        db = openHelper.writableDatabase
        val values = ContentValues()
        values.put(ID, model.id)
        values.put(GOVERNORATES_ID, model.governoratesId)
        values.put(AREA_NAME, model.areaname)
        values.put(AREA_NAME_AR, model.areanameAr)
        values.put(DELIVERY_CHARGES, model.deliveryCharges)
        values.put(MINIMUM_ORDER, model.minimumOrder)
        db.insert(TABLE_NAME, null, values)
        openHelper.close()
        db.close()
    }

    /**
     * When no row has this id, nothing is written and no row is added.
     */
    fun update(model: Area) {
        db = openHelper.writableDatabase
        val values = ContentValues()
        values.put(ID, model.id)
        values.put(GOVERNORATES_ID, model.governoratesId)
        values.put(AREA_NAME, model.areaname)
        values.put(AREA_NAME_AR, model.areanameAr)
        values.put(DELIVERY_CHARGES, model.deliveryCharges)
        values.put(MINIMUM_ORDER, model.minimumOrder)
        // Only the row whose id matches this model is overwritten.
        db.update(TABLE_NAME, values, "$ID = ?", arrayOf(model.id))
        openHelper.close()
        db.close()
    }

    /**
     * Walks the rows in cursor order and copies six columns into each Area; cod and status are not
     * read. An empty cursor gives an empty list. The cursor, helper and database are all closed
     * before the list is returned.
     */
    private fun loadData(cursor: Cursor): ArrayList<Area> {
        val models = ArrayList<Area>()
        if (cursor.moveToFirst()) {
            do {
                val areaModule = Area()
                areaModule.id = cursor.getString(cursor.getColumnIndex(ID))
                areaModule.governoratesId = cursor.getString(cursor.getColumnIndex(GOVERNORATES_ID))
                areaModule.areaname = cursor.getString(cursor.getColumnIndex(AREA_NAME))
                areaModule.areanameAr = cursor.getString(cursor.getColumnIndex(AREA_NAME_AR))
                areaModule.deliveryCharges = cursor.getString(cursor.getColumnIndex(DELIVERY_CHARGES))
                areaModule.minimumOrder = cursor.getString(cursor.getColumnIndex(MINIMUM_ORDER))
                models.add(areaModule)
            } while (cursor.moveToNext())
        }
        if (cursor != null && !cursor.isClosed) {
            cursor.close()
        }
        openHelper.close()
        db.close()
        return models
    }

    fun deleteAll() {
        db = openHelper.writableDatabase
        db.delete(AreaTable.TABLE_NAME, null, null)
        openHelper.close()
        db.close()
    }

    fun selectData(): ArrayList<Area> {
        db = openHelper.writableDatabase
        return loadData(db.rawQuery("select * from $TABLE_NAME", null))
    }


    /**
     * whereClause is appended unchanged after "where", so it must be a complete SQL condition, for
     * example id = '3'; the companion column names can be used to build it.
     */
    fun selectData(whereClause: String): ArrayList<Area> {
        db = openHelper.writableDatabase
        return loadData(db.rawQuery("select * from $TABLE_NAME where $whereClause", null))
    }


    /**
     * onCreate does nothing, because the table comes from createTable. When the version rises,
     * onUpgrade drops this table while createTable's writableDatabase call opens the file, and the
     * execSQL that follows recreates it empty.
     */
    private class OpenHelper(context: Context) : SQLiteOpenHelper(context, AreaTable.DATABASE_NAME, null, AreaTable.DATABASE_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {}
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            Log.w("Example", "Upgrading database, this will drop tables and recreate.")
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME)
            onCreate(db)
        }
    }

    companion object {
        val ID = "id"
        val GOVERNORATES_ID = "governorates_id"
        val AREA_NAME = "areaname"
        val AREA_NAME_AR = "areaname_ar"
        val DELIVERY_CHARGES = "delivery_charges"
        val MINIMUM_ORDER = "minimum_order"
        val COD = "cod"
        val STATUS = "status"

        /**
         * GovernorateTable reads the same name and version, so both tables live in one database
         * file.
         */
        private val DATABASE_NAME = StaticStrings.dbName
        private val DATABASE_VERSION = StaticStrings.dbVersion
        private val TABLE_NAME = StaticStrings.areaTable
    }

}
