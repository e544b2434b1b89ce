/*
 * Holds one meter's display data and three instruction strings, and can be passed between Android
 * components as a Parcelable.
 */
package com.torralio.ditto.capture;

import android.os.Parcel;
import android.os.Parcelable;

public class Meter implements  Parcelable{
	public String meterType;
	public String meterName;
	public int meterImage;
	public int meterposition;
	public String instruction_one;
	public String instruction_two;
	public String instruction_three;
	public int mfgId;
	public int meterTick;
	public Meter(){
		
	}
	public Meter(String meterType,String meterName,int meterImage,int meterposition,String instruction_one,String instruction_two,String instruction_three,int mfgId,int meterTick){
		super();
		this.meterType = meterType;
		this.meterName = meterName;
		this.meterImage = meterImage;
		this.meterposition = meterposition;
		this.instruction_one = instruction_one;
		this.instruction_two = instruction_two;
		this.instruction_three = instruction_three;
		this.mfgId = mfgId;
		this.meterTick = meterTick;
	}

	/**
	 * createFromParcel reads fields in exactly the order writeToParcel writes them: two strings,
	 * two ints, three strings, two ints; adding or reordering a field means changing both sides
	 * together, or later values are read from the wrong positions.
	 */
	public static Parcelable.Creator<Meter> CREATOR = new Parcelable.Creator<Meter>() {
		@Override
		public Meter createFromParcel(Parcel in) {
			// The no-argument constructor lets the fields be filled one by one from the parcel.
			Meter meter = new Meter();
			meter.meterType = in.readString();
			meter.meterName = in.readString();
			meter.meterImage = in.readInt();
			meter.meterposition = in.readInt();
			meter.instruction_one = in.readString();
			meter.instruction_two = in.readString();
			meter.instruction_three = in.readString();
			meter.mfgId = in.readInt();
			meter.meterTick = in.readInt();
			return meter;
		}

		@Override
		public Meter[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(meterType);
		out.writeString(meterName);
		out.writeInt(meterImage);
		out.writeInt(meterposition);
		out.writeString(instruction_one);
		out.writeString(instruction_two);
		out.writeString(instruction_three);
		out.writeInt(mfgId);
		out.writeInt(meterTick);

		
	}
}
