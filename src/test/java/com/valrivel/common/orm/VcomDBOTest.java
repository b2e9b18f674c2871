/*
 * Runs VcomDBO against an SQLite database opened through Helper: creating a table; insert, update,
 * insertOrUpdate and delete with observer notification; QueryBuilder lookups; raw SQL read back as
 * column maps or as Note objects; and sqlDelete. The single test works through one t_note table in
 * order, so each assertion relies on the rows the earlier steps wrote. Counter counts onChange
 * calls to show that ORM writes notify a registered observer and that unregistering stops them.
 */
package com.valrivel.common.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.valrivel.common.BaseApp;
import com.valrivel.common.orm.api.VcomDBO;
import com.valrivel.common.orm.api.VcomDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The database wrapper: ORM writes and reads, observers, and raw SQL mapped onto objects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class VcomDBOTest {

    /**
     * Maps Note to the t_note table; the raw SQL and the where clauses below use the column name
     * note_text, not the field name.
     */
    @DatabaseTable(tableName = "t_note")
    public static class Note {
        /**
         * The id is generated when the row is inserted and written back into the object, so the
         * later update and delete reach the same row.
         */
        @DatabaseField(generatedId = true)
        private int id;
        @DatabaseField(columnName = "note_text")
        private String text;

        /**
         * ORMLite needs a no-argument constructor to build objects it reads back.
         */
        public Note() {
        }

        Note(String text) {
            this.text = text;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    static class Helper extends VcomDatabaseHelper {
        Helper() {
            // Opens test.sqlite at schema version 1.
            super(RuntimeEnvironment.getApplication(), "test.sqlite", 1);
        }

        /**
         * Left empty: the test creates its table itself through createTable.
         */
        @Override
        public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
        }
    }

    static class Counter implements ORMInterface.DaoObserver {
        int changes;

        @Override
        public void onChange() {
            changes++;
        }
    }

    @Test
    public void roundTripNotifiesObserversOfOrmWrites() throws Exception {
        VcomDBO<Note> dbo = new VcomDBO<Note>(new Helper());
        dbo.createTable(Note.class);
        Counter counter = new Counter();
        dbo.registerObserver(counter);

        Note note = new Note("明天交作业");
        // insert returns the number of rows written, and the registered observer is called once.
        assertEquals(1, dbo.insert(Note.class, note));
        assertEquals(1, counter.changes);

        // The same object, still carrying its generated id, is then updated in place.
        note.text = "后天交作业";
        assertEquals(1, dbo.update(Note.class, note));
        // Both new notes are inserted, which leaves three rows: the edited note, then the two new
        // ones in id order.
        assertEquals(2, dbo.insertOrUpdate(Note.class, Arrays.asList(new Note("开会"), new Note("放假"))));

        QueryBuilder qb = dbo.queryBuilder(Note.class);
        qb.where().eq("note_text", "后天交作业");
        Note found = dbo.queryObject(Note.class, qb);
        // The row found by its new text is the row that was updated.
        assertEquals(note.id, found.id);
        assertEquals(3, dbo.queryList(Note.class, dbo.queryBuilder(Note.class)).size());

        // Raw SQL rows come back as column maps, or as objects filled through their setters.
        List<ArrayMap> rows = dbo.sqlQueryObjectList("select note_text from t_note order by id");
        // Ordered by id, index 1 is the first of the two notes added by insertOrUpdate.
        assertEquals("开会", rows.get(1).get("note_text"));
        List<?> notes = dbo.sqlQueryObjectList("select * from t_note order by id", Note.class);
        assertEquals("放假", ((Note) notes.get(2)).text);
        // Index 0 is the note inserted first, with the id it got then.
        assertEquals(note.id, ((Note) notes.get(0)).id);

        int before = counter.changes;
        // delete, like insert, calls the observer once.
        assertEquals(1, dbo.delete(Note.class, note));
        assertEquals(before + 1, counter.changes);
        dbo.unregisterObserver(counter);
        dbo.insert(Note.class, new Note("不再通知"));
        // After unregistering, the insert goes through but the count stays the same.
        assertEquals(before + 1, counter.changes);

        // sqlDelete removes the row matched by the where clause and its argument, and returns 1
        // for that one row.
        assertEquals(1, dbo.sqlDelete("t_note", "note_text = ?", new String[] {"不再通知"}));
        qb = dbo.queryBuilder(Note.class);
        qb.where().eq("note_text", "不再通知");
        // queryObject gives null when no row matches.
        assertNull(dbo.queryObject(Note.class, qb));
    }
}
