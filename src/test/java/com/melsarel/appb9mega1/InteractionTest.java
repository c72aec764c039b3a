package com.melsarel.appb9mega1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.bitmap.BitmapProcessor;
import com.ixnodor.agent.app.mobile.json.JSONArrayProcessor;
import com.ixnodor.agent.app.mobile.json.JSONObjectProcessor;
import com.ixnodor.agent.app.mobile.sqlite.SQLiteProcessor;
import com.ixnodor.agent.app.mobile.thread.ThreadProcessor;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The calls woven code makes in place of JSON, SQLite, Bitmap and Thread calls. */
public class InteractionTest extends AppTestBase {

    @Test
    public void wovenCallsGiveInteractionRowsAndTheirOwnResults() throws Exception {
        // switches as stored settings turn them on
        ConfigModel.getInstance().setOpenJson(true);
        ConfigModel.getInstance().setOpenSqlite(true);
        ConfigModel.getInstance().setOpenBitmap(true);
        ConfigModel.getInstance().setOpenThread(true);

        assertEquals(1, JSONObjectProcessor.JSONObjectInjector("{\"a\":1}", "com.melsarel.Repo", "load").getInt("a"));
        assertEquals(2, JSONArrayProcessor.JSONArrayInjector("[1,2]", "com.melsarel.Repo", "list").length());

        SQLiteDatabase db = SQLiteDatabase.create(null);
        SQLiteProcessor.execSQL(db, "create table t (x integer)");
        ContentValues values = new ContentValues();
        values.put("x", 7);
        assertEquals(1L, SQLiteProcessor.insert(db, "t", null, values));
        Cursor cursor = SQLiteProcessor.rawQuery(db, "select x from t", null);
        assertTrue(cursor.moveToFirst());
        assertEquals(7, cursor.getInt(0));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();
        assertEquals(3, BitmapProcessor.decodeByteArray(bytes, 0, bytes.length, "com.melsarel.Images", "load").getWidth());

        Thread job = new Thread(() -> {
            ThreadProcessor.threadStart();
            ThreadProcessor.threadEnd("com.melsarel.Job", "run");
        });
        job.start();
        job.join();

        for (String type : new String[]{"json", "db", "image", "thread"}) {
            String mark = "\"tp\":\"" + type + "\"";
            assertTrue(type, rows("interactive_infos", mark, 10000).stream().anyMatch(r -> r.contains(mark)));
        }
    }
}
