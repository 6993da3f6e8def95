/*
 * Stores EPF records in one SQLite table whose columns are all text, in the order of COLUMNS. That
 * order ties together the CREATE statement, the values written and the positions read back.
 */
package com.belrivan.epfpassbook.utils

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Keeps the looked-up records, keyed by member id: saving a member again replaces the row.
 */
class DatabaseHandler(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // Builds CREATE TABLE epf (id TEXT PRIMARY KEY, name TEXT, …, balance TEXT): the join
        // supplies each inner " TEXT, " and the last " TEXT" is appended.
        db.execSQL("CREATE TABLE $TABLE_EPF (${COLUMNS[0]} TEXT PRIMARY KEY, " +
                COLUMNS.drop(1).joinToString(" TEXT, ") + " TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops every saved record.
        db.execSQL("DROP TABLE IF EXISTS $TABLE_EPF")
        onCreate(db)
    }

    fun addEpfContact(epf: EPF) {
        val values = ContentValues()
        // Value i goes to COLUMNS[i], so this list must keep the column order.
        listOf(epf.id, epf.name, epf.dob, epf.aadhaar, epf.bank, epf.pan, epf.last, epf.balance)
                .forEachIndexed { i, value -> values.put(COLUMNS[i], value) }
        // use closes the database once the write is done.
        writableDatabase.use { it.insertWithOnConflict(TABLE_EPF, null, values, SQLiteDatabase.CONFLICT_REPLACE) }
    }

    val allData: ArrayList<EPF>
        get() {
            val list = ArrayList<EPF>()
            readableDatabase.use { db ->
                db.query(TABLE_EPF, COLUMNS, null, null, null, null, null).use {
                    while (it.moveToNext()) {
                        // Positions 0 to 7 follow COLUMNS, which matches the EPF constructor
                        // order.
                        list.add(EPF(it.getString(0), it.getString(1), it.getString(2), it.getString(3),
                                it.getString(4), it.getString(5), it.getString(6), it.getString(7)))
                    }
                }
            }
            return list
        }

    fun deleteRecord(id: String) {
        // The id is bound as an argument rather than spliced into the SQL, and an unknown id
        // deletes nothing.
        writableDatabase.use { it.delete(TABLE_EPF, "${COLUMNS[0]} = ?", arrayOf(id)) }
    }

    companion object {
        private const val DATABASE_NAME = "epf.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE_EPF = "epf"
        private val COLUMNS = arrayOf("id", "name", "dob", "aadhaar", "bank", "pan", "last", "balance")
    }
}
