/*
 * Rebuilds a Consumption from a parcel by reading the one string that writeToParcel wrote and
 * passing it to Consumption.parse, so a null or short string yields a null element.
 */
package com.qihoo.gamehome.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ConsumptionCreator implements Parcelable.Creator{

	public Consumption readConsumption(Parcel source) {
		String line = source.readString();
		return Consumption.parse(line);
	}

	public Consumption[] newConsumptionArray(int size) {
		return new Consumption[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return readConsumption(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newConsumptionArray(size);
	}

}
