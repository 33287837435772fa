/*
 * Keeps governorates in a local SQLite table with id, name and nameAr columns and rebuilds them as
 * Governorate objects. Every call opens the writable database through OpenHelper and closes it
 * again before returning. For reads, the closing happens in loadData after the cursor is consumed.
 * Construction runs createTable first, so later calls find the table in place.
 */
package com.valvalio.toffaha.mobileapp.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.valvalio.toffaha.mobileapp.model.governorateModel.Governorate
import com.valvalio.toffaha.mobileapp.util.StaticStrings

class GovernorateTable(private val context: Context) {

    private lateinit var db: SQLiteDatabase
    /**
     * No key or unique constraint: repeated inserts of one id add duplicate rows.
     */
    private val createTable = "CREATE TABLE if not exists $TABLE_NAME( " +
            "$ID TEXT, $NAME TEXT, $NAME_AR TEXT);"
    private val openHelper: OpenHelper

    init {
        openHelper = OpenHelper(context)
        createTable()
    }

    fun createTable() {
        db = openHelper.writableDatabase
        // Exceptions from the statement are caught and ignored.
        try {
            db.execSQL(createTable)
            openHelper.close()
            db.close()
        } catch (e: Exception) {
        }

    }

    fun insert(model: Governorate) {
        db = openHelper.writableDatabase
        val values = ContentValues()
        values.put(ID, model.id)
        values.put(NAME, model.name)
        values.put(NAME_AR, model.nameAr)
        // The logged value is the new row id, or -1 if SQLite rejected the insert.
        Log.d("Insert setting data", db.insert(TABLE_NAME, null, values).toString() + "")
        openHelper.close()
        db.close()
    }

    fun update(model: Governorate) {
        db = openHelper.writableDatabase
        val values = ContentValues()
        values.put(ID, model.id)
        values.put(NAME, model.name)
        values.put(NAME_AR, model.nameAr)
        // Only rows whose id matches this model are replaced; the logged number is
        // the count of rows changed.
        Log.d("Update setting data", db.update(TABLE_NAME, values, "$ID = ?", arrayOf(model.id.toString())).toString() + "")
        openHelper.close()
        db.close()
    }

    /**
     * Maps each row, in cursor order, to a Governorate; no rows gives an empty list. The cursor,
     * helper and database are closed before the list is returned.
     */
    private fun loadData(cursor: Cursor): ArrayList<Governorate> {
        val models = ArrayList<Governorate>()
        if (cursor.moveToFirst()) {
            do {
                val userModel = Governorate()
                userModel.id = cursor.getString(cursor.getColumnIndex(ID))
                userModel.name = cursor.getString(cursor.getColumnIndex(NAME))
                userModel.nameAr = cursor.getString(cursor.getColumnIndex(NAME_AR))
                models.add(userModel)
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
        db.delete(GovernorateTable.TABLE_NAME, null, null)
        openHelper.close()
        db.close()
    }

    fun selectData(): ArrayList<Governorate> {
        db = openHelper.writableDatabase
        return loadData(db.rawQuery("select * from $TABLE_NAME", null))
    }


    fun selectData(whereClause: String): ArrayList<Governorate> {
        db = openHelper.writableDatabase
        // whereClause is placed unchanged after "where", so it must be a complete SQL condition
        // such as id = '7'.
        return loadData(db.rawQuery("select * from $TABLE_NAME where $whereClause", null))
    }


    /**
     * onUpgrade drops only this table. Both table classes share one database file and version, so
     * after a version bump the upgrade runs in whichever helper opens the file first, and that
     * class's createTable then recreates its table empty.
     */
    private class OpenHelper(context: Context) : SQLiteOpenHelper(context, GovernorateTable.DATABASE_NAME, null, GovernorateTable.DATABASE_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {}
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            Log.w("Example", "Upgrading database, this will drop tables and recreate.")
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME)
            onCreate(db)
        }
    }

    companion object {
        val ID = "id"
        val NAME = "name"
        val NAME_AR = "nameAr"
        private val DATABASE_NAME = StaticStrings.dbName
        private val DATABASE_VERSION = StaticStrings.dbVersion
        private val TABLE_NAME = StaticStrings.governorateTable
    }

}
