package com.amap.api.location;

import android.location.Location;

/** Stand-in for the AMap location SDK: a fix, or an error when no position is set. */
public class AMapLocation extends Location {
    private final AMapLocException exception;

    public AMapLocation(double latitude, double longitude, AMapLocException exception) {
        super("lbs");
        setLatitude(latitude);
        setLongitude(longitude);
        this.exception = exception;
    }

    /** The position given by the system property standin.location ("latitude,longitude"). */
    static AMapLocation fromSetting() {
        // Unlike the AMap SDK, which locates the device, this stub reads the position from the
        // system property standin.location.
        String setting = System.getProperty("standin.location");
        if (setting == null || !setting.contains(",")) {
            return new AMapLocation(0, 0, new AMapLocException(12, "无法获取位置信息"));
        }
        String[] parts = setting.split(",");
        return new AMapLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                new AMapLocException(0, ""));
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public static class AMapLocException {
        private final int errorCode;
        private final String errorMessage;

        AMapLocException(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
