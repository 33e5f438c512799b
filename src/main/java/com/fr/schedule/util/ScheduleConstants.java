package com.fr.schedule.util;

import java.util.Random;

/**
 * Constants of the schedule.
 */
public class ScheduleConstants {

    /**
     * Draws the numbers that make the names of the output files of a run unique.
     */
    public static final Random RANDOM = new Random();

    /**
     * Not to be made; the class only holds constants.
     */
    private ScheduleConstants() {
    }
}
