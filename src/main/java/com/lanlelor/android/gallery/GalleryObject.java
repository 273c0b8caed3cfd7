package com.lanlelor.android.gallery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One device image: its file path, its MediaStore id (also the thumbnail cache key) and whether
 * it is selected in the gallery grid. Parcelable, so a selection can be returned in an Intent.
 */
public class GalleryObject implements Parcelable {

	public String url;
	public int id;
	public boolean checked;

	public GalleryObject() {
	}

	protected GalleryObject(Parcel in) {
		url = in.readString();
		id = in.readInt();
		checked = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeInt(id);
		dest.writeByte((byte) (checked ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<GalleryObject> CREATOR = new Creator<GalleryObject>() {
		@Override
		public GalleryObject createFromParcel(Parcel in) {
			return new GalleryObject(in);
		}

		@Override
		public GalleryObject[] newArray(int size) {
			return new GalleryObject[size];
		}
	};
}
