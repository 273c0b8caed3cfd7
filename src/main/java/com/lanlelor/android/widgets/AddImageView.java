package com.lanlelor.android.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlelor.android.gallery.GalleryActivity;
import com.lanlelor.android.gallery.GalleryUtils;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.kuwwati.UploadActivity;
import com.lanlelor.android.raw.AddImageEnum;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.PermissionUtils;

import java.io.File;

/**
 * One image slot of UploadActivity, which must be its host. A tap picks images from the gallery
 * or takes a picture; the chosen bitmap is shown in the slot and stored in
 * UploadActivity.chosenImages under the slot id. Request codes: 101 gallery (handled by
 * UploadActivity), 100 camera (forwarded back to onActivityResult), 116 storage permission (the
 * grant calls doAction).
 */
public class AddImageView extends RelativeLayout {

    /**
     * Chosen images are decoded down to about this width in px.
     */
    private static final int MAX_IMAGE_WIDTH = 1024;

    private Context mContext;
    private AddImageEnum id;
    private RoundedImageView imageHolder;
    private ImageView addIcon;

    public AddImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews();
    }

    public AddImageView(Context context) {
        super(context);
        this.mContext = context;
        initViews();
    }

    /**
     * The image fills the slot; the camera icon in the middle marks an empty slot.
     */
    private void initViews() {
        imageHolder = new RoundedImageView(mContext);
        imageHolder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addIcon = new ImageView(mContext);
        addIcon.setImageResource(android.R.drawable.ic_menu_camera);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.addRule(CENTER_IN_PARENT);
        addView(addIcon, iconParams);

        setOnClickListener(clickListener);
    }

    public void setId(AddImageEnum id) {
        this.id = id;
    }

    public AddImageEnum getImageId() {
        return id;
    }

    public RoundedImageView getImageHolder() {
        return imageHolder;
    }

    /**
     * Makes this the slot UploadActivity routes results to, then picks an image, or asks for the
     * storage permission first.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ((UploadActivity) mContext).setCurrentInteractingImage(id);
            if (PermissionUtils.checkStoragePermissionsGranted((Activity) mContext))
                doAction();
            else
                PermissionUtils.showStorageDialog((Activity) mContext, Constants.EXTERNAL_GALLERY_AND_CAMERA_STORAGE_PERMISSION);
        }
    };

    /**
     * Offers the gallery (index 0) or the camera (index 1).
     */
    public void doAction() {
        String[] items = new String[]{mContext.getString(R.string.upload_choose_from_gallery), mContext.getString(R.string.upload_take_picture)};

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        chooseFromGallery();
                        break;
                    case 1:
                        takePicture();
                        break;
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * The gallery may return as many images as there are empty slots, counting this one even
     * when it is filled; UploadActivity spreads them over the empty slots.
     */
    private void chooseFromGallery() {
        int freeSlots = 0;
        for (AddImageEnum slot : AddImageEnum.values()) {
            if (slot == id || ((UploadActivity) mContext).chosenImages.get(slot) == null) {
                freeSlots++;
            }
        }
        Intent intent = new Intent(mContext, GalleryActivity.class);
        intent.putExtra(Constants.ADD_IMAGE_MAX_SIZE, freeSlots);
        ((Activity) mContext).startActivityForResult(intent, Constants.GALLERT_REQUEST_IMAGE);
    }

    /**
     * With storage available the camera writes the taken-image file, which onActivityResult then
     * reads. Without it, the picture comes back in the result intent.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (MyUtility.isSdCardAvailable()) {
            File f = new File(MyUtility.getTakenImageUri(Constants.TAKE_IMAGE_URI, Constants.JPG));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, MyUtility.getUriFromFileProvider(mContext, f));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        ((Activity) mContext).startActivityForResult(intent, Constants.CAMERA_REQUEST_IMAGE);
    }

    /**
     * UploadActivity forwards the camera result of the current slot here, only with RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.CAMERA_REQUEST_IMAGE) {
            if (MyUtility.isSdCardAvailable()) {
                bindAddImageViewWithGalleryResult(MyUtility.getTakenImageUri(Constants.TAKE_IMAGE_URI, Constants.JPG));
            } else if (data != null && data.getExtras() != null) {
                Bundle extras = data.getExtras();
                Bitmap photo = extras.getParcelable("data");
                if (photo != null) {
                    bindBitmap(photo);
                }
            }
        }
    }

    /**
     * Shows the image file at path (a gallery pick or the taken picture), decoded down to about
     * MAX_IMAGE_WIDTH and turned upright. A file that cannot be decoded leaves the slot as it was.
     */
    public void bindAddImageViewWithGalleryResult(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, to choose the sample size of the second.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = UploadProfileImageView.calculateInSampleSize(options, MAX_IMAGE_WIDTH);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            bindBitmap(GalleryUtils.getRotatedBitmap(bitmap, path, ""));
        }
    }

    private void bindBitmap(Bitmap bitmap) {
        imageHolder.setImageBitmap(bitmap);
        addIcon.setVisibility(GONE);
        ((UploadActivity) mContext).chosenImages.put(id, bitmap);
    }
}
