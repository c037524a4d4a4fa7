/*
 * Resolves a content Uri into a ContentResolver query and reads its first matching row, either
 * path, MIME type, id and duration, or duration alone. getFilePath and getDuration share
 * getQueryInfo as the first step. It maps a downloads document to the public downloads table by
 * numeric id, a media document to the external image, video or audio table with an _id selection,
 * and any other content-scheme Uri to a direct query without selection. QueryInfo carries the Uri,
 * selection and arguments into the second step. A Uri that can't be mapped, or a failed query,
 * yields null or 0.
 */
package com.elvirio.studio.library.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.elvirio.studio.library.entity.MediaInfo;

public class FileUtils {

    /**
     * 文件路径
     *
     * @return filePath && fileType
     */
    public static MediaInfo getFilePath(Context context, Uri uri) {
        // Stays null when the Uri can't be mapped or no row matches.
        MediaInfo mediaInfo = null;
        QueryInfo queryInfo = getQueryInfo(context, uri);
        if (queryInfo != null) {
            mediaInfo = getDataColumn(context, queryInfo.getUri(), queryInfo.getSelection(), queryInfo.getSelectionArgs());
        }
        return mediaInfo;
    }

    private static QueryInfo getQueryInfo(Context context, Uri uri) {
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        Uri contentUri = null;
        String selection = null;
        String[] selectionArgs = null;
        QueryInfo ret = null;
        // Document Uris are only recognised from KitKat on. Older versions reach only the
        // content-scheme branch.
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            if (isDownloadsDocument(uri)) {
                try {
                    final String id = DocumentsContract.getDocumentId(uri);
                    contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    ret = new QueryInfo(contentUri, selection, selectionArgs);
                } catch (Exception e) {
                    return null;
                }
                return ret;
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // Media document ids have the form "type:id". For example, "video:1234" selects
                // the video table with _id = 1234.
                final String[] split = docId.split(":");
                final String type = split[0];
                final String id = split[1];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{id};

                // Any other type has no media table to query, and gives null.
                if (contentUri != null) {
                    ret = new QueryInfo(contentUri, selection, selectionArgs);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            ret = new QueryInfo(uri, selection, selectionArgs);
        }
        return ret;
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Reads only the first row. getColumnIndexOrThrow throws IllegalArgumentException when the
     * provider lacks any of the four projected columns, which is caught and gives null. The
     * finally block closes the cursor on every path.
     */
    private static MediaInfo getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        MediaInfo mediaInfo = null;
        Cursor cursor = null;
        final String column = "_data";
        final String mime_type = "mime_type";
        final String _id = "_id";
        final String duration = "duration";
        final String[] projection = {column, mime_type, _id, duration};
        try {
            // No sort order is passed. For a plain content Uri without selection, the provider's
            // default order decides which row is first.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_id = cursor.getColumnIndexOrThrow(_id);
                final int column_index = cursor.getColumnIndexOrThrow(column);
                final int duration_index = cursor.getColumnIndexOrThrow(duration);
                final int mime_type_index = cursor.getColumnIndexOrThrow(mime_type);
                String path = cursor.getString(column_index);
                String type = cursor.getString(mime_type_index);
                long id = cursor.getLong(column_id);
                mediaInfo = new MediaInfo(path, type, id);
                mediaInfo.setDuration(cursor.getLong(duration_index));
                return mediaInfo;
            }
            return mediaInfo;
        } catch (IllegalArgumentException e) {
            return mediaInfo;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns 0 when the Uri can't be mapped, no row matches, or the duration column is missing.
     */
    public static int getDuration(Context context, Uri uri) {
        int time = 0;
        QueryInfo queryInfo = getQueryInfo(context, uri);
        if (queryInfo != null) {
            time = getDataDuration(context, queryInfo.getUri(), queryInfo.getSelection(), queryInfo.getSelectionArgs());
        }
        return time;
    }

    private static int getDataDuration(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String duration = "duration";
        final String[] projection = {duration};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int duration_index = cursor.getColumnIndexOrThrow(duration);
                // Returns from inside try; the finally block still closes the cursor first.
                return cursor.getInt(duration_index);
            }
        } catch (IllegalArgumentException e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Carries the three query arguments built by getQueryInfo into getDataColumn or
     * getDataDuration.
     */
    static class QueryInfo {

        private Uri uri;

        private String selection;

        private String[] selectionArgs;

        public QueryInfo(Uri uri, String selection, String[] selectionArgs) {
            this.uri = uri;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public String getSelection() {
            return selection;
        }

        public void setSelection(String selection) {
            this.selection = selection;
        }

        public String[] getSelectionArgs() {
            return selectionArgs;
        }

        public void setSelectionArgs(String[] selectionArgs) {
            this.selectionArgs = selectionArgs;
        }
    }
}
