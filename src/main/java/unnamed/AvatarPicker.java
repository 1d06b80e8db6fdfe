/*
 * Lets the user take a photo or pick one from the gallery as an avatar, then turns the result into
 * a Bitmap. showAvatarDialog starts the chosen activity for a result. The owning activity must
 * pass the Intent it receives in onActivityResult to getAvatarBitmap.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照或从相册选择头像
 */
public class AvatarPicker {

    /**
     * The activity both launches the picker and receives the result, and its ContentResolver reads
     * the picked image.
     */
    private Activity activity;

    public AvatarPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * 选择拍照或相册，结果在activity的onActivityResult中以requestCode返回
     */
    public void showAvatarDialog(final int requestCode) {
        new AlertDialog.Builder(activity).setTitle("设置头像")
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // Index 0 is the first item ("拍照"); any other index opens the gallery
                        // picker.
                        if (which == 0) {
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        } else {
                            intent = new Intent(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        }
                        // The caller's requestCode is passed through unchanged so onActivityResult
                        // can tell this result apart.
                        activity.startActivityForResult(intent, requestCode);
                    }
                }).show();
    }

    /**
     * 相册返回图片的Uri，拍照返回"data"中的图片
     */
    public Bitmap getAvatarBitmap(Intent data) {
        Bitmap bitmap = null;
        // A gallery result carries a content Uri, whose stream is decoded here.
        if (data.getData() != null) {
            try {
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // When there is no Uri or decoding gives null, falls back to the "data" extra used by
        // camera results; the method can still return null.
        if (bitmap == null) {
            bitmap = data.getParcelableExtra("data");
        }
        return bitmap;
    }
}
