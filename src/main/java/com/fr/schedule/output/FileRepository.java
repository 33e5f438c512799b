package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Where the runs of the tasks save their files: below the current env's folder, in
 * schedule/&lt;task name&gt;/&lt;time of the run&gt;, the folders that ScheduleUtils finds a saved
 * run in.
 */
public class FileRepository implements XMLable {

    public static final String XML_TAG = "FileRepository";

    private static final String SCHEDULE_FOLDER = "schedule";

    /**
     * The name of the folder of a run, from its scheduled fire time.
     */
    private static final String TIME_PATTERN = "yyyy-MM-dd_HH-mm-ss";

    public FileRepository() {
    }

    /**
     * The folder of the run of the task fired at the time. Only the last part of the task name is
     * taken, as ScheduleUtils does, so the folder is always within the schedule folder.
     */
    public File getTaskTimeDirFile(String taskName, Date execDate) {
        // The root is the current env's path, read on each call.
        File root = new File(FRContext.getCurrentEnv().getPath(), SCHEDULE_FOLDER);
        // Only the last part of the name is kept, so "../x" gives "x". A null name gives a folder
        // named "null".
        File taskDir = new File(root, new File(String.valueOf(taskName)).getName());
        // A new formatter per call, since SimpleDateFormat is not safe to share between threads. A
        // run fired at 14:05:09 gets a folder name ending in _14-05-09.
        return new File(taskDir, new SimpleDateFormat(TIME_PATTERN).format(execDate));
    }

    /**
     * There is nothing to read, because the tag carries no settings.
     */
    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).end();
    }

    /**
     * Every repository saves to the same place.
     */
    public boolean equals(Object obj) {
        return obj instanceof FileRepository;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
