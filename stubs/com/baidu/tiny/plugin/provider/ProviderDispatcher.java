/*
 * Stand-in for the plugin host framework's dispatcher (com.baidu.tiny.plugin.provider.ProviderDispatcher)
 * that com.baidu.tinypluginlib.provider.ProviderDispatcher calls by reflection. Each called static
 * method does the work through the context's ContentResolver.
 */
package com.baidu.tiny.plugin.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Each static method passes its arguments straight to the given context's ContentResolver and
 * returns that call's result, so a URI reaches whatever provider the system resolves for it.
 */
public class ProviderDispatcher {

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder,
                cancellationSignal);
    }

    public static String getType(Context context, Uri uri) {
        return context.getContentResolver().getType(uri);
    }

    public static Uri insert(Context context, Uri uri, ContentValues values) {
        return context.getContentResolver().insert(uri, values);
    }

    public static int bulkInsert(Context context, Uri uri, ContentValues[] values) {
        return context.getContentResolver().bulkInsert(uri, values);
    }

    public static int delete(Context context, Uri uri, String selection, String[] selectionArgs) {
        return context.getContentResolver().delete(uri, selection, selectionArgs);
    }

    public static int update(Context context, Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return context.getContentResolver().update(uri, values, selection, selectionArgs);
    }

    public static InputStream openInputStream(Context context, Uri uri) throws FileNotFoundException {
        return context.getContentResolver().openInputStream(uri);
    }

    public static OutputStream openOutputStream(Context context, Uri uri) throws FileNotFoundException {
        return context.getContentResolver().openOutputStream(uri);
    }

    public static OutputStream openOutputStream(Context context, Uri uri, String mode)
            throws FileNotFoundException {
        return context.getContentResolver().openOutputStream(uri, mode);
    }

    public static ParcelFileDescriptor openFileDescriptor(Context context, Uri uri, String mode)
            throws FileNotFoundException {
        return context.getContentResolver().openFileDescriptor(uri, mode);
    }

    public static ParcelFileDescriptor openFileDescriptor(Context context, Uri uri, String mode,
            CancellationSignal signal) throws FileNotFoundException {
        return context.getContentResolver().openFileDescriptor(uri, mode, signal);
    }

    public static void registerContentObserver(Context context, Uri uri, boolean notifyForDescendants,
            ContentObserver observer) {
        context.getContentResolver().registerContentObserver(uri, notifyForDescendants, observer);
    }

    public static void notifyChange(Context context, Uri uri, ContentObserver observer) {
        context.getContentResolver().notifyChange(uri, observer);
    }

    public static void notifyChange(Context context, Uri uri, ContentObserver observer,
            boolean syncToNetwork) {
        context.getContentResolver().notifyChange(uri, observer, syncToNetwork);
    }
}
