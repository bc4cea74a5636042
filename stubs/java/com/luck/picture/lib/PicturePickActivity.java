/*
 * Part of the picture picker stand-in (see model.PictureConfig): an invisible screen that opens
 * Android's own picker (ACTION_GET_CONTENT) for pictures, copies each picked content: picture into
 * the app's cache so its path is a readable file, and hands them to PictureConfig.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PicturePickActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the picker is already open
        }
        FunctionOptions options = PictureConfig.getPictureConfig().getOptions();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(options.getType() == 1 ? "image/*" : "*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.getSelectMode() == 2);
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<LocalMedia> result = new ArrayList<>();
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            boolean gif = PictureConfig.getPictureConfig().getOptions().isGif();
            for (int i = 0; i < uris.size(); i++) {
                String path = toFile(uris.get(i), i, gif);
                if (path != null) {
                    result.add(new LocalMedia(path));
                }
            }
        }
        PictureConfig.getPictureConfig().deliver(result);
        finish();
    }

    /** A readable path for the picture, or null when it can't be read or is a GIF not wanted. */
    private String toFile(Uri uri, int index, boolean gif) {
        String type = getContentResolver().getType(uri);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }
        // Unwanted GIFs are dropped only after the user has picked them, whereas the library's own
        // grid leaves them out of what it offers.
        if (!gif && "image/gif".equals(type)) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        // Content pictures become copies in the cache, e.g. picture_<millis>_0.jpg when no
        // extension is known, so each LocalMedia path is a copy rather than the picture's own file
        // as in the library.
        File file = new File(getCacheDir(), "picture_" + System.currentTimeMillis() + "_" + index
                + "." + (extension == null ? "jpg" : extension));
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return file.getPath();
        } catch (IOException | SecurityException e) {
            Log.w("PicturePickActivity", "can't read " + uri, e);
            file.delete();
            return null;
        }
    }
}
