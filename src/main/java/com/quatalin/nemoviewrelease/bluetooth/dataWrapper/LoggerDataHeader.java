/*
 * Immutable summary of a logger's memory state: how many campaigns and measures it holds, and the
 * total and free space of both the campaign area and the whole memory. Values are stored exactly
 * as passed, with no check that free space stays within the total.
 */
package com.quatalin.nemoviewrelease.bluetooth.dataWrapper;

public class LoggerDataHeader {

    private int campaignCounter;
    private int measuresCounter;
    private long campaignTotalSpace;
    private long campaignFreeSpace;
    private long badgeTotalSize;
    private long badgeFreeSpace;

    /**
     * Parameter names differ from the fields: camp_size fills campaignTotalSpace, memory_size
     * fills badgeTotalSize, and memo_freespace fills badgeFreeSpace.
     */
    public LoggerDataHeader(int campaign_counter, int meas_counter, long camp_size, long camp_freespace, long memory_size, long memo_freespace){
        this.campaignCounter = campaign_counter;
        this.measuresCounter = meas_counter;
        this.campaignTotalSpace = camp_size;
        this.campaignFreeSpace = camp_freespace;
        this.badgeTotalSize = memory_size;
        this.badgeFreeSpace = memo_freespace;
    }

    public int getCampaignCounter() {
        return campaignCounter;
    }

    public int getMeasuresCounter() {
        return measuresCounter;
    }

    public long getCampaignTotalSpace() {
        return campaignTotalSpace;
    }

    public long getCampaignFreeSpace() {
        return campaignFreeSpace;
    }

    public long getBadgeTotalSize() {
        return badgeTotalSize;
    }

    public long getBadgeFreeSpace() {
        return badgeFreeSpace;
    }

    @Override
    public String toString() {
        return "LoggerDataHeader{" +
                "campaignCounter=" + campaignCounter +
                ", measuresCounter=" + measuresCounter +
                ", campaignTotalSpace=" + campaignTotalSpace +
                ", campaignFreeSpace=" + campaignFreeSpace +
                ", badgeTotalSize=" + badgeTotalSize +
                ", badgeFreeSpace=" + badgeFreeSpace +
                '}';
    }
}
