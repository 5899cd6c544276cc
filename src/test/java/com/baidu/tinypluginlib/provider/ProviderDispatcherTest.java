/*
 * Checks that each static ProviderDispatcher call, given a context and a content URI, reaches the
 * provider registered for the URI's authority and returns its result. NamesProvider keeps its rows
 * in one in-memory list, so all calls in the test share that state. Each expected count or text
 * follows from the calls before it.
 */
package com.baidu.tinypluginlib.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderDispatcherTest {

    /** A plugin's provider: names kept in a list, each row's id its index. */
    public static class NamesProvider extends ContentProvider {
        /**
         * Row ids are list indexes, so removing a name shifts the ids of the names after it.
         */
        final List<String> names = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored: every name comes back in list order
            // under one "name" column.
            MatrixCursor cursor = new MatrixCursor(new String[] {"name"});
            for (String name : names) {
                cursor.addRow(new Object[] {name});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "vnd.android.cursor.dir/name";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            names.add(values.getAsString("name"));
            // The id is the index just appended, e.g. 0 for the first insert into an empty list.
            return ContentUris.withAppendedId(uri, names.size() - 1);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Only args[0] is used and selection is ignored; null args make this throw.
            return names.remove(args[0]) ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Only the first matching name is replaced.
            int i = names.indexOf(args[0]);
            if (i < 0) {
                return 0;
            }
            names.set(i, values.getAsString("name"));
            return 1;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Rewritten on every call, so the file holds the names as they are now, joined by
                // commas; the mode argument is not checked.
                File file = new File(getContext().getCacheDir(), "names.txt");
                FileOutputStream out = new FileOutputStream(file);
                out.write(String.join(",", names).getBytes("UTF-8"));
                out.close();
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                // Wrapped in an unchecked exception, since this openFile declares no checked one.
                throw new IllegalStateException(e);
            }
        }
    }

    private static ContentValues name(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return values;
    }

    @Test
    public void forwardsEachCallToTheRegisteredProvider() throws Exception {
        // Created under this authority, so content URIs naming com.example.plugin.names resolve to
        // this provider.
        Robolectric.buildContentProvider(NamesProvider.class).create("com.example.plugin.names");
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://com.example.plugin.names/names");

        assertEquals("vnd.android.cursor.dir/name", ProviderDispatcher.getType(context, uri));
        assertEquals(ContentUris.withAppendedId(uri, 0),
                ProviderDispatcher.insert(context, uri, name("a")));
        // The list is now a, b, c.
        assertEquals(2, ProviderDispatcher.bulkInsert(context, uri,
                new ContentValues[] {name("b"), name("c")}));
        // b becomes B, leaving a, B, c.
        assertEquals(1, ProviderDispatcher.update(context, uri, name("B"), "name=?", new String[] {"b"}));
        // The second delete finds no "a" and returns 0.
        assertEquals(1, ProviderDispatcher.delete(context, uri, "name=?", new String[] {"a"}));
        assertEquals(0, ProviderDispatcher.delete(context, uri, "name=?", new String[] {"a"}));
        // The provider throws on missing args: the caller gets 0, not the exception.
        assertEquals(0, ProviderDispatcher.delete(context, uri, null, null));

        Cursor cursor = ProviderDispatcher.query(context, uri, null, null, null, null);
        // Only B and c remain.
        assertEquals(2, cursor.getCount());
        cursor.close();
        // Read after the update, so the file text shows B, not b.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                ProviderDispatcher.openInputStream(context, uri), "UTF-8"));
        // Left open: closing a ParcelFileDescriptor under Robolectric needs java.io opened to it.
        assertEquals("B,c", reader.readLine());
    }
}
