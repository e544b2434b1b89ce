/*
 * A mutable record of public fields that Android components pass to each other as a Parcel, and
 * that sorts newest first by eventTime. writeToParcel writes a fixed list of fields in a fixed
 * order, and CREATOR reads them back in that same order into a new instance. Only the parcelled
 * fields survive a round trip. The others come back with Java defaults: eventDateTime, eventTime,
 * physicalNotes, serverSnapshotUrl, exerciseId, physicalId and isFavorite. getImageKeyForS3 reads
 * only serverSnapshotUrl, and compareTo reads only eventTime, so a record rebuilt from a Parcel
 * has a null image key and an eventTime of 0.
 */
package com.torralio.ditto.glucose;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LogBook implements Parcelable, Comparable<LogBook> {
    /**
     * Rebuilds a LogBook with the no-argument constructor, then reads each value in exactly the
     * order writeToParcel wrote it. Parcel values are untagged, so adding, dropping or reordering
     * a field on one side alone shifts every value read after it into the wrong field.
     */
    public static Parcelable.Creator<LogBook> CREATOR = new Parcelable.Creator<LogBook>() {

        @Override
        public LogBook[] newArray(int size) {
            // The elements start as null; the Parcel machinery fills them when it unflattens an
            // array of records.
            return new LogBook[size];
        }

        @Override
        public LogBook createFromParcel(Parcel parcel) {
            LogBook lb = new LogBook();
            lb.type = parcel.readInt();
            lb.glucose_type = parcel.readInt();
            lb.food_type = parcel.readInt();
            lb.exercise_type = parcel.readInt();
            lb.medication_type = parcel.readInt();
            lb.physical_type = parcel.readInt();
            lb.userID = parcel.readString();
            lb.meterID = parcel.readString();
            // comments is the one value read as a Serializable object rather than a string or
            // number, so its runtime class must be serializable on both sides.
            lb.comments = parcel.readSerializable();
            lb.gcEntryType = parcel.readString();
            lb.email = parcel.readString();
            lb.eventID = parcel.readString();
            lb.rStatus = parcel.readString();
            lb.gcLevel = parcel.readString();
            lb.meterUnit = parcel.readString();
            lb.BMAM = parcel.readString();
            lb.notes = parcel.readString();
            lb.additionalNotes = parcel.readString();
            lb.lastModifiedDateTime = parcel.readString();
            lb.gcDateTime = parcel.readString();
            lb.lastSyncDateTime = parcel.readString();
            lb.modelId = parcel.readString();
            lb.recordId = parcel.readString();
            lb.mealid = parcel.readString();
            lb.userId = parcel.readString();
            lb.foodId = parcel.readString();
            lb.mealTitle = parcel.readString();
            lb.foodName = parcel.readString();
            lb.mealDateTime = parcel.readString();
            lb.snapshotUrl = parcel.readString();
            lb.mealType = parcel.readString();
            // carbohydrate is the only float in the stream. It must be read with readFloat at this
            // exact point, between mealType and startDateTime, to stay aligned with writeFloat.
            lb.carbohydrate = parcel.readFloat();
            lb.startDateTime = parcel.readString();
            lb.activityName = parcel.readInt();
            lb.intensity = parcel.readString();
            lb.duration = parcel.readString();
            lb.erecordId = parcel.readString();
            lb.exerciseTimeZone = parcel.readString();
            lb.medColId = parcel.readString();
            lb.medicineTime = parcel.readString();
            lb.medicineId = parcel.readString();
            lb.units = parcel.readString();
            lb.medicineRecordId = parcel.readString();
            lb.medicineType = parcel.readString();
            lb.medicineName = parcel.readString();
            lb.medicineTimeZone = parcel.readString();
            lb.acValue = parcel.readString();
            lb.bpValue1 = parcel.readString();
            lb.bpValue2 = parcel.readString();
            lb.weight = parcel.readString();
            lb.unit = parcel.readString();
            lb.eventType = parcel.readString();
            lb.physicalTime = parcel.readString();
            lb.physicalRecordId = parcel.readString();
            lb.physicalTimeZone = parcel.readString();
            lb.Changed = parcel.readInt();
            lb.activitySource = parcel.readInt();
            lb.visitId = parcel.readString();
            lb.notesId = parcel.readString();
            lb.clinicId = parcel.readString();
            lb.patientId = parcel.readString();
            lb.dailyAverage = parcel.readString();
            lb.TimeOfDay = parcel.readString();
            lb.DayofWeek = parcel.readString();
            lb.note_type = parcel.readInt();
            lb.noteAddedTime = parcel.readString();
            lb.notesTimeZone = parcel.readString();
            return lb;
        }

    };
    public String eventDateTime;
    /**
     * eventTime is the only input to compareTo. It is not written to the Parcel, so it must be set
     * again after unparcelling or every rebuilt record compares equal.
     */
    public long eventTime;
    public String DayofWeek;
    public String TimeOfDay;
    public String physicalNotes;
    public String additionalNotes;
    public String dailyAverage;
    public int glucose_type = 0;
    public int food_type = 0;
    public int exercise_type = 0;
    public int medication_type = 0;
    public int physical_type = 0;
    public int note_type = 0;
    public int activityName;
    public String notesId;
    public String userID;
    public String meterID;
    public String gcEntryType;
    public String email;
    public String eventID;
    public String rStatus;
    public String gcLevel;
    public String meterUnit;
    public String BMAM;
    public String notes;
    public String lastModifiedDateTime;
    public String lastSyncDateTime;
    public String modelId;
    public String mealid;
    public String userId;
    public String foodId;
    public String mealTitle;
    public String foodName;
    public String mealDateTime;
    public String snapshotUrl;
    /**
     * serverSnapshotUrl feeds getImageKeyForS3. Unlike snapshotUrl, it is not written to the
     * Parcel.
     */
    public String serverSnapshotUrl;
    public String mealType;
    public float carbohydrate;
    public String intensity;
    public String duration;
    public String exerciseId;
    public String medColId;
    public String medicineTime;
    public String medicineId;
    public String units;
    public String medicineType;
    public String medicineName;
    public String physicalId;
    public String weight;
    public String unit;
    public String patientId;
    public String clinicId;
    public String visitId;
    public String recordId;
    public String medicineRecordId;
    public String erecordId;
    public String physicalRecordId;
    public String startDateTime;
    public String medicineTimeZone;
    public String physicalTime;
    public String physicalTimeZone;
    public int activitySource;
    public String gcDateTime;
    public String acValue;  // ac value
    /**
     * The explicit nulls match the default for reference fields; both values are parcelled as
     * strings.
     */
    public String bpValue1 = null;
    public String bpValue2 = null;
    public int Changed;

    public String noteAddedTime;
    public String notesTimeZone;
    public int type;
    public Serializable comments;
    public String exerciseTimeZone;
    public String isFavorite;

    public String eventType;

    @Override
    public int describeContents() {
        // Returns 0 because writeToParcel writes no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order of these writes is the format CREATOR depends on; any new field needs a write
        // here and a read at the same position in createFromParcel.
        parcel.writeInt(type);
        parcel.writeInt(glucose_type);
        parcel.writeInt(food_type);
        parcel.writeInt(exercise_type);
        parcel.writeInt(medication_type);
        parcel.writeInt(physical_type);
        parcel.writeString(userID);
        parcel.writeString(meterID);
        parcel.writeSerializable(comments);
        parcel.writeString(gcEntryType);
        parcel.writeString(email);
        parcel.writeString(eventID);
        parcel.writeString(rStatus);
        parcel.writeString(gcLevel);
        parcel.writeString(meterUnit);
        parcel.writeString(BMAM);
        parcel.writeString(notes);
        parcel.writeString(additionalNotes);
        parcel.writeString(lastModifiedDateTime);
        parcel.writeString(gcDateTime);
        parcel.writeString(lastSyncDateTime);
        parcel.writeString(modelId);
        parcel.writeString(recordId);
        parcel.writeString(mealid);
        parcel.writeString(userId);
        parcel.writeString(foodId);
        parcel.writeString(mealTitle);
        parcel.writeString(foodName);
        parcel.writeString(mealDateTime);
        parcel.writeString(snapshotUrl);
        parcel.writeString(mealType);
        parcel.writeFloat(carbohydrate);
        parcel.writeString(startDateTime);
        parcel.writeInt(activityName);
        parcel.writeString(intensity);
        parcel.writeString(duration);
        parcel.writeString(erecordId);
        parcel.writeString(exerciseTimeZone);
        parcel.writeString(medColId);
        parcel.writeString(medicineTime);
        parcel.writeString(medicineId);
        parcel.writeString(units);
        parcel.writeString(medicineRecordId);
        parcel.writeString(medicineType);
        parcel.writeString(medicineName);
        parcel.writeString(medicineTimeZone);
        parcel.writeString(acValue);
        parcel.writeString(bpValue1);
        parcel.writeString(bpValue2);
        parcel.writeString(weight);
        parcel.writeString(unit);
        parcel.writeString(eventType);
        parcel.writeString(physicalTime);
        parcel.writeString(physicalRecordId);
        parcel.writeString(physicalTimeZone);
        parcel.writeInt(Changed);
        parcel.writeInt(activitySource);
        parcel.writeString(visitId);
        parcel.writeString(notesId);
        parcel.writeString(clinicId);
        parcel.writeString(patientId);
        parcel.writeString(dailyAverage);
        parcel.writeString(TimeOfDay);
        parcel.writeString(DayofWeek);
        parcel.writeInt(note_type);
        parcel.writeString(noteAddedTime);
        parcel.writeString(notesTimeZone);
    }

    @Override
    public int compareTo(LogBook another) {
        // Newer events come first, and the result is only ever -100, 0 or 100. For example,
        // this.eventTime = 200 and another.eventTime = 100 give diff = -100, so the method returns
        // -100 and this record sorts ahead of the other. Equal times return 0.
        int returnValue = 0;
        long diff = another.eventTime - this.eventTime;
        if (diff < 0) {
            returnValue = -100;
        } else if (diff > 0) {
            returnValue = 100;
        }
        return returnValue;
    }

    public int getActivitySource() {
        return activitySource;
    }

    public void setActivitySource(int activitySource) {
        this.activitySource = activitySource;
    }

    /**
     * Returns the last path segment of serverSnapshotUrl, or null when that field is null or
     * empty. For example, "a/b/photo.jpg" gives "/photo.jpg" from the substring, and the replace
     * step then yields "photo.jpg".
     */
    public String getImageKeyForS3() {
        String key = null;
        if (this.serverSnapshotUrl != null && !this.serverSnapshotUrl.equals(""))
            key = this.serverSnapshotUrl.substring(this.serverSnapshotUrl.lastIndexOf("/"));
        // substring starts at the last slash, so the slash itself is kept; this replace removes
        // it.
        if (key != null)
            key = key.replace("/", "");
        return key;
    }

}
