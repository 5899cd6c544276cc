/*
 * Forwards content-provider calls to the matching static methods of a class found by its full name
 * at run time through Refleter. Every public method first resolves that class, then looks up its
 * own Method once and keeps it in a static field declared right after it, and invokes it with a
 * null receiver and the caller's arguments unchanged. Overloads keep separate fields because each
 * lookup matches one exact parameter list. Any exception from lookup or invocation is logged under
 * the tiny tag, and the caller gets null, 0 or nothing in place of a result.
 */
package com.baidu.tinypluginlib.provider;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import com.baidu.common.log.BDLog;
import com.baidu.common.reflect.Refleter;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class ProviderDispatcher {

	/**
	 * Stays null when the lookup fails, so initClass retries on every later call.
	 */
	private static Class providerDispatcherClass;
	/**
	 * Resolves the class only while the field is still null; ClassNotFoundException is printed
	 * rather than rethrown.
	 */
	private static void initClass() {
		if(providerDispatcherClass == null) {
			try {
				providerDispatcherClass = Refleter.getClass("com.baidu.tiny.plugin.provider.ProviderDispatcher");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public static Cursor query(Context context, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		initClass();
		// Parameter types must match the target signature exactly, array types such as
		// String[].class included.
		if(query == null) {
			query = Refleter.getMethod(providerDispatcherClass, "query", Context.class, Uri.class, String[].class, String.class, String[].class, String.class);
		}
		try {
			// The target is static, hence the null receiver; the result is cast to the type this
			// method returns.
			return (Cursor) query.invoke(null, context, uri, projection, selection, selectionArgs, sortOrder);
		} catch (Exception e) {
			BDLog.e("tiny", e.toString());
		}
		return null;
	}
	
	private static Method query;
	
	/**
	 * CancellationSignal first appeared in API 16, hence the annotation; this overload keeps its
	 * own Method field since its parameter list is longer.
	 */
	@TargetApi(16)
	public static Cursor query(Context context, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder,
			CancellationSignal cancellationSignal) {
		initClass();
		if(queryJellyBean == null) {
			queryJellyBean = Refleter.getMethod(providerDispatcherClass, "query", Context.class, Uri.class, String[].class, String.class, String[].class, String.class, CancellationSignal.class);
		}
		try {
			return (Cursor) queryJellyBean.invoke(null, context, uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
		} catch (Exception e) {
			BDLog.e("tiny", e.toString());
		}
		return null;
	}
	
	private static Method queryJellyBean;

	
	public static String getType(Context context, Uri uri) {
		initClass();
		if(getType == null) {
			getType = Refleter.getMethod(providerDispatcherClass, "getType", Context.class, Uri.class);
		}
		try {
			// A null here may mean either a failure or a provider that reports no type.
			return (String) getType.invoke(null, context, uri);
		} catch (Exception e) {
			BDLog.e("tiny", e.toString());
		}
		return null;

	}
	
	private static Method getType;
	
	
	public static Uri insert(Context context, Uri uri, ContentValues values) {
		initClass();
		if(insert == null) {
			insert = Refleter.getMethod(providerDispatcherClass, "insert", Context.class, Uri.class, ContentValues.class);
		}
		try {
			return (Uri) insert.invoke(null, context, uri, values);
		} catch (Exception e) {
			BDLog.e("tiny", e.toString());
		}
		return null;
	}
	
	private static Method insert;
	
	
	public static int bulkInsert(Context context, Uri uri, ContentValues[] values) {
		initClass();
		if(bulkInsert == null) {
			bulkInsert = Refleter.getMethod(providerDispatcherClass, "bulkInsert", Context.class, Uri.class, ContentValues[].class);
		}
		try {
			// The cast unboxes the Integer that invoke returns; a null return throws inside the
			// try, so 0 comes back.
			return (int) bulkInsert.invoke(null, context, uri, values);
		} catch (Exception e) {
			BDLog.e("tiny", e.toString());
		}
		// 0 doubles as the failure value, so an error looks like zero rows inserted.
		return 0;
	}
	
	private static Method bulkInsert;
	
	
	public static int delete(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		initClass();
		if(delete == null) {
			delete = Refleter.getMethod(providerDispatcherClass, "delete", Context.class, Uri.class, String.class, String[].class);
		}
		try {
			return (int) delete.invoke(null, context, uri, selection, selectionArgs);
		} catch (Exception e) {
			BDLog.e("tiny", e.toString());
		}
		// As with bulkInsert, failure and zero rows deleted both yield 0.
		return 0;
	}
	
	private static Method delete;
	
	
	public static int update(Context context, Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		initClass();
		if(update == null) {
			update = Refleter.getMethod(providerDispatcherClass, "update", Context.class, Uri.class, ContentValues.class, String.class, String[].class);
		}
		try {
			return (int) update.invoke(null, context, uri, values, selection, selectionArgs);
		} catch (Exception e) {
			BDLog.e("tiny", e.toString());
		}
		// Failure and zero rows updated both yield 0.
		return 0;
	}
	
	private static Method update;
	
	
	public static InputStream openInputStream(Context context, Uri uri) {
		initClass();
		if(openInputStream == null) {
			openInputStream = Refleter.getMethod(providerDispatcherClass, "openInputStream", Context.class, Uri.class);
		}
		try {
			return (InputStream) openInputStream.invoke(null, context, uri);
		} catch (Exception e) {
			BDLog.e("tiny", e.toString());
		}
		// Null on any failure, so callers must check before reading.
		return null;	
	}
	
	private static Method openInputStream;
	
	
	public static OutputStream openOutputStream(Context context, Uri uri) {
		initClass();
		if(openOutputStream == null) {
			// Two-argument signature with no mode; the overload below resolves its own Method with
			// a String mode.
			openOutputStream = Refleter.getMethod(providerDispatcherClass, "openOutputStream", Context.class, Uri.class);
		}
		try {
			return (OutputStream) openOutputStream.invoke(null, context, uri);
		} catch (Exception e) {
			BDLog.e("tiny", e.toString());
		}
		return null;
	}
	
	private static Method openOutputStream;
	
	
	public static OutputStream openOutputStream(Context context, Uri uri,
			String mode) {
		initClass();
		if(openOutputStreamWithMode == null) {
			openOutputStreamWithMode = Refleter.getMethod(providerDispatcherClass, "openOutputStream", Context.class, Uri.class, String.class);
		}
		try {
			return (OutputStream) openOutputStreamWithMode.invoke(null, context, uri, mode);
		} catch (Exception e) {
			BDLog.e("tiny", e.toString());
		}
		return null;
	}
	
	private static Method openOutputStreamWithMode;
	
	
	public static ParcelFileDescriptor openFileDescriptor(Context context,
			Uri uri, String mode) {
		initClass();
		if(openFileDescriptor == null) {
			// Three-argument lookup for mode-only calls; the API 19 overload below adds a
			// CancellationSignal.
			openFileDescriptor = Refleter.getMethod(providerDispatcherClass, "openFileDescriptor", Context.class, Uri.class, String.class);
		}
		try {
			return (ParcelFileDescriptor) openFileDescriptor.invoke(null, context, uri, mode);
		} catch (Exception e) {
			BDLog.e("tiny", e.toString());
		}
		return null;
	}
	
	private static Method openFileDescriptor;
	
	
	/**
	 * The annotation matches API 19, where ContentResolver offers the CancellationSignal form of
	 * openFileDescriptor.
	 */
	@TargetApi(19)
	public static ParcelFileDescriptor openFileDescriptor(Context context,
			Uri uri, String mode, CancellationSignal signal) {
		initClass();
		if(openFileDescriptorWithSignal == null) {
			openFileDescriptorWithSignal = Refleter.getMethod(providerDispatcherClass, "openFileDescriptor", Context.class, Uri.class, String.class, CancellationSignal.class);
		}
		try {
			return (ParcelFileDescriptor) openFileDescriptorWithSignal.invoke(null, context, uri, mode, signal);
		} catch (Exception e) {
			BDLog.e("tiny", e.toString());
		}
		return null;
	}
	
	private static Method openFileDescriptorWithSignal;
	
	public static void registerContentObserver(Context context, Uri uri,
			boolean notifyForDescendants, ContentObserver observer) {
		initClass();
		if(registerContentObserver == null) {
			// boolean.class, not Boolean.class, so the lookup matches a primitive parameter;
			// invoke unboxes the autoboxed argument.
			registerContentObserver = Refleter.getMethod(providerDispatcherClass, "registerContentObserver", Context.class, Uri.class, boolean.class, ContentObserver.class);
		}
		try {
			// Failures are only logged, so the caller can't tell whether the observer was
			// registered.
			registerContentObserver.invoke(null, context, uri, notifyForDescendants, observer);
		} catch (Exception e) {
			BDLog.e("tiny", e.toString());
		}
	}
	
	private static Method registerContentObserver;
	
	public static void notifyChange(Context context, Uri uri,
			ContentObserver observer) {
		initClass();
		if(notifyChange == null) {
			notifyChange = Refleter.getMethod(providerDispatcherClass, "notifyChange", Context.class, Uri.class, ContentObserver.class);
		}
		try {
			notifyChange.invoke(null, context, uri, observer);
		} catch (Exception e) {
			BDLog.e("tiny", e.toString());
		}
	}
	
	private static Method notifyChange;
	
	public static void notifyChange(Context context, Uri uri,
			ContentObserver observer, boolean syncToNetwork) {
		initClass();
		if(notifyChangeWithSync == null) {
			// Separate Method from the three-argument notifyChange; the trailing boolean.class
			// selects the overload taking syncToNetwork.
			notifyChangeWithSync = Refleter.getMethod(providerDispatcherClass, "notifyChange", Context.class, Uri.class, ContentObserver.class, boolean.class);
		}
		try {
			// As with registration, a failed notification is logged and otherwise silent.
			notifyChangeWithSync.invoke(null, context, uri, observer, syncToNetwork);
		} catch (Exception e) {
			BDLog.e("tiny", e.toString());
		}
	}
	
	private static Method notifyChangeWithSync;
}
