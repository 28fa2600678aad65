/*
 * Stores favorite channels in a local SQLite table keyed by channel id, so a channel counts as a
 * favorite when a row with its id exists. toggle checks for that row and either deletes it or
 * inserts the channel's stored fields, and getAll rebuilds Channel objects from every row, marking
 * each as a favorite. One helper instance is shared by all stores in the process, so they open the
 * same database.
 */
package tv.canli.turk.izle.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

import tv.canli.turk.izle.models.Channel;

public class FavoriteChannelStore {
    private FavoriteDbHelper dbHelper;

    public FavoriteChannelStore(Context context) {
        this.dbHelper = FavoriteDbHelper.getInstance(context);
    }

    /**
     * Counts the rows with this id; since id is the primary key the count is 0 or 1. The cursor is
     * closed on both paths.
     */
    private boolean exists(Channel channel) {
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        Cursor cursor = writableDatabase.rawQuery("Select * from channels where id = " + channel.getId(), null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * Returns the delete count when the channel was stored, which is 1. Otherwise it returns the
     * insert result, which is the new row id or -1 when the insert fails. With id as an INTEGER
     * PRIMARY KEY the row id equals the channel id, so adding channel 7 returns 7.
     */
    public long toggle(Channel channel) {
        long result;
        if (exists(channel)) {
            result = remove(channel);
        } else {
            ContentValues values = new ContentValues();
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            values.put("id", channel.getId());
            values.put("name", channel.getName());
            values.put("category", channel.getCategory());
            values.put("pattern", channel.getPattern());
            values.put("thumb", channel.getThumb());
            values.put("streamUrl", channel.getStreamUrl());
            values.put("playerType", channel.getPlayerType());
            values.put("streamType", channel.getStreamType());
            values.put("header", channel.getHeader());
            values.put("referer", channel.getReferer());
            values.put("staticUrl", channel.getStaticUrl());
            // The column names must match the table created in FavoriteDbHelper.onCreate and the
            // ones read back in getAll.
            result = writableDatabase.insert("channels", null, values);
        }
        return result;
    }

    public ArrayList<Channel> getAll() {
        ArrayList<Channel> channels = new ArrayList<>();
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        Cursor cursor = writableDatabase.query("channels", new String[]{"id", "name", "category", "pattern", "thumb", "streamUrl", "playerType", "streamType", "header", "referer", "staticUrl"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            int category = cursor.getInt(cursor.getColumnIndex("category"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String streamUrl = cursor.getString(cursor.getColumnIndex("streamUrl"));
            String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
            String pattern = cursor.getString(cursor.getColumnIndex("pattern"));
            String playerType = cursor.getString(cursor.getColumnIndex("playerType"));
            String streamType = cursor.getString(cursor.getColumnIndex("streamType"));
            String header = cursor.getString(cursor.getColumnIndex("header"));
            String referer = cursor.getString(cursor.getColumnIndex("referer"));
            String staticUrl = cursor.getString(cursor.getColumnIndex("staticUrl"));
            // The stored fields fill every constructor argument but one, which is passed as null
            // because the table has no column for it.
            Channel channel = new Channel(id, category, name, streamUrl, thumb, pattern, playerType, streamType, header, referer, null, staticUrl);
            channel.setFavorite(true);
            channels.add(channel);
        }
        cursor.close();
        // The list comes back in the reverse of the cursor's order; the query sets no ORDER BY.
        Collections.reverse(channels);
        return channels;
    }

    public long remove(Channel channel) {
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        // Deletes by id alone, so removing a channel that is not stored returns 0 and changes
        // nothing.
        return writableDatabase.delete("channels", "id = ?", new String[]{"" + channel.getId()});
    }

    private static class FavoriteDbHelper extends SQLiteOpenHelper {
        private static FavoriteDbHelper instance = null;
        Context context;

        FavoriteDbHelper(Context context) {
            super(context, "FavoriteChannels", null, 1);
            this.context = context;
        }

        /**
         * Builds the helper once from the application context, so it holds no activity; later
         * calls return that instance whatever context they pass.
         */
        static FavoriteDbHelper getInstance(Context context) {
            if (instance == null) {
                instance = new FavoriteDbHelper(context.getApplicationContext());
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A failed CREATE is logged under the tag SQLEXCEPTION and not rethrown.
            try {
                String SQL = "CREATE TABLE IF NOT EXISTS channels (id INTEGER PRIMARY KEY, name VARCHAR(100), category INTEGER(10), thumb VARCHAR(250), streamUrl VARCHAR(250), playerType VARCHAR(50), streamType VARCHAR(50), pattern VARCHAR(50), header VARCHAR(250), referer VARCHAR(250), staticUrl VARCHAR(250));";
                db.execSQL(SQL);
            } catch (SQLException e) {
                Log.d("SQLEXCEPTION", e + "");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
