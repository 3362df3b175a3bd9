package ru.ag.a24htv;

import ru.ag.a24htv.Data.DayOfSchedule;

/**
 * A screen with a day strip (DayOfScheduleAdapter) that loads the guide of the tapped day.
 */
public interface UsesScheduleDays {
    void loadCurrentDay(DayOfSchedule day);
}
