/*
 * Stores sensor readings in a single local SQLite table and maps rows to and from Lettura objects.
 * SQLiteOpenHelper creates the table on first open through onCreate and rebuilds it through
 * onUpgrade when DATABASE_VERSION rises. Each write opens the database, acts and then closes it.
 * Reads rely on a fixed column order in which index 0 is ID and 1 to 8 run from SENSOR_NAME
 * through HUMIDITY_STATUS. Dates go in as epoch milliseconds and come back either through getLong
 * or by parsing the stored text.
 */
package prirerio.com.prirerio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import prirerio.com.prirerio.data.Lettura;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Info
    private static final String DATABASE_NAME = "database.db";
    /**
     * Raising this makes onUpgrade run on existing installs, which drops every stored reading.
     */
    private static final int DATABASE_VERSION = 1;
    // Table Names
    private static final String TABLE_TEMPERATURE = "TEMPERATURE";
    // Temperature Table Columns
    private static final String ID = "ID";
    private static final String SENSOR_NAME = "SENSOR_NAME";
    private static final String TEMP = "TEMPERATURE";
    private static final String RH = "HUMIDITY";
    private static final String LATITUDE = "LATITUDE";
    private static final String LONGITUDE = "LONGITUDE";
    private static final String DATE = "DATE";
    private static final String TEMP_STATUS = "TEMPERATURE_STATUS";
    private static final String RH_STATUS = "HUMIDITY_STATUS";
    /**
     * The order matters, because getLettura reads cursor columns by these positions.
     */
    private static final String[] COLUMNS = {ID, SENSOR_NAME, TEMP, RH, LATITUDE, LONGITUDE, DATE, TEMP_STATUS, RH_STATUS};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here must match COLUMNS, since getAllLetture uses SELECT * and reads
        // with the same indexes.
        String sql = "CREATE TABLE TEMPERATURE ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "SENSOR_NAME TEXT, " +
                "TEMPERATURE REAL, " +
                "HUMIDITY REAL, " +
                "LATITUDE REAL, " +
                "LONGITUDE REAL, " +
                "DATE TIMESTAMP, " +
                "TEMPERATURE_STATUS TEXT, " +
                "HUMIDITY_STATUS TEXT)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "DROP TABLE IF EXISTS " + TABLE_TEMPERATURE;
        db.execSQL(sql);
        // The table is recreated empty, so no rows carry over from the old version.
        onCreate(db);
    }

    public void addLettura(Lettura lettura){
        SQLiteDatabase db = this.getWritableDatabase();
        // ID is not set here; AUTOINCREMENT assigns it on insert.
        ContentValues values = new ContentValues();
        values.put(SENSOR_NAME, lettura.getSensorName());
        values.put(TEMP, lettura.getTemperature());
        values.put(RH, lettura.getHumidity());
        values.put(LATITUDE, lettura.getLatitude());
        values.put(LONGITUDE, lettura.getLongitude());
        // getTime gives milliseconds since the epoch, the form that both readers expect.
        values.put(DATE, lettura.getDate().getTime()); // get date
        values.put(TEMP_STATUS, lettura.getTemperatureStatus()); // get status
        values.put(RH_STATUS, lettura.getHumidityStatus()); // get status
        db.insert(TABLE_TEMPERATURE, null, values);
        db.close();
    }

    public void addLetture(List<Lettura> letture){
        for (Lettura lettura:letture) {
            // Each item opens and closes the database on its own, with one insert per reading.
            addLettura(lettura);
        }
    }

    public Lettura getLettura(int id){

        SQLiteDatabase db = this.getReadableDatabase();
        // SQLite column names are case-insensitive, so "id" in the selection matches the ID
        // column.
        Cursor cursor = db.query(TABLE_TEMPERATURE, COLUMNS, " id = ?", new String[] { String.valueOf(id) }, null, null, null, null);
        // no row has that id: nothing to return
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        Lettura lettura = new Lettura();
        // The indexes follow COLUMNS, from 1 for SENSOR_NAME to 8 for HUMIDITY_STATUS; the ID at 0
        // is not copied into the object.
        lettura.setSensorName(cursor.getString(1));
        lettura.setTemperature(cursor.getDouble(2));
        lettura.setHumidity(cursor.getDouble(3));
        lettura.setLatitude(cursor.getDouble(4));
        lettura.setLongitude(cursor.getDouble(5));
        // DATE is stored in milliseconds
        lettura.setDate(new Date(cursor.getLong(6)));
        lettura.setTemperatureStatus(cursor.getString(7));
        lettura.setHumidityStatus(cursor.getString(8));
        cursor.close();
        return lettura;
    }

    public ArrayList<Lettura> getAllLetture(String sensor_name) {
        ArrayList<Lettura> letture = new ArrayList<Lettura>();
        String selectQuery = "SELECT  * FROM " + TABLE_TEMPERATURE+" WHERE SENSOR_NAME=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(sensor_name) });
        // go over each row, build a lettura and add it to list
        Lettura lettura = null;
        // With no matching row, moveToFirst is false and the empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                lettura = new Lettura();
                lettura.setSensorName(cursor.getString(1));
                lettura.setTemperature(cursor.getDouble(2));
                lettura.setHumidity(cursor.getDouble(3));
                lettura.setLatitude(cursor.getDouble(4));
                lettura.setLongitude(cursor.getDouble(5));
                String ts = cursor.getString(6);
                // DATE holds the long written by addLettura, so its text parses back to a number;
                // "12345" becomes a Date 12345 ms after the epoch.
                lettura.setDate(new java.util.Date(Long.parseLong(ts)));
                lettura.setTemperatureStatus(cursor.getString(7));
                lettura.setHumidityStatus(cursor.getString(8));
                letture.add(lettura);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return letture;
    }

    public int updateLettura(Lettura lettura) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the name, temperature and humidity are rewritten; position, date and statuses keep
        // their stored values.
        ContentValues values = new ContentValues();
        values.put(SENSOR_NAME, lettura.getSensorName());
        values.put(TEMP, lettura.getTemperature());
        values.put(RH, lettura.getHumidity());
        // Every row whose SENSOR_NAME equals the reading's name is changed, not a single row. The
        // return is the count of changed rows, 0 if none match.
        int i = db.update(TABLE_TEMPERATURE, //table
                values, // column/value
                SENSOR_NAME+" = ?", // selections
                new String[] { String.valueOf(lettura.getSensorName()) }); //selection args
        db.close();
        return i;
    }

    public void deleteLettura(Lettura lettura) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes all readings stored under that sensor name, not just one row.
        db.delete(TABLE_TEMPERATURE, //table name
                SENSOR_NAME+" = ?",  // selections
                new String[] { String.valueOf(lettura.getSensorName()) }); //selections args
        db.close();
    }
}
