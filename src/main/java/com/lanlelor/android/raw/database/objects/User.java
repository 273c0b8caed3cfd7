/*
 * Holds a user's account and profile details as public fields and lets Android pass a User between
 * components through a Parcel. writeToParcel flattens the fields, and the private Parcel
 * constructor reads them back in the same order and with the same types; CREATOR is how the
 * platform reaches that constructor.
 */
package com.lanlelor.android.raw.database.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {
	
	/**
	 * The platform finds this static field by name to rebuild User objects from a Parcel; newArray
	 * supplies typed arrays of them.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		public User createFromParcel(Parcel in) {
	        return new User(in); 
	    }

	    public User[] newArray(int size) {
	        return new User[size];
	    }
	};


	public String	username;

	public String	password;

	public String emailVerified ;
	public String	authData ;
	public String	address ;
	public String	dialCode ;
	public String	phoneNumber ;
	public String	dateOfBirthString ;
	public long		dateOfBirth ;
	public int		age ;
	public String	sex ;
	public String	maritalStatus ;
	public String	email ;
	public String	fullname ;
	public String	facebookEmail	;
	public String	userImage ;
	public String	profileComplete ;
	
	public User(){
		
	}
	
	@Override
	public int describeContents() {
		// 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order differs from the declaration order (authData comes before
		// emailVerified); any new field must go in at the same position here and in the Parcel
		// constructor.
		dest.writeString(username);
		dest.writeString(password);
		dest.writeString(authData);
		dest.writeString(emailVerified);
		dest.writeString(address);
		dest.writeString(dialCode);
		dest.writeString(phoneNumber);
		dest.writeInt(age);
		dest.writeLong(dateOfBirth);
		dest.writeString(dateOfBirthString);
		dest.writeString(email);
		dest.writeString(facebookEmail);
		dest.writeString(fullname);
		dest.writeString(maritalStatus);
		dest.writeString(sex);
		dest.writeString(userImage);
		dest.writeString(profileComplete);
	}
	
	/**
	 * Mirrors writeToParcel step for step; one mismatched read shifts every later value into the
	 * wrong field.
	 */
	private User(Parcel in) {
		this.username = in.readString();
		this.password = in.readString();
		this.authData = in.readString();
		this.emailVerified = in.readString();
		this.address = in.readString();
		this.dialCode = in.readString();
		this.phoneNumber= in.readString();
		this.age = in.readInt();
		this.dateOfBirth = in.readLong();
		this.dateOfBirthString = in.readString();
		this.email = in.readString();
		this.facebookEmail = in.readString();
		this.fullname = in.readString();
		this.maritalStatus = in.readString();
		this.sex = in.readString();
		this.userImage = in.readString();
		this.profileComplete = in.readString();
	}
}
