package com.cynora.core.content.obj;

/**
 * Saved by DataManager as JSON under the "device" key. All fields are nullable.
 */
public class Device {

    // DEVICE ID
    public String udid;
    // Model of the device
    public String model;
    // Type of device
    public Integer type;
    // Screen size
    public Integer size;
    // Android or iOS
    public String operatingSystem;
    // Version of Android or iOS
    public Integer version;
    // Size type of the Screen. This is only defined for Android MDPI, HDPI...
    public Integer screenType;
    // Vendor of the device
    public String vendor;

}
