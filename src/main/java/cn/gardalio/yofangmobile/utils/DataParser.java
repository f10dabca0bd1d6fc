/*
 * Converts int and double arrays to space-separated strings and back. Each value is written
 * followed by one space, so {1, 2} becomes "1 2 ". Parsing splits on single spaces, and
 * String.split drops the trailing empty piece, so "1 2 " reads back as {1, 2}.
 */
package cn.gardalio.yofangmobile.utils;

public class DataParser {

	public static String doubleArrayToString(double[] doubleArray) {

		StringBuffer str = new StringBuffer();
		// A null or empty array yields "", which the parsers turn into null rather than an empty
		// array.
		if (doubleArray != null && doubleArray.length > 0) {
			for (double tempDouble : doubleArray) {
				str.append(String.valueOf(tempDouble));
				str.append(String.valueOf(" "));
			}
		}
		return str.toString();
	}

	public static double[] StringToDoubleArray(String str) {

		double[] ds = null;
		String[] array = null;
		if (str != null) {
			// "" splits into one empty token and returns null, as does a double space such as "1
			// 2"; a non-numeric token makes parseDouble throw NumberFormatException.
			array = str.split(" ");
			int size = array.length;
			ds = new double[size];
			for (int i = 0; i < array.length; i++) {
				String tempStr = array[i];
				if ("".equals(tempStr)) {
					return null;
				}
				ds[i] = Double.parseDouble(tempStr);
			}
			return ds;
		}
		return null;
	}

	public static String intArrayToString(int[] intArray) {

		StringBuffer str = new StringBuffer();
		if (intArray != null && intArray.length > 0) {
			for (int tempInt : intArray) {
				str.append(String.valueOf(tempInt));
				str.append(String.valueOf(" "));
			}
		}
		return str.toString();
	}

	public static int[] stringToIntArray(String str) {

		int[] array = null;
		String[] arrayStr = null;
		if (str != null) {
			// Same rules as StringToDoubleArray: an empty token anywhere returns null, and a
			// non-integer token makes parseInt throw NumberFormatException.
			arrayStr = str.split(" ");
			int size = arrayStr.length;
			array = new int[size];
			for (int i = 0; i < arrayStr.length; i++) {
				String tempStr = arrayStr[i];
				if ("".equals(tempStr)) {
					return null;
				}
				array[i] = Integer.parseInt(tempStr);
			}
			return array;
		}
		return null;
	}

	public static void main(String args[]) {

		int[] array = new int[] { 1, 2 };

		String temp = intArrayToString(array);

		System.out.println(temp);

		int[] newArray = stringToIntArray(temp);

		for (int newInt : newArray) {
			System.out.println(newInt);
		}

		double[] appGeo = new double[] { 38.8383783, 118.8273827 };

		String appGeoStr = doubleArrayToString(appGeo);

		System.out.println(appGeoStr);

		double[] newAppGeo = StringToDoubleArray(appGeoStr);

		for (double newDouble : newAppGeo) {
			System.out.println(newDouble);
		}
	}
}
