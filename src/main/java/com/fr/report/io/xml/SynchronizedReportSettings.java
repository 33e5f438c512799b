package com.fr.report.io.xml;

import com.fr.report.ReportSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Report settings an older file keeps once for the whole workbook. Reports read before the
 * settings register here and get a copy of them when the file has been read.
 */
public class SynchronizedReportSettings {
    /**
     * Slot 0 holds the settings, null until set; slot 1 holds the reports waiting for them. Each
     * thread has its own pair.
     */
    private static final ThreadLocal THREAD_STATE = new ThreadLocal() {
        protected Object initialValue() {
            return new Object[]{null, new ArrayList()};
        }
    };

    private SynchronizedReportSettings() {
    }

    /**
     * Keeps the workbook-wide settings read from the file.
     */
    public static void setReportSettings(ReportSettings reportSettings) {
        ((Object[]) THREAD_STATE.get())[0] = reportSettings;
    }

    public static ReportSettings getReportSettings() {
        return (ReportSettings) ((Object[]) THREAD_STATE.get())[0];
    }

    /**
     * Registers a report (any object with setReportSettings) that takes the workbook-wide
     * settings.
     */
    public static void register(com.fr.report.Report report) {
        ((List) ((Object[]) THREAD_STATE.get())[1]).add(report);
    }

    /**
     * Hands a copy of the workbook-wide settings to every registered report and forgets them.
     */
    public static void flushSynchronizedReportSettings() {
        Object[] state = (Object[]) THREAD_STATE.get();
        ReportSettings settings = (ReportSettings) state[0];
        List reports = (List) state[1];
        // With no settings read, the registered reports are left untouched.
        if (settings != null) {
            for (int i = 0; i < reports.size(); i++) {
                // Each report gets its own copy, so a change to one report's settings does not
                // reach the others. If cloning fails, they all share the one object.
                try {
                    ((com.fr.report.Report) reports.get(i)).setReportSettings((ReportSettings) settings.clone());
                } catch (CloneNotSupportedException e) {
                    ((com.fr.report.Report) reports.get(i)).setReportSettings(settings);
                }
            }
        }
        // This ends the reading of the file. The next call on this thread starts with no settings
        // and no reports, and the style list is dropped as well.
        THREAD_STATE.remove();
        SynchronizedStyleList.flushSynchronizedStyleList();
    }
}
