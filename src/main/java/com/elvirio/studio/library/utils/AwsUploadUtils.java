/*
 * Uploads images through Amplify Storage and reports each result to the abstract uploadCallback,
 * tagged with the item's index in the input list. Remote keys have the form
 * android/<yyyyMMdd>/<name>. A success reports AWS_S3_BASE_URL followed by the returned key, and a
 * failure reports null. Uploads are asynchronous, so callbacks for one list may arrive out of
 * order; subclasses should match them by position.
 */
package com.elvirio.studio.library.utils;

import android.net.Uri;

import com.amplifyframework.core.Amplify;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public abstract class AwsUploadUtils {

    public void uploadImgPaths(List<String> list_paths) {
        for (int i = 0; i < list_paths.size(); i++) {
            String path = list_paths.get(i);
            // Paths starting with "http" count as already uploaded: they go to the callback
            // unchanged and at once, on the calling thread.
            if (path.startsWith("http")) {
                uploadCallback(path, i);
            } else {
                File file = new File(path);
                uploadImgFile(file, i);
            }
        }
    }

    public void uploadImgUris(List<Uri> list_uri) {
        for (int i = 0; i < list_uri.size(); i++) {
            String filePath = Tools.getPathForUri(list_uri.get(i));
            File file = new File(filePath);
            uploadImgFile(file, i);
        }
    }

    public void uploadImgFiles(List<File> files) {
        for (int i = 0; i < files.size(); i++) {
            uploadImgFile(files.get(i), i);
        }
    }

    private void uploadImgFile(File file, final int position) {
        try {
            // The key is built before the upload starts, so an exception here, such as a file path
            // with no extension, ends in the catch below and a null callback.
            String remoteDir = "android/" + getFolderDate() + "/" + getDataName(file);
            Amplify.Storage.uploadFile(remoteDir, file, storageUploadFileResult -> {
                String resultKey = Constants.AWS_S3_BASE_URL + storageUploadFileResult.getKey();
                uploadCallback(resultKey, position);
            }, storageException -> uploadCallback(null, position));
        } catch (Exception e) {
            uploadCallback(null, position);
        }
    }

    public void uploadInputStream(InputStream inputStream, final int position) {
        try {
            String remoteDir = "android/" + getFolderDate() + "/" + SDCard.getImageName();
            Amplify.Storage.uploadInputStream(remoteDir, inputStream, storageUploadInputStreamResult -> {
                String resultKey = Constants.AWS_S3_BASE_URL + storageUploadInputStreamResult.getKey();
                uploadCallback(resultKey, position);
            }, storageException -> uploadCallback(null, position));
        } catch (Exception e) {
            uploadCallback(null, position);
        }
    }

    /**
     * 获取MD5加密后的图片名称
     *
     * @param file ：图片
     * @return ：图片名称
     */
    private String getDataName(File file) {
        String localPath = file.getAbsolutePath();
        String fileName = UUID.randomUUID().toString();
        // The name is the MD5 of a random UUID, not of the file, so uploading the same file twice
        // gives two different keys. Only the local extension is kept.
        String pathType = localPath.substring(localPath.lastIndexOf("."));
        return Tools.md5(fileName) + pathType;
    }

    /**
     * 获取日期文件名
     *
     * @return :文件名
     */
    private String getFolderDate() {
        Calendar calendar = Calendar.getInstance();
        StringBuffer fileName = new StringBuffer();
        // Calendar months start at zero, hence the +1. Month 3 and day 5 append "03" and then "05"
        // after the four-digit year.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        fileName.append(calendar.get(Calendar.YEAR))
                .append(month >= 10 ? month : "0" + month)
                .append(day >= 10 ? day : "0" + day);
        return fileName.toString();
    }

    public abstract void uploadCallback(String resultKey, int position);
}
