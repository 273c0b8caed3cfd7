/*
 * A rounded image view that lets the user pick a profile picture from the in-app gallery or the
 * camera, crop it and show it. After enableChooseImage, a click checks storage permission and
 * opens a two-item dialog. Each choice starts an activity for result on the hosting Activity,
 * which must pass results on to onActivityResult. Results are routed by request code: gallery and
 * camera results go to a crop step, and the crop result is decoded and shown, with file handling
 * that depends on whether the SD card is available. initialize must run before any image is set,
 * because setImageBitmap uses the holder it looks up.
 */
package com.lanlelor.android.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.synonix.imagedownloader.MYRoundedImageView;
import com.lanlelor.android.gallery.GalleryActivity;
import com.lanlelor.android.gallery.GalleryObject;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.PermissionUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * class used for the choose img as well as preview it
 * if the user tried to take a picture using the device camera
 */

public class UploadProfileImageView extends MYRoundedImageView {
	
	private Context mContext;
	/**
	 * initialize sets this. It stays null if initialize is never called or the context is not an
	 * Activity.
	 */
	private ImageView addImageHolder;
	/**
	 * Becomes true only once a decoded bitmap has actually been shown.
	 */
	public boolean didChooseImage = false;

	public UploadProfileImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public UploadProfileImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public UploadProfileImageView(Context context) {
		super(context);
		mContext = context;
	}

	public void initialize(Context context) {
		if (context instanceof Activity) {
			addImageHolder = (ImageView) ((Activity) context).findViewById(R.id.edit_profile_add_button);
		}
	}

	public void enableChooseImage(){
		setOnClickListener(clickListener);
	}

	public void disableChooseImage(){
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return false;
			}
		});
	}
	/**
	 * When the SD card is available, the camera writes the full image to a file path built from
	 * uriName and extension, given as a file provider URI. Otherwise no output is set, and the
	 * CAMERA_REQUEST_IMAGE handler reads data.getData() instead.
	 */
	public void takePicture(String actionType, int requestCode, String extension, String uriName) {
		Intent takePictureFromCameraIntent = new Intent(actionType);
		// first check if the sdcard is available
		if (MyUtility.isSdCardAvailable()) {
			File f = new File(MyUtility.getTakenImageUri(uriName, extension));
			takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, MyUtility.getUriFromFileProvider(mContext, f));
		}
		takePictureFromCameraIntent.putExtra("return-data", true);
			takePictureFromCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		((Activity) mContext).startActivityForResult(takePictureFromCameraIntent, requestCode);
	}
	public void chooseFromGallery() {
		Intent i = new Intent(mContext, GalleryActivity.class);
		// Limits the gallery to one selected image. onActivityResult uses only the first entry.
		i.putExtra(Constants.ADD_IMAGE_MAX_SIZE, 1);
		((Activity) mContext).startActivityForResult(i, Constants.GALLERT_REQUEST_IMAGE);
	}

	public void showCameraActionChooseImageVideoDialog() {
		String[] items;
		items = new String[] { mContext.getString(R.string.upload_choose_from_gallery), mContext.getString(R.string.upload_take_picture) };

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// which is the item index: 0 is the gallery entry and 1 the camera entry, in the
				// same order as items.
				switch (which) {
				case 0:
					chooseFromGallery();
					break;
				case 1:
					takePicture(MediaStore.ACTION_IMAGE_CAPTURE, Constants.CAMERA_REQUEST_IMAGE, Constants.JPG, Constants.TAKE_IMAGE_URI);
					break;
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Cropping functions
	 * @param picUri
	 */
	private void performCropForNoSdcard(Uri picUri) {
		try {
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(MyUtility.getUriFromFileProvider(mContext, new File(picUri.toString())), "image/*");
			cropIntent.putExtra("crop", "true");
			// Requests a square 200x200 crop that is returned inline under the "data" extra, which
			// setImageBitmapFromCrop reads. If no app handles the crop action, the picked picture
			// is shown uncropped.
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			cropIntent.putExtra("outputX", 200);
			cropIntent.putExtra("outputY", 200);
			cropIntent.putExtra("return-data", true);
			MyUtility.grantUriPermission(cropIntent, picUri);
			((Activity) mContext).startActivityForResult(cropIntent, Constants.PIC_CROP);
		} catch (ActivityNotFoundException anfe) {
			setImageUri(picUri.toString());
		}
	}
	/**
	 * Used when the SD card is available. The crop is written through EXTRA_OUTPUT, with
	 * return-data false, into the fixed file named by TAKE_IMAGE_URI and JPG, and the PIC_CROP
	 * handler decodes that file. If no app handles the crop action, the picked path is decoded and
	 * shown uncropped.
	 */
	private void performCrop(Uri picUri) {
		try {

			// call the standard crop action intent (the user device may not support it)
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// indicate image type and Uri, and set crop properties
			cropIntent.setDataAndType(MyUtility.getUriFromFileProvider(mContext, new File(picUri.toString())), "image/*");
			cropIntent.putExtra("crop", "true");
			File f = new File(MyUtility.getTakenImageUri(Constants.TAKE_IMAGE_URI, Constants.JPG));
			Uri schemeFileUri =  MyUtility.getUriFromFileProvider(mContext, f);

			cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, schemeFileUri);
			cropIntent.putExtra("return-data", false);
			cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			MyUtility.grantUriPermission(cropIntent, schemeFileUri);
			((Activity) mContext).startActivityForResult(cropIntent, Constants.PIC_CROP);
		} catch (ActivityNotFoundException anfe) {
			setImageUri(picUri.toString());
		}
	}

	/**
	 * On activity result handle the chosen images / taken pictures
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity = (Activity) mContext;
		// A cancelled result for any request code is ignored, so the shown image stays as it was.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case Constants.GALLERT_REQUEST_IMAGE:
				// The gallery returns its picks under the "selected" extra. A null or empty list
				// does nothing.
				ArrayList<GalleryObject> chosenImages = data.getParcelableArrayListExtra("selected");
				if (chosenImages != null) {
					if (chosenImages != null && chosenImages.size() > 0) {

						if (MyUtility.isSdCardAvailable()) {
							Log.i("", "the image uri is: " + chosenImages.get(0).url);
							performCrop(Uri.parse(chosenImages.get(0).url));
						} else {
							performCropForNoSdcard(Uri.parse(chosenImages.get(0).url));
						}
					}
				}
				break;
			case Constants.CAMERA_REQUEST_IMAGE:
				// With an SD card the photo is already in the taken-image file, so that path is
				// cropped. Without one, the picture location comes from the result intent's data
				// URI.
				if(resultCode == activity.RESULT_OK) {
					if (MyUtility.isSdCardAvailable()) {
						performCrop(Uri.parse(MyUtility.getTakenImageUri(Constants.TAKE_IMAGE_URI, Constants.JPG)));
					} else {
						performCropForNoSdcard(data.getData());
					}
				}
				break;
			// The crop result is read from where the crop step was told to put it: the fixed file
			// when the SD card is available, the inline "data" extra otherwise.
			case Constants.PIC_CROP:
				if (resultCode == activity.RESULT_OK) {
					if (MyUtility.isSdCardAvailable()) {
						setImageUri(MyUtility.getTakenImageUri(Constants.TAKE_IMAGE_URI, Constants.JPG));
					} else {
						setImageBitmapFromCrop(data);
					}
				}
				break;
			}
		}
	}

	/**
	 * SetImage for case of no sdcard
	 * @param data
	 */
	public void setImageBitmapFromCrop(Intent data) {
		if (data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The crop app returns the bitmap under the "data" key, as requested in
				// performCropForNoSdcard. A null result is still set and still marks
				// didChooseImage.
				Bitmap photo = extras.getParcelable("data");
				didChooseImage = true;
				this.bitmap = photo;
				setImageBitmap(photo);
			}
		}
	}

	/**
	 * Set image for sdcard available state
	 * @param uri
	 */
	public void setImageUri(String uri) {
		if (uri != null && uri.length() != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass decodes only the bounds into options.outWidth without allocating
			// pixels. The bitmap returned here is null.
			options.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(uri, options);
			int scale = 1;
			// Downsampling is computed only on screens with density above 1, aiming at a width of
			// 150 dp in pixels. For example, at density 2 the target is 300 px, and an image 1200
			// px wide gets inSampleSize 4 and decodes at 300 px wide.
			if(MyUtility.getDensity() > 1.0f)
				scale = calculateInSampleSize(options, (int) (150 * MyUtility.getDensity()));
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeFile(uri, options);
			// A missing or undecodable file leaves the current image and didChooseImage unchanged.
			if (bitmap == null) return;
			didChooseImage = true;
			this.bitmap = bitmap;
			setImageBitmap(bitmap);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap){
		super.setImageBitmap(bitmap);
		// Dims the add-image button whenever any bitmap is shown. This requires initialize to have
		// found the holder.
		addImageHolder.setAlpha(0.3f);
	}
	/**
	 * Returns the smallest power of two that brings the width to at most reqWidth, or 1 if the
	 * width already fits. Only the width is considered. For example, with width 1000 and reqWidth
	 * 300, 2 gives 500 and 4 gives 250, so the result is 4. An unknown width of -1 returns 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
		final int width = options.outWidth;
		int inSampleSize = 1;
		int samplingSize = width;

		if (width > reqWidth) {
			inSampleSize = 2;
			while ((samplingSize = width / inSampleSize) > reqWidth) {
				Log.i("", "the sampling is: " + samplingSize + " " + reqWidth);
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	public OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Both sources need storage permission first. Without it, the permission dialog opens
			// with the profile-image request code and the chooser does not.
			if (PermissionUtils.checkStoragePermissionsGranted((Activity) mContext))
				showCameraActionChooseImageVideoDialog();
			else
				PermissionUtils.showStorageDialog((Activity) mContext, Constants.EXTERNAL_PROFILE_IMAGE_STORAGE_PERMISSION);
		}
	};
}
