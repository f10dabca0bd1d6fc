/*
 * Wraps the server Cooperation model so it can travel in an Android Parcel, and converts lists
 * between the two types. Only the id crosses a parcel: writeToParcel writes it and CREATOR reads
 * it back into a fresh instance, so any other state is lost in transit.
 */
package cn.gardalio.yofangmobile.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.gardalio.server.model.Cooperation;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ParcelCreator")
public class AndroidCooperation extends Cooperation implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Must stay in step with createFromParcel, which reads exactly this one string back.
		parcel.writeString(this.getId());
	}

	public static final Creator<AndroidCooperation> CREATOR = new Creator<AndroidCooperation>() {
		@Override
		public AndroidCooperation createFromParcel(Parcel source) {
			AndroidCooperation ac = new AndroidCooperation();
			ac.setId(source.readString());
			return ac;
		}

		@Override
		public AndroidCooperation[] newArray(int size) {
			return new AndroidCooperation[size];
		}
	};

	public static AndroidCooperation formCooperation(Cooperation cooperation) {

		AndroidCooperation ac = new AndroidCooperation();

		return ac;
	}

	public static ArrayList<AndroidCooperation> fromCooperation(
			List<Cooperation> cooperations) {
		ArrayList<AndroidCooperation> list = new ArrayList<AndroidCooperation>();
		// Null and empty input both give a new, empty, mutable list rather than null.
		if (cooperations == null || cooperations.isEmpty()) {
			return list;
		}
		for (Cooperation cooperation : cooperations) {
			AndroidCooperation ac = formCooperation(cooperation);
			list.add(ac);
		}
		return list;
	}

	public static ArrayList<Cooperation> toCooperation(
			ArrayList<AndroidCooperation> cooperations) {
		ArrayList<Cooperation> list = new ArrayList<Cooperation>();
		if (cooperations == null || cooperations.isEmpty()) {
			return list;
		}
		for (AndroidCooperation ac : cooperations) {
			// Adds each element itself, not a copy, so the result holds the same objects typed as
			// the superclass.
			list.add(ac);
		}
		return list;
	}
}
