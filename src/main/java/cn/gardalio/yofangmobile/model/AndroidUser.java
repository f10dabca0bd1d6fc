/*
 * Makes the server User model parcelable and converts between User and AndroidUser lists.
 * writeToParcel and CREATOR walk the same fields in the same order, and the two array fields are
 * carried as strings through DataParser and rebuilt on read. formUser copies a plain User field by
 * field into a new AndroidUser, fromUser applies it to each list element, and toUser only upcasts.
 */
package cn.gardalio.yofangmobile.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.gardalio.server.model.User;
import cn.gardalio.yofangmobile.utils.DataParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable form of User, so it can be passed between components.
 */

@SuppressLint("ParcelCreator")
public class AndroidUser extends User implements Parcelable
{
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		// Parcel fields have no names, so this write order is the format. Any field added, removed
		// or moved here must change the same way in createFromParcel, or later reads will pick up
		// the wrong values.
		parcel.writeString(this.getId());
		parcel.writeString(this.getAccount());
		parcel.writeString(this.getPassword());
		parcel.writeString(this.getMobile());
		parcel.writeString(this.getCity());
		parcel.writeString(this.getDistrict());
		parcel.writeString(this.getHotArea());
		parcel.writeString(this.getRealName());
		parcel.writeString(this.getSex());
		parcel.writeString(this.getBirthday());
		parcel.writeString(this.getEmail());
		parcel.writeString(this.getPresentation());
		parcel.writeString(this.getSmallPath());
		parcel.writeString(this.getMediumPath());
		parcel.writeString(this.getBigPath());
		parcel.writeInt(this.getValidityPhotoStatus());
		parcel.writeInt(this.getGrade());
		parcel.writeString(this.getCompanyName());
		parcel.writeString(this.getShopName());
		parcel.writeInt(this.getTotalMoney());
		parcel.writeInt(this.getTotalPoints());
		// The int and double arrays are encoded as strings, and createFromParcel decodes them with
		// the matching DataParser methods, so each encoder and decoder pair must agree on the
		// format.
		parcel.writeString(DataParser.intArrayToString(this.getCareBusiness()));
		parcel.writeString(DataParser.doubleArrayToString(this.getAppGeo()));
	}
	
	public static final Creator<AndroidUser> CREATOR = new Creator<AndroidUser>() {
		@Override
		public AndroidUser createFromParcel(Parcel source)
		{
			AndroidUser au = new AndroidUser();
			
			// Reads in exactly the order writeToParcel wrote: fifteen strings, validity status and
			// grade as ints, two strings, two ints, then the two encoded arrays.
			au.setId(source.readString());
			au.setAccount(source.readString());
			au.setPassword(source.readString());
			au.setMobile(source.readString());
			au.setCity(source.readString());
			au.setDistrict(source.readString());
			au.setHotArea(source.readString());
			au.setRealName(source.readString());
			au.setSex(source.readString());
			au.setBirthday(source.readString());
			au.setEmail(source.readString());
			au.setPresentation(source.readString());
			au.setSmallPath(source.readString());
			au.setMediumPath(source.readString());
			au.setBigPath(source.readString());
			au.setValidityPhotoStatus(source.readInt());
			au.setGrade(source.readInt());
			au.setCompanyName(source.readString());
			au.setShopName(source.readString());
			au.setTotalMoney(source.readInt());
			au.setTotalPoints(source.readInt());
			String careBusinessStr = source.readString();
			int[] careBusiness = DataParser.stringToIntArray(careBusinessStr);
			au.setCareBusiness(careBusiness);
			String appGeoStr = source.readString();
			double[] appGeo = DataParser.StringToDoubleArray(appGeoStr);
			au.setAppGeo(appGeo);
			
			return au;
		}
		
		@Override
		public AndroidUser[] newArray(int size)
		{
			return new AndroidUser[size];
		}
	};

	/**
	 * Copies the same fields that writeToParcel sends, taken from a plain User. A null user throws
	 * NullPointerException at the first getter.
	 */
	public static AndroidUser formUser(User user){
		
		AndroidUser au = new AndroidUser();
		au.setId(user.getId());
		au.setAccount(user.getAccount());
		au.setPassword(user.getPassword());
		au.setMobile(user.getMobile());
		au.setCity(user.getCity());
		au.setDistrict(user.getDistrict());
		au.setHotArea(user.getHotArea());
		au.setRealName(user.getRealName());
		au.setSex(user.getSex());
		au.setBirthday(user.getBirthday());
		au.setEmail(user.getEmail());
		au.setPresentation(user.getPresentation());
		au.setSmallPath(user.getSmallPath());
		au.setMediumPath(user.getMediumPath());
		au.setBigPath(user.getBigPath());
		au.setValidityPhotoStatus(user.getValidityPhotoStatus());
		au.setGrade(user.getGrade());
		au.setCompanyName(user.getCompanyName());
		au.setShopName(user.getShopName());
		au.setTotalMoney(user.getTotalMoney());
		au.setTotalPoints(user.getTotalPoints());
		au.setCareBusiness(user.getCareBusiness());
		au.setAppGeo(user.getAppGeo());

		return au;
	}
	
	public static ArrayList<AndroidUser> fromUser(List<User> users)
	{
		ArrayList<AndroidUser> list = new ArrayList<AndroidUser>();
		// Null or empty input yields an empty list. A null element inside a non-empty list is
		// passed to formUser and fails there.
		if (users == null || users.isEmpty())
		{
			return list;
		}
		for (User user : users)
		{
			AndroidUser au = formUser(user);
			
			list.add(au);
		}
		
		return list;
	}
	
	
	public static ArrayList<User> toUser(ArrayList<AndroidUser> users)
	{
		ArrayList<User> list = new ArrayList<User>();
		if (users == null || users.isEmpty())
		{
			return list;
		}
		for (AndroidUser user : users)
		{
			
			// No conversion is needed because AndroidUser is a User, so the returned list shares
			// these objects.
			list.add(user);
		}
		
		return list;
	}
}
