/*
 * Acts as the gallery the app reads a picked picture from. pick writes the bytes into a "picker"
 * folder of the app's files directory and returns a content address. openFile and getType later
 * serve that file by the address's last segment.
 */
package com.telvivo.superengine.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

/**
 * The system picker's side: a gallery's provider, which hands the app a picked picture as a
 * content:// address (content://picker/<name>) and serves its bytes.
 */
public class PickerProvider extends ContentProvider {

    private static final String AUTHORITY = "picker";

    /** Puts the picture in the gallery and returns the address that the picker answers with. */
    public static Uri pick(String name, byte[] bytes) throws IOException {
        // Creates and registers a provider under the "picker" authority so the app's resolver can
        // reach it. The bytes go to disk rather than into this instance.
        PickerProvider provider = Robolectric.setupContentProvider(PickerProvider.class, AUTHORITY);
        Files.write(provider.file(name).toPath(), bytes);
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    private File file(String name) {
        File dir = new File(getContext().getFilesDir(), AUTHORITY);
        dir.mkdirs();
        return new File(dir, name);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Guessed from the extension: "cat.png" gives image/png, and an unknown extension gives
        // null.
        return URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Rows, inserts, deletes and updates are not kept here; only openFile serves data.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
