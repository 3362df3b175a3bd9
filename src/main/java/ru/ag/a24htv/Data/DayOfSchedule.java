package ru.ag.a24htv.Data;

import java.util.ArrayList;

/**
 * One day of a channel's guide: its label, the timestamp of its local midnight, whether it is the
 * selected day, and its airings once the day has been loaded (null before).
 */
public class DayOfSchedule {
    public String daystr = "";
    public int timestamp = 0;
    public boolean is_active = false;
    public ArrayList<Schedule> episodes = null;

    public DayOfSchedule(String daystr, int timestamp) {
        this.daystr = daystr;
        this.timestamp = timestamp;
    }
}
