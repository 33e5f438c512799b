package com.fr.schedule;

import com.fr.schedule.task.ScheduleTask;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 * What a schedule task can run on: it hands the task's job and trigger to the scheduler.
 */
public interface Schedulable {

    /**
     * Failures of the scheduler reach the caller as SchedulerException.
     */
    public void schedule(Scheduler scheduler, ScheduleTask scheduleTask) throws SchedulerException;
}
