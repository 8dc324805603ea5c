/*
 * Opens the app's SQLite database file at schema version 2 and creates the ticket table, which
 * holds one row per saved confirmation with its show time, film and cinema fields. When the
 * version changes, the table is dropped and rebuilt, so saved tickets do not survive an upgrade.
 */
package org.obnotra.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TICKET = "ticket";//我购买的票
    private static final String CONFIRMATIONID = "confirmationId";
    private static final String SHOWTIME = "showTime";
    private static final String FILMNAME = "filmname";
    private static final String CINEMAID = "cinemaid";
    private static final String CINEMALINKID = "cinemalinkid";
    private static final String CINEMANAME = "cinemaname";
    private static final Logger LOGGER = LoggerFactory
            .getLogger("DatabaseHelper");
    private static String DATABASENAME = "CBS.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on an existing database, and that
     * empties the ticket table.
     */
    private static final int DATABASE_VERSION = 2;

    public DatabaseHelper(Context context) {
        super(context, DATABASENAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        LOGGER.info("初始化数据表:{}", TICKET);
        // IF NOT EXISTS lets onUpgrade call this again after its drop. All six data columns are
        // NOT NULL, so an insert with any null value fails.
        String ticketSql = "CREATE TABLE IF NOT EXISTS ticket  (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + CONFIRMATIONID
                + " text not null, "
                + SHOWTIME
                + " text not null, "
                + FILMNAME
                + " text not null, "
                + CINEMAID
                + " text not null, "
                + CINEMALINKID
                + " text not null, "
                + CINEMANAME + " text not null );";
        db.execSQL(ticketSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs the version constant rather than the oldVersion or newVersion passed in.
        LOGGER.warn("数据库版本更新:{}", DATABASE_VERSION);
        // Only the ticket table is dropped; the user, cinema and film tables that DatabaseService
        // creates are left as they are.
        db.execSQL("DROP TABLE IF EXISTS " + " " + TICKET);

        this.onCreate(db);
    }

}
