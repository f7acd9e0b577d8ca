package com.talvelor.lockify.retrofitModel;

public class GetDashboardCountModel {
    private Integer todaysActivation;
    private Integer availableKey;
    private Integer activeDevice;
    private Integer pendingDevice;
    private Integer lockedDevice;
    private Integer removedDevice;
    private Integer totalKey;
    private Integer usedKey;

    public Integer getTodaysActivation() {
        return todaysActivation;
    }

    public Integer getAvailableKey() {
        return availableKey;
    }

    public Integer getActiveDevice() {
        return activeDevice;
    }

    public Integer getPendingDevice() {
        return pendingDevice;
    }

    public Integer getLockedDevice() {
        return lockedDevice;
    }

    public Integer getRemovedDevice() {
        return removedDevice;
    }

    public Integer getTotalKey() {
        return totalKey;
    }

    public Integer getUsedKey() {
        return usedKey;
    }
}
