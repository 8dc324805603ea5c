/*
 * Gives the app local storage for saved ticket confirmations, a user table, followed cinemas and
 * liked films, all through one shared DatabaseHelper. The helper creates only the ticket table;
 * the user, cinema and film tables exist only after the matching createTable method has run, so
 * that has to happen before any insert or query on them. Each method gets a database from the
 * helper, binds values as ? parameters, concatenates table names directly into the SQL, and reads
 * rows by column name into object types. Several read methods close the database they got, and the
 * next call reopens it through the helper.
 */
package org.obnotra.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.obnotra.object.Cinema;
import org.obnotra.object.Film;
import org.obnotra.object.TicketObject;
import org.obnotra.object.User;

public class DatabaseService {
    // 本地数据库
    private static final String TICKET = "ticket";//我购买的票
    private static final String USER = "user";//用户
    private static final String CINEMA = "cinema";//关注的影院
    private static final String FILM = "film";//喜欢的影片
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String CREATETIME = "createtime";
    private static final String CONFIRMATIONID = "confirmationId";
    private static final String SHOWTIME = "showTime";
    private static final String FILMNAME = "filmname";
    private static final String CINEMAID = "cinemaid";
    private static final String FILMID = "filmid";
    private static final String CINEMALINKID = "cinemalinkid";
    private static final String CINEMANAME = "cinemaname";

    private static DatabaseService SINGLETON;
    private DatabaseHelper dbOpenHelper;

    /**
     * Builds the instance only on the first call; later calls ignore the context they are given.
     */
    public static void init(Context context) {
        if (SINGLETON == null) {
            SINGLETON = new DatabaseService(context);
        }
    }

    /**
     * Creates the instance lazily in the same way, so calling init first is optional. The context
     * from the first call is the one the helper keeps.
     */
    public static DatabaseService getInstance(Context context) {
        if (SINGLETON == null) {
            SINGLETON = new DatabaseService(context);
        }
        return SINGLETON;
    }

    private DatabaseService(Context context) {
        this.dbOpenHelper = new DatabaseHelper(context);
    }

    // 删除TABLE表
    public void dropTable(String taleName) {
        // The table name goes straight into the SQL text. Dropping ticket here does not recreate
        // it; that takes createTableTicket or a helper create or upgrade.
        Log.i("删除", taleName);
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + taleName);
    }

    // 关闭数据库
    public void closeDatabase(String DatabaseName) {
        // The name argument is not used; this closes whatever connection the helper hands back.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        db.close();
    }

    // 创建(用户表)user
    public void createTableUser() {
        Log.i("创建", "用户表");
        // Creates a user table of username, password and creation time, all NOT NULL.
        String sql = "CREATE TABLE IF NOT EXISTS " + USER + " (id INTEGER PRIMARY KEY AUTOINCREMENT," + USERNAME + " text not null, " + PASSWORD + " text not null, " + CREATETIME + " text not null );";
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        db.execSQL(sql);
    }

    // 创建(取票表)
    public void createTableTicket() {
        Log.i("创建", "取票表");
        // Uses the same schema as DatabaseHelper.onCreate, so on an existing database this does
        // nothing.
        String ticketSql = "CREATE TABLE IF NOT EXISTS ticket  (id INTEGER PRIMARY KEY AUTOINCREMENT," + CONFIRMATIONID + " text not null, "
                + SHOWTIME + " text not null, " + FILMNAME + " text not null, " + CINEMAID + " text not null, " + CINEMALINKID + " text not null, " + CINEMANAME + " text not null );";
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        db.execSQL(ticketSql);
    }

    // 创建(影院表)
    public void createTableCinema() {
        Log.i("创建", "影院表");
        // cinemaid has no unique constraint, so nothing here stops a cinema from being saved
        // twice; searchCinemaByCinemaId is there to check first.
        String cinemaSql = "CREATE TABLE IF NOT EXISTS cinema  (id INTEGER PRIMARY KEY AUTOINCREMENT," + CINEMAID + " text not null, " + CINEMALINKID + " text not null, " + CINEMANAME + " text not null );";
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        db.execSQL(cinemaSql);
    }

    // 创建(影片表)
    public void createTableFilm() {
        Log.i("创建", "影片表");
        // filmid likewise has no unique constraint.
        String filmSql = "CREATE TABLE IF NOT EXISTS film  (id INTEGER PRIMARY KEY AUTOINCREMENT," + FILMID + " text not null, " + FILMNAME + " text not null );";
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        db.execSQL(filmSql);
    }

    // 保存 取票口令
    public void saveTicket(TicketObject ticket) {
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        // The six values are bound in the column order listed. A null from any getter breaks a NOT
        // NULL column, and execSQL then throws SQLException. A repeated confirmation id is
        // inserted as a new row.
        db.execSQL("insert into ticket (" + CONFIRMATIONID + "," + SHOWTIME + "," + FILMNAME + "," + CINEMAID + "," + CINEMALINKID + "," + CINEMANAME + ") values(?,?,?,?,?,?)",
                new Object[]{ticket.getConfirmationId(), ticket.getShowTime(), ticket.getFilmName(), ticket.getCinemaId(), ticket.getCinemaLinkid(),
                        ticket.getCinemaName()});
        Log.i("成功", "取票号保存");
    }

    /*
     * 查询本地票根
     * */
    public ArrayList<TicketObject> searchValidTicket() {
        // Returns every ticket row, newest first, because the autoincrement id is sorted
        // descending. An empty table gives an empty list, never null.
        SQLiteDatabase db = this.dbOpenHelper.getReadableDatabase();
        ArrayList<TicketObject> list = new ArrayList<TicketObject>();
        Cursor cursor = db.rawQuery("select * from ticket order by id desc ", null);
        while (cursor.moveToNext()) {
            TicketObject ticketObject = new TicketObject();
            ticketObject.setConfirmationId(cursor.getString(cursor.getColumnIndex(CONFIRMATIONID)));
            ticketObject.setShowTime(cursor.getString(cursor.getColumnIndex(SHOWTIME)));
            ticketObject.setFilmName(cursor.getString(cursor.getColumnIndex(FILMNAME)));
            ticketObject.setCinemaId(cursor.getString(cursor.getColumnIndex(CINEMAID)));
            ticketObject.setCinemaLinkid(cursor.getString(cursor.getColumnIndex(CINEMALINKID)));
            ticketObject.setCinemaName(cursor.getString(cursor.getColumnIndex(CINEMANAME)));
            list.add(ticketObject);
        }
        cursor.close();
        db.close();
        if (list.size() == 0) {
            Log.i("SQLite", "****无取票号****");
        }
        return list;
    }

    // 根据取票号删除
    public void deleteConfirmationIdById(String confirmationId) {
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        // Deletes every row with that confirmation id and does nothing when there is none.
        db.execSQL("delete from ticket where confirmationId=?", new Object[]{confirmationId});
        Log.i("成功", "删除取票号");
    }

    // 根据取票号查询，不存在时返回true
    public boolean searchTicketById(String confirmationId) {
        // The result is inverted: true means no row matched. Example: an id that was never saved
        // gives count 0 and so true.
        boolean result = false;
        SQLiteDatabase db = this.dbOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from ticket where confirmationId=?", new String[]{String.valueOf(confirmationId)});
        if (cursor.getCount() >= 1) {
            cursor.close();
            db.close();
        } else {
            cursor.close();
            db.close();
            result = true;
        }
        return result;
    }

    // 用户入库
    public void insertUser(User user) {
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        // Stores the username, the password and the creation time from the User as given, in that
        // column order.
        db.execSQL("insert into user (" + USERNAME + "," + PASSWORD + ", " + CREATETIME + ") values(?,?,?)",
                new Object[]{user.getUserName(), user.getUserPass(), user.getCreateTime()});
    }

    // 保存常去 影院
    public void saveLikeCinema(Cinema cinema) {
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        // Inserts one followed cinema row with its id, link id and name.
        db.execSQL("insert into cinema (" + CINEMAID + "," + CINEMALINKID + ", " + CINEMANAME + ") values(?,?,?)",
                new Object[]{cinema.getId(), cinema.getLinkId(), cinema.getName()});

    }

    // 保存 最爱的影片
    public void saveLikeFilm(Film film) {
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        // Inserts one liked film row with its id and name.
        db.execSQL("insert into film (" + FILMID + "," + FILMNAME + ") values(?,?)",
                new Object[]{film.getId(), film.getName()});
    }

    // 通过 影院cinemaId 取消关注
    public void deleteCinemaByCinemaId(String cinemaId) {
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        // Removes every row for that cinema id, including any duplicates.
        db.execSQL("delete from cinema where cinemaid=?", new Object[]{cinemaId});

    }

    //通过影院cinemaId 查找影院，不存在时返回true
    public boolean searchCinemaByCinemaId(String cinemaId) {
        // Inverted like searchTicketById: it returns true when the cinema is not stored.
        boolean result = false;
        SQLiteDatabase db = this.dbOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from cinema where cinemaid=?", new String[]{String.valueOf(cinemaId)});
        if (cursor.getCount() >= 1) {
            cursor.close();
            db.close();
        } else {
            cursor.close();
            db.close();
            result = true;
        }
        return result;
    }

    // 通过 影片filmId 取消关注
    public void deleteFilmByFilmId(String filmId) {
        // Removes every row for that film id.
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        db.execSQL("delete from film where filmid=?", new Object[]{filmId});

    }

    // 通过 影片filmId 查询，不存在时返回true
    public boolean searchFilmByFilmId(String filmId) {
        // Returns true when the film is not stored.
        boolean result = false;
        SQLiteDatabase db = this.dbOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from film where filmid=?", new String[]{String.valueOf(filmId)});
        if (cursor.getCount() >= 1) {
            cursor.close();
            db.close();
        } else {
            cursor.close();
            db.close();
            result = true;
        }
        return result;
    }

    //删除表中所有数据
    public void deleteTableAllData(String tableName) {
        SQLiteDatabase db = this.dbOpenHelper.getWritableDatabase();
        // Removes only the rows whose id is below 999999; a row with a larger id stays. The table
        // must have an id column.
        db.delete(tableName, " id < 999999", null);
    }

    // 根据表名查询数据总条数
    public long getDataCount(String tableName) {
        // count(*) always returns exactly one row, so moveToFirst succeeds, and the finally block
        // closes the cursor even if getLong throws. Unlike the other reads, this one leaves the
        // database open.
        SQLiteDatabase database = this.dbOpenHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select count(*) from " + tableName, null);
        try {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    // 根据cinemaId查询关注的影院数据
    public List<Cinema> getAttentionCinemaData(Integer cinemaId) {
        // cinemaId is an Integer, so equals("") never matches and only null selects the whole
        // table. Any other value is bound as its decimal text against the text column, so 5
        // matches "5" but not "05".
        SQLiteDatabase db = this.dbOpenHelper.getReadableDatabase();
        List<Cinema> list = new ArrayList<Cinema>();
        Cursor cursor;
        if (cinemaId == null || cinemaId.equals("")) {
            cursor = db.rawQuery("select * from cinema", null);
        } else {
            cursor = db.rawQuery("select * from cinema where cinemaid=?", new String[]{String.valueOf(cinemaId)});
        }
        while (cursor.moveToNext()) {
            Cinema cinema = new Cinema();
            cinema.setId(cursor.getString(cursor.getColumnIndex(CINEMAID)));
            cinema.setLinkId(cursor.getString(cursor.getColumnIndex(CINEMALINKID)));
            cinema.setName(cursor.getString(cursor.getColumnIndex(CINEMANAME)));
            list.add(cinema);
        }
        cursor.close();
        db.close();
        if (list.size() == 0) {
            Log.i("SQLite", "****影院表中无数据****");
        }
        return list;
    }

    // 根据主键id查询用户数据
    public List<User> getUserData(Integer id) {
        // A null id returns every user; any other value looks up that one primary key.
        SQLiteDatabase db = this.dbOpenHelper.getReadableDatabase();
        List<User> list = new ArrayList<User>();
        Cursor cursor;
        if (id == null || id.equals("")) {
            cursor = db.rawQuery("select * from user", null);
        } else {
            cursor = db.rawQuery("select * from user where id=?", new String[]{String.valueOf(id)});
        }
        while (cursor.moveToNext()) {
            User user = new User();
            user.setUserName(cursor.getString(cursor.getColumnIndex(USERNAME)));
            user.setUserPass(cursor.getString(cursor.getColumnIndex(PASSWORD)));
            user.setCreateTime(cursor.getString(cursor.getColumnIndex(CREATETIME)));
            list.add(user);
        }
        cursor.close();
        db.close();
        if (list.size() == 0) {
            Log.i("SQLite", "****用户表中无数据****");
        }
        return list;
    }

    // 根据filmId查询喜欢的影片数据
    public List<Film> getFilmData(Integer filmId) {
        // A null filmId returns every liked film; any other value is matched as text against
        // filmid.
        SQLiteDatabase db = this.dbOpenHelper.getReadableDatabase();
        List<Film> list = new ArrayList<Film>();
        Cursor cursor;
        if (filmId == null || filmId.equals("")) {
            cursor = db.rawQuery("select * from film", null);
        } else {
            cursor = db.rawQuery("select * from film where filmid=?", new String[]{String.valueOf(filmId)});
        }
        while (cursor.moveToNext()) {
            Film film = new Film();
            film.setId(cursor.getString(cursor.getColumnIndex(FILMID)));
            film.setName(cursor.getString(cursor.getColumnIndex(FILMNAME)));
            list.add(film);
        }
        cursor.close();
        db.close();
        if (list.size() == 0) {
            Log.i("SQLite", "****影片表中无数据****");
        }
        return list;
    }

    /**
     * Closes the helper's open database; a later call to any method reopens it.
     */
    public void close() {
        dbOpenHelper.close();
    }
}
