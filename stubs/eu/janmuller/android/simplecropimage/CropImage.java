package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the simple-crop-image library's crop screen. It crops without showing anything:
 * reads the image at "image-path", takes the centred largest region of aspect "aspectX" to
 * "aspectY" (the whole image when either is missing), saves it as a new JPEG next to the image
 * (or in getFilesDir() when that folder is not writable) and returns RESULT_OK with "image-path"
 * set to the saved file. RESULT_CANCELED when the image cannot be read or the crop cannot be
 * saved. As in the library, "scale" only resizes to an output size ("outputX", "outputY"), which
 * no caller passes, so the crop keeps its own pixel size.
 */
public class CropImage extends Activity {
    private static final String IMAGE_PATH = "image-path";
    private static final String ASPECT_X = "aspectX";
    private static final String ASPECT_Y = "aspectY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String path = request.getStringExtra(IMAGE_PATH);
        File saved = null;
        Bitmap source = path == null ? null : decode(new File(path));
        if (source != null) {
            saved = save(crop(source, request.getIntExtra(ASPECT_X, 0), request.getIntExtra(ASPECT_Y, 0)),
                    new File(path));
        }
        if (saved == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(IMAGE_PATH, saved.getPath());
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /** Null when the file is missing or holds no image. */
    private static Bitmap decode(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The largest region of aspectX:aspectY centred in the source. */
    private static Bitmap crop(Bitmap source, int aspectX, int aspectY) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = Math.max(1, (int) ((long) height * aspectX / aspectY));
            } else {
                height = Math.max(1, (int) ((long) width * aspectY / aspectX));
            }
        }
        return Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
                width, height);
    }

    private File save(Bitmap cropped, File source) {
        File folder = source.getParentFile();
        if (folder == null || !folder.canWrite()) {
            folder = getFilesDir();
        }
        FileOutputStream out = null;
        try {
            File target = File.createTempFile("cropped_", ".jpg", folder);
            out = new FileOutputStream(target);
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                target.delete();
                return null;
            }
            return target;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
