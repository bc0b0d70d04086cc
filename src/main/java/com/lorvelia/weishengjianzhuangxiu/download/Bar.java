/*
 * Parcelable carrier for one download's maximum, current progress and key string, whose field
 * names match the Max, Progress and SingleString columns of the downloadcenter table.
 * writeToParcel writes int, int, string, and the Parcel constructor reads them back in that same
 * order. For example, Max 10, Progress 3 and key "k" round-trip unchanged.
 */
package com.lorvelia.weishengjianzhuangxiu.download;

import android.os.Parcel;
import android.os.Parcelable;

public class Bar implements Parcelable{

	public int Max;
	public int Progress;
	public String SingleString;
	
	/**
	 * The read order must mirror writeToParcel exactly; swapping either side would load Progress
	 * into Max.
	 */
	public Bar(Parcel parcel){
		
		Max = parcel.readInt();
		Progress=parcel.readInt();
		SingleString = parcel.readString();
	}
	public Bar() {
		super();
	}

	public int getMax() {
		return Max;
	}

	public void setMax(int max) {
		this.Max = max;
	}

	public int getProgress() {
		return Progress;
	}
	/**
	 * Required by Parcelable so a Bar can be rebuilt from a Parcel, and so typed arrays of it can
	 * be allocated.
	 */
	public static final Parcelable.Creator<Bar> CREATOR = new Parcelable.Creator<Bar>() {
        public Bar createFromParcel(Parcel in) {
            return new Bar(in);
        }
        public Bar[] newArray(int size) {
            return new Bar[size];
        }
    };
	public void setProgress(int progress) {
		this.Progress = progress;
	}
	public String getSingleString() {
		return SingleString;
	}
	public void setSingleString(String singleString) {
		SingleString = singleString;
	}
	/**
	 * Zero means no file descriptors are written into the parcel.
	 */
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Max);
		dest.writeInt(Progress);
		dest.writeString(SingleString);
	}
	
}
