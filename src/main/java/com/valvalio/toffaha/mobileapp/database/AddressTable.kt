/*
 * Keeps CustomerAddress records in one SQLite table, in which every column is TEXT. The
 * constructor creates the table if it is missing. Each database operation opens a writable
 * database through the shared OpenHelper, runs a single statement and then closes both the helper
 * and the database. Writes copy model fields into ContentValues. Reads hand the cursor to
 * loadData, which builds one CustomerAddress per row and puts "" in any field whose read throws.
 * The db field is state shared between calls: each selectData assigns it before calling loadData,
 * because loadData closes it when done.
 */
package com.valvalio.toffaha.mobileapp.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.valvalio.toffaha.mobileapp.model.login.CustomerAddress
import com.valvalio.toffaha.mobileapp.util.StaticStrings

/**
 * Wraps one table. Its methods take the where clause as raw SQL text, and none of them passes
 * bound arguments.
 */
class AddressTable(private val context: Context) {
    /**
     * Holds the database opened by the most recent operation. Every method reassigns it before
     * use, because the previous call closed it.
     */
    private var db: SQLiteDatabase? = null
    /**
     * Created once per AddressTable. getWritableDatabase reopens the database after each close, so
     * closing it at the end of every method does not stop later calls.
     */
    private val openHelper: OpenHelper = OpenHelper(context)

    init {
        // Runs at construction, so the table exists before any insert or select made through this
        // instance, unless the CREATE failed and its exception was only printed.
        createTable()
    }

    // create the table
    fun createTable() {
        db = openHelper.writableDatabase
        try {
            // Uses the companion's CREATE TABLE IF NOT EXISTS text. Building several AddressTable
            // instances therefore does not fail on a table that is already there.
            db!!.execSQL(createTable)
            openHelper.close()
            db!!.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // returns the input, or an empty string when it is empty
    fun getValidateString(inputString: String): String {
        // Returns the input unchanged when it is not empty and "" when it is. For example, "12"
        // gives "12" and "" gives "". update uses it for almost every column.
        var sValue: String = ""
        try {
            if (inputString.length > 0) {
                sValue = inputString
            } else {
                sValue = ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            sValue = ""
        }
        return sValue
    }

    // insert data
    fun insert(model: CustomerAddress) {
        db = openHelper.writableDatabase
        val values = ContentValues()

        // Only the id is put without its own try block. Every other field has a fallback to "".
        values.put(ID, model.id)

        try {
            values.put(MINIMUM_ORDER, model.minimumOrder)
        } catch (e: Exception) {
            values.put(MINIMUM_ORDER, "")
        }

        try {
            values.put(LATITUDE, model.latitude)
            values.put(LONGITUDE, model.longitude)
            // IS_LAT_LONG is derived here rather than taken from the model. A latitude of "29.37"
            // has length 5, so it stores "1". A latitude of "0" (length 1) or null stores "0".
            if (model.latitude != null && model.latitude!!.length > 2)
                values.put(IS_LAT_LONG, "1")
            else
                values.put(IS_LAT_LONG, "0")
        } catch (e: Exception) {
            // If anything in the coordinate block throws, all three coordinate columns are reset
            // together. latitude and longitude become "" and the flag becomes "0".
            e.printStackTrace()
            values.put(LATITUDE, "")
            values.put(LONGITUDE, "")
            values.put(IS_LAT_LONG, "0")
        }

        try {
            values.put(DELIVERY_CHARGES, model.deliveryCharges)
        } catch (e: Exception) {
            values.put(DELIVERY_CHARGES, "")
        }

        try {
            values.put(CUSTOMER_ID, model.customerId)
        } catch (e: Exception) {
            values.put(CUSTOMER_ID, "")
        }

        try {
            values.put(AREA_ID, model.areaId)
        } catch (e: Exception) {
            values.put(AREA_ID, "")
        }

        try {
            values.put(HOUSE_TYPE, model.houseType)
        } catch (e: Exception) {
            values.put(HOUSE_TYPE, "")
        }

        try {
            values.put(ADDRESS_NAME, model.addressName)
        } catch (e: Exception) {
            values.put(ADDRESS_NAME, "")
        }

        try {
            values.put(OFFICE, model.office)
        } catch (e: Exception) {
            values.put(OFFICE, "")
        }

        try {
            values.put(BUILDING, model.building)
        } catch (e: Exception) {
            values.put(BUILDING, "")
        }

        try {
            values.put(JUDDA, model.judda)
        } catch (e: Exception) {
            values.put(JUDDA, "")
        }

        try {
            values.put(FLOOR, model.floor)
        } catch (e: Exception) {
            values.put(FLOOR, "")
        }

        try {
            values.put(BLOCK, model.block)
        } catch (e: Exception) {
            values.put(BLOCK, "")
        }

        try {
            values.put(STREET, model.street)
        } catch (e: Exception) {
            values.put(STREET, "")
        }

        try {
            values.put(COMMENTS, model.comments)
        } catch (e: Exception) {
            values.put(COMMENTS, "")
        }

        try {
            values.put(GOVERNORATE_ID, model.governorateId)
        } catch (e: Exception) {
            values.put(GOVERNORATE_ID, "")
        }

        try {
            values.put(AREA_NAME, model.areaName)
        } catch (e: Exception) {
            values.put(AREA_NAME, "")
        }

        try {
            values.put(AREA_NAME_AR, model.areaNameAr)
        } catch (e: Exception) {
            values.put(AREA_NAME_AR, "")
        }

        try {
            values.put(GOVERNORATE_NAME, model.governorateName)
        } catch (e: Exception) {
            values.put(GOVERNORATE_NAME, "")
        }

        try {
            values.put(GOVERNORATE_NAME_AR, model.governorateNameAr)
        } catch (e: Exception) {
            values.put(GOVERNORATE_NAME_AR, "")
        }

        try {
            values.put(COD, model.cod)
        } catch (e: Exception) {
            values.put(COD, "")
        }

        try {
            values.put(IS_DELIVERY, model.is_delivery)
        } catch (e: Exception) {
            values.put(IS_DELIVERY, "")
        }

        try {
            values.put(DELIVERY_MESSAGE_AR, model.delivery_message_ar)
        } catch (e: Exception) {
            values.put(DELIVERY_MESSAGE_AR, "")
        }

        try {
            values.put(DELIVERY_MESSAGE_EN, model.delivery_message_en)
        } catch (e: Exception) {
            values.put(DELIVERY_MESSAGE_EN, "")
        }

        try {
            // Here the !! makes a null avenue throw. The catch then stores "" for it.
            values.put(AVENUE, model.avenue!!)
        } catch (e: Exception) {
            values.put(AVENUE, "")
        }

        try {
            // A null availableSlot is handled the same way as avenue: the !! throws and "" is
            // stored.
            values.put(AVAILABLE_SLOT, model.availableSlot!!)
        } catch (e: Exception) {
            values.put(AVAILABLE_SLOT, "")
        }

        // insert returns the new row id, or -1 on failure, and only that number is logged. The
        // table has no key or unique constraint, so inserting the same id twice gives two rows.
        Log.d("Insert setting data", db!!.insert(TABLE_NAME, null, values).toString() + "")
        openHelper.close()
        db!!.close()
    }

    /**
     * Overwrites every column, ID included, in all rows matching whereClause. A clause that
     * matches no rows changes nothing, and 0 is logged.
     */
    fun update(model: CustomerAddress, whereClause: String) {
        db = openHelper.writableDatabase
        val values = ContentValues()

        values.put(ID, getValidateString(model.id))
        values.put(MINIMUM_ORDER, getValidateString(model.minimumOrder))
        values.put(DELIVERY_CHARGES, getValidateString(model.deliveryCharges))
        values.put(CUSTOMER_ID, getValidateString(model.customerId))
        values.put(AREA_ID, getValidateString(model.areaId))
        values.put(HOUSE_TYPE, getValidateString(model.houseType))
        values.put(ADDRESS_NAME, getValidateString(model.addressName))
        values.put(OFFICE, getValidateString(model.office))
        values.put(BUILDING, getValidateString(model.building))
        values.put(JUDDA, getValidateString(model.judda))
        values.put(FLOOR, getValidateString(model.floor))
        values.put(BLOCK, getValidateString(model.block))
        values.put(STREET, getValidateString(model.street))
        values.put(COMMENTS, getValidateString(model.comments))
        // Unlike insert, availableSlot goes through getValidateString here and not through a !!
        // with a catch.
        values.put(AVAILABLE_SLOT, getValidateString(model.availableSlot))
        try {
            values.put(LATITUDE, model.latitude)
            values.put(LONGITUDE, model.longitude)
            // Same coordinate rule as insert: "1" only for a non-null latitude longer than two
            // characters.
            if (model.latitude != null && model.latitude!!.length > 2)
                values.put(IS_LAT_LONG, "1")
            else
                values.put(IS_LAT_LONG, "0")
        } catch (e: Exception) {
            e.printStackTrace()
            values.put(LATITUDE, "")
            values.put(LONGITUDE, "")
            values.put(IS_LAT_LONG, "0")
        }

        values.put(COD, getValidateString(model.cod))
        values.put(IS_DELIVERY, getValidateString(model.is_delivery))
        values.put(DELIVERY_MESSAGE_EN, getValidateString(model.delivery_message_en))
        values.put(DELIVERY_MESSAGE_AR, getValidateString(model.delivery_message_ar))
        values.put(GOVERNORATE_ID, getValidateString(model.governorateId))
        values.put(AREA_NAME, getValidateString(model.areaName))
        values.put(AREA_NAME_AR, getValidateString(model.areaNameAr))
        values.put(GOVERNORATE_NAME, getValidateString(model.governorateName))
        values.put(GOVERNORATE_NAME_AR, getValidateString(model.governorateNameAr))
        // As in insert, a null avenue is stored as "".
        values.put(AVENUE, getValidateString(model.avenue ?: ""))

        // update returns the number of rows it changed, and that count is what gets logged.
        Log.d("Update setting data", db!!.update(TABLE_NAME, values, whereClause, null).toString() + "")
        openHelper.close()
        db!!.close()
    }

    /**
     * Consumes and closes the cursor, then closes the helper and db. It relies on the caller
     * having set db to the database the cursor came from. An empty cursor makes moveToFirst false
     * and returns an empty list.
     */
    private fun loadData(cursor: Cursor): ArrayList<CustomerAddress> {
        val list: ArrayList<CustomerAddress> = ArrayList()
        if (cursor.moveToFirst()) {
            do {
                val address: CustomerAddress = CustomerAddress()

                try {
                    // Each column is read in its own try block. A failed read, such as one for a
                    // column the query did not return, blanks only that field and the rest of the
                    // row still loads.
                    address.id = cursor.getString(cursor.getColumnIndex(ID)).toString()
                } catch (e: Exception) {
                    address.id = ""
                }

                try {
                    address.minimumOrder = cursor.getString(cursor.getColumnIndex(MINIMUM_ORDER))
                } catch (e: Exception) {
                    address.minimumOrder = ""
                }

                try {
                    address.deliveryCharges = cursor.getString(cursor.getColumnIndex(DELIVERY_CHARGES))
                } catch (e: Exception) {
                    address.deliveryCharges = ""
                }

                try {
                    address.customerId = cursor.getString(cursor.getColumnIndex(CUSTOMER_ID))
                } catch (e: Exception) {
                    address.customerId = ""
                }

                try {
                    address.areaId = cursor.getString(cursor.getColumnIndex(AREA_ID))
                } catch (e: Exception) {
                    address.areaId = ""
                }

                try {
                    address.houseType = cursor.getString(cursor.getColumnIndex(HOUSE_TYPE))
                } catch (e: Exception) {
                    address.houseType = ""
                }

                try {
                    address.addressName = cursor.getString(cursor.getColumnIndex(ADDRESS_NAME))
                } catch (e: Exception) {
                    address.addressName = ""
                }

                try {
                    address.office = cursor.getString(cursor.getColumnIndex(OFFICE))
                } catch (e: Exception) {
                    address.office = ""
                }

                try {
                    address.building = cursor.getString(cursor.getColumnIndex(BUILDING))
                } catch (e: Exception) {
                    address.building = ""
                }

                try {
                    address.judda = cursor.getString(cursor.getColumnIndex(JUDDA))
                } catch (e: Exception) {
                    address.judda = ""
                }

                try {
                    address.floor = cursor.getString(cursor.getColumnIndex(FLOOR))
                } catch (e: Exception) {
                    address.floor = ""
                }

                try {
                    address.block = cursor.getString(cursor.getColumnIndex(BLOCK))
                } catch (e: Exception) {
                    address.block = ""
                }

                try {
                    address.street = cursor.getString(cursor.getColumnIndex(STREET))
                } catch (e: Exception) {
                    address.street = ""
                }

                try {
                    address.comments = cursor.getString(cursor.getColumnIndex(COMMENTS))
                } catch (e: Exception) {
                    address.comments = ""
                }

                try {
                    // latLong is not read from the IS_LAT_LONG column. It is recomputed from the
                    // stored latitude, using the same length-over-two rule that insert and update
                    // use.
                    address.latitude = cursor.getString(cursor.getColumnIndex(LATITUDE))
                    address.longitude = cursor.getString(cursor.getColumnIndex(LONGITUDE))
                    if (address.latitude != null && address.latitude!!.length > 2)
                        address.latLong = "1"
                    else
                        address.latLong = "0"
                } catch (e: Exception) {
                    // As on the write side, any failure here sets latitude and longitude to "" and
                    // latLong to "0" together.
                    e.printStackTrace()
                    address.latitude = ""
                    address.longitude = ""
                    address.latLong = "0"
                }

                try {
                    address.governorateId = cursor.getString(cursor.getColumnIndex(GOVERNORATE_ID))
                } catch (e: Exception) {
                    address.governorateId = ""
                }

                try {
                    address.areaName = cursor.getString(cursor.getColumnIndex(AREA_NAME))
                } catch (e: Exception) {
                    address.areaName = ""
                }

                try {
                    address.areaNameAr = cursor.getString(cursor.getColumnIndex(AREA_NAME_AR))
                } catch (e: Exception) {
                    address.areaNameAr = ""
                }

                try {
                    address.governorateName = cursor.getString(cursor.getColumnIndex(GOVERNORATE_NAME))
                } catch (e: Exception) {
                    address.governorateName = ""
                }

                try {
                    address.governorateNameAr = cursor.getString(cursor.getColumnIndex(GOVERNORATE_NAME_AR))
                } catch (e: Exception) {
                    address.governorateNameAr = ""
                }

                try {
                    address.cod = cursor.getString(cursor.getColumnIndex(COD))
                } catch (e: Exception) {
                    address.cod = ""
                }

                try {
                    address.is_delivery = cursor.getString(cursor.getColumnIndex(IS_DELIVERY))
                } catch (e: Exception) {
                    address.is_delivery = ""
                }

                try {
                    address.delivery_message_ar = cursor.getString(cursor.getColumnIndex(DELIVERY_MESSAGE_AR))
                } catch (e: Exception) {
                    address.delivery_message_ar = ""
                }

                try {
                    address.delivery_message_en = cursor.getString(cursor.getColumnIndex(DELIVERY_MESSAGE_EN))
                } catch (e: Exception) {
                    address.delivery_message_en = ""
                }

                try {
                    // avenue and availableSlot also print the stack trace when their read fails.
                    // The other columns fail silently.
                    address.avenue = cursor.getString(cursor.getColumnIndex(AVENUE))
                } catch (e: Exception) {
                    address.avenue = ""
                    e.printStackTrace()
                }

                try {
                    address.availableSlot = cursor.getString(cursor.getColumnIndex(AVAILABLE_SLOT))
                } catch (e: Exception) {
                    address.availableSlot = ""
                    e.printStackTrace()
                }

                // The address is added only after all its fields have been filled. A row whose
                // reads all fail still produces an entry made of empty strings.
                list.add(address)
            } while (cursor.moveToNext())
        }
        // The cursor is closed before the database, and only if it is still open.
        if (cursor != null && !cursor.isClosed) {
            cursor.close()
        }
        openHelper.close()
        // Closes whatever database selectData stored in db, which ends this read.
        db!!.close()
        return list
    }

    // delete all data
    fun deleteAll() {
        db = openHelper.writableDatabase
        // A null where clause makes delete remove every row in the table.
        db!!.delete(TABLE_NAME, null, null)
        openHelper.close()
        db!!.close()
    }

    // delete
    fun delete(whereClause: String) {
        db = openHelper.writableDatabase
        // The clause is logged at error level before it runs. This happens on every call, not just
        // on failure.
        Log.e("DELETE", "DELETE WHERE CLAUSE : " + whereClause)
        // whereClause goes in as SQL text with null arguments. For example, "id='7'" removes the
        // rows whose id column is '7'.
        db!!.delete(TABLE_NAME, whereClause, null)
        openHelper.close()
        db!!.close()
    }

    // select all data
    fun selectData(): ArrayList<CustomerAddress> {
        // Opens the writable database even for reading. The cursor, and closing it along with db,
        // then belong to loadData.
        db = openHelper.writableDatabase
        val cursor: Cursor = db!!.rawQuery("select * from $TABLE_NAME", null)
        return loadData(cursor)

    }

    // select data from where clause
    fun selectData(whereClause: String): ArrayList<CustomerAddress> {
        db = openHelper.writableDatabase
        // whereClause is pasted after "where". An empty clause leaves a bare "where", which makes
        // rawQuery throw.
        val cursor: Cursor = db!!.rawQuery("select * from $TABLE_NAME where $whereClause", null)
        return loadData(cursor)

    }

    /**
     * Column names are public, so callers can build where clauses from them. They are the keys
     * used by insert, update, loadData and createTable.
     */
    companion object {
        // table columns
        val ID = "id"
        val CUSTOMER_ID = "customer_id"
        val AREA_ID = "area_id"
        val HOUSE_TYPE = "house_type"
        val ADDRESS_NAME = "address_name"
        val OFFICE = "office"
        val BUILDING = "building"
        val JUDDA = "judda"
        val FLOOR = "floor"
        val BLOCK = "block"
        val STREET = "street"
        val COMMENTS = "comments"
        val LATITUDE = "latitude"
        val LONGITUDE = "longitude"
        val GOVERNORATE_ID = "governorate_id"
        val AREA_NAME = "area_name"
        val AREA_NAME_AR = "area_name_ar"
        val GOVERNORATE_NAME = "governorate_name"
        val GOVERNORATE_NAME_AR = "governorate_name_ar"
        val MINIMUM_ORDER = "minimum_order"
        val DELIVERY_CHARGES = "delivery_charges"
        /**
         * Written only by insert and update, and derived from latitude there. loadData never reads
         * it back.
         */
        val IS_LAT_LONG = "is_lat_long"
        val AVENUE = "avenue"
        val AVAILABLE_SLOT = "available_slot"
        val COD = "cod"
        val IS_DELIVERY = "is_delivery"
        val DELIVERY_MESSAGE_EN = "delivery_message_en"
        val DELIVERY_MESSAGE_AR = "delivery_message_ar"

        /**
         * DATABASE_NAME and DATABASE_VERSION are used only by OpenHelper. TABLE_NAME appears in
         * every statement.
         */
        private val DATABASE_NAME = StaticStrings.dbName
        private val DATABASE_VERSION = StaticStrings.dbVersion
        private val TABLE_NAME = StaticStrings.addressTable

        /**
         * Every column is TEXT, with no primary key, so numbers such as charges or coordinates are
         * stored as text. The column order here does not matter to insert or update, because
         * ContentValues matches by name.
         */
        var createTable: String = "CREATE TABLE if not exists " + TABLE_NAME + "( " +
                ID + " TEXT, " +
                CUSTOMER_ID + " TEXT, " +
                AREA_ID + " TEXT, " +
                HOUSE_TYPE + " TEXT, " +
                ADDRESS_NAME + " TEXT, " +
                OFFICE + " TEXT, " +
                BUILDING + " TEXT, " +
                JUDDA + " TEXT, " +
                FLOOR + " TEXT, " +
                BLOCK + " TEXT, " +
                STREET + " TEXT, " +
                AVENUE + " TEXT, " +
                COMMENTS + " TEXT, " +
                LATITUDE + " TEXT, " +
                LONGITUDE + " TEXT, " +
                GOVERNORATE_ID + " TEXT, " +
                AREA_NAME + " TEXT, " +
                AREA_NAME_AR + " TEXT, " +
                GOVERNORATE_NAME + " TEXT, " +
                MINIMUM_ORDER + " TEXT, " +
                DELIVERY_CHARGES + " TEXT, " +
                IS_LAT_LONG + " TEXT, " +
                COD + " TEXT, " +
                IS_DELIVERY + " TEXT, " +
                DELIVERY_MESSAGE_EN + " TEXT, " +
                DELIVERY_MESSAGE_AR + " TEXT, " +
                AVAILABLE_SLOT + " TEXT, " +
                GOVERNORATE_NAME_AR + " TEXT" +
                ");"
    }

    /**
     * onCreate does nothing, so the table is made only by createTable. onUpgrade only writes a
     * warning log and drops nothing, even though its message says otherwise. After a version
     * change, existing rows and columns stay as they were, because IF NOT EXISTS leaves an
     * existing table untouched.
     */
    class OpenHelper
    (context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {}
        // The oldVersion and newVersion arguments are not used. Every upgrade behaves the same
        // way.
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            Log.w("Example", "Upgrading database, this will drop tables and recreate.")
        }

    }

}
