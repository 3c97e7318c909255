/*
 * Parcelable holder of one image path string, so it can travel in an Intent or a Bundle.
 */
package com.seltanix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailImages implements Parcelable{
	
	private String dimagesPath;

	public String getDimagesPath() {
		return dimagesPath;
	}

	public void setDimagesPath(String dimagesPath) {
		this.dimagesPath = dimagesPath;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {	
		// Writes only dimagesPath, and createFromParcel reads it back with a single readString.
		// Any added field must be written and read in the same order.
		dest.writeString(dimagesPath);
	}
	public static final Parcelable.Creator<DetailImages> CREATOR = new Creator<DetailImages>() {  
        public DetailImages createFromParcel(Parcel source) {  
        	DetailImages detailImages = new DetailImages();  
        	detailImages.dimagesPath = source.readString();           
            return detailImages;  
        }  
  
        public DetailImages[] newArray(int size) {  
            return new DetailImages[size];  
        }  
    };  
	
}
