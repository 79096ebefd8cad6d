/*
 * Holds one JSON entry with "@id", "@type", title, images, timing and flag keys, filled by Gson
 * through the @SerializedName names and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the fields in the same fixed order. A field
 * added or moved in one must be added or moved the same way in the other.
 */
package com.renranex.medicaltest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HydraMember implements Parcelable{

    @SerializedName("@id")
    @Expose
    private String id;
    @SerializedName("@type")
    @Expose
    private String type;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("maskImage")
    @Expose
    private String maskImage;
    @SerializedName("cropImageCoord")
    @Expose
    private String cropImageCoord;
    /**
     * Has no JSON annotations; it is parceled as 1 for true and 0 for false.
     */
    private boolean expanded;
    @SerializedName("instructions")
    @Expose
    private String instructions;
    @SerializedName("cropImageCoordSecondary")
    @Expose
    private String cropImageCoordSecondary;
    @SerializedName("timer")
    @Expose
    private Integer timer;
    @SerializedName("dualSide")
    @Expose
    private Integer dualSide;
    @SerializedName("analysis")
    @Expose
    private Integer analysis;
    @SerializedName("id")
    @Expose
    private Integer idval;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getCropImageCoord() {
        return cropImageCoord;
    }

    public void setCropImageCoord(String cropImageCoord) {
        this.cropImageCoord = cropImageCoord;
    }

    /**
     * 
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * 
     * @param id The @id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 
     * @return The type
     */
    public String getType() {
        return type;
    }

    /**
     * 
     * @param type The @type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * 
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 
     * @return The description
     */
    public String getDescription() {
        return description;
    }

    /**
     * 
     * @param description The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 
     * @return The maskImage
     */
    public String getMaskImage() {
        return maskImage;
    }

    /**
     * 
     * @param maskImage The maskImage
     */
    public void setMaskImage(String maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString keeps a null string, so missing JSON text comes back null.
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(maskImage);
        dest.writeString(cropImageCoord);
        dest.writeInt(expanded ? 1 : 0);
        dest.writeString(instructions);
        dest.writeString(cropImageCoordSecondary);
        // A timer or dualSide that the JSON left out is written as 0.
        dest.writeInt(timer != null ? timer : 0);
        dest.writeInt(dualSide != null ? dualSide : 0);
        // writeValue records the value with its type, so a null analysis or idval comes back null,
        // unlike timer and dualSide.
        dest.writeValue(analysis);
        dest.writeValue(idval);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild HydraMember objects
     * from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public HydraMember createFromParcel(Parcel source) {
            return new HydraMember(source);
        }

        @Override
        public HydraMember[] newArray(int size) {
            return new HydraMember[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote; reading out of order would shift every later
     * field.
     */
    public HydraMember(Parcel in) {
        id = in.readString();
        type = in.readString();
        title = in.readString();
        description = in.readString();
        maskImage = in.readString();
        cropImageCoord = in.readString();
        expanded = in.readInt() == 1;
        instructions = in.readString();
        cropImageCoordSecondary = in.readString();
        // timer and dualSide are read as plain ints, so a null written as 0 comes back as 0 rather
        // than null.
        timer = in.readInt();
        dualSide = in.readInt();
        // readValue returns the boxed Integer, or null, that writeValue stored.
        analysis = (Integer) in.readValue(Integer.class.getClassLoader());
        idval = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public Integer getAnalysis() {
        return analysis;
    }

    public void setAnalysis(Integer analysis) {
        this.analysis = analysis;
    }

    public Integer getIdval() {
        return idval;
    }

    public void setIdval(Integer idval) {
        this.idval = idval;
    }

    public String getCropImageCoordSecondary() {

        return cropImageCoordSecondary;
    }

    public void setCropImageCoordSecondary(String cropImageCoordSecondary) {
        this.cropImageCoordSecondary = cropImageCoordSecondary;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public Integer getTimer() {
        return timer;
    }

    public void setTimer(Integer timer) {
        this.timer = timer;
    }

    public Integer getDualSide() {
        return dualSide;
    }

    public void setDualSide(Integer dualSide) {
        this.dualSide = dualSide;
    }
}
