/*
 * Holds one app usage record and sends it across processes as a single line joined by semicolons.
 * toString writes the eight fields in a fixed order, and writeToParcel writes that line. The
 * creator then hands the line back to parse, which reads the fields in the same order.
 */
package com.qihoo.gamehome.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Consumption implements Parcelable,Serializable{

	public String appName;
	public String packageName;
	public long startTime;
	public long endTime;
	public long duration;
	public long sessionCount;
	public int state;
	public int type;
	
	/**
	 * Returns null for a null line or for fewer than eight sections, and ignores any extra
	 * sections. For example, "p;Game;10;20;10;3;0;1" gives packageName p, startTime 10, endTime 20
	 * and type 1. A number field that does not parse throws NumberFormatException.
	 */
	public static Consumption parse(String line){
		Consumption ret = null;
		if(line != null){
			String sections[] = line.split(";");
			if(sections.length >= 8){
				ret = new Consumption();
				ret.packageName = sections[0];
				ret.appName = sections[1];
				ret.startTime = Long.parseLong(sections[2]);
				ret.endTime = Long.parseLong(sections[3]);
				ret.duration = Long.parseLong(sections[4]);
				ret.sessionCount = Long.parseLong(sections[5]);
				ret.state = Integer.parseInt(sections[6]);
				ret.type = Integer.parseInt(sections[7]);
			}
		}
		return ret;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append(packageName).append(";");
		sb.append(appName).append(";");
		sb.append(startTime).append(";");
		sb.append(endTime).append(";");
		sb.append(duration).append(";");
		sb.append(sessionCount).append(";");
		sb.append(state).append(";");
		sb.append(type);
		
		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.toString());
	}
	
	public static final Parcelable.Creator CREATOR = new ConsumptionCreator();
}
