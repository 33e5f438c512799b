package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.schedule.ScheduleContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Types;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

/**
 * Prints the report a run made (its PDF file) on a printer of the server, named by the task.
 */
public class PrintRWorkbookAction extends AbstractOutputFileAction {

    public static final String TABLE_NAME = "fr_schedule_print";

    /**
     * -1 marks an action not yet given an id.
     */
    private long id = -1;

    private String printerName = null;

    /**
     * The mapped names are those of the id and printerName properties above, stored in the
     * fr_schedule_print table.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(PrintRWorkbookAction.class,
            new Table(TABLE_NAME), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("printerName", Types.VARCHAR, "printerName", new ColumnSize(255), true)
    });

    public PrintRWorkbookAction() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    /**
     * The PDF file among the files, the form the report is printed in.
     */
    public File[] getFilesToDealWith(File[] files) {
        // Only the first PDF among the files is printed. With no PDF, nothing is dealt with.
        File pdf = getPdfFromOutputFile(files);
        return pdf == null ? new File[0] : new File[]{pdf};
    }

    /**
     * Sends each file to the printer; with no printer of the name on the server nothing is
     * printed and that is logged.
     */
    public void doFileAction(File[] files) {
        // Looked up on every call, so a printer added to the server later is found.
        PrintService service = findPrintService();
        if (service == null) {
            FRContext.getLogger().error("[Schedule] No printer named: " + printerName);
            return;
        }
        // Each file is printed on its own; a failure is logged and the next file is still printed.
        for (int i = 0; i < files.length; i++) {
            InputStream in = null;
            try {
                in = new FileInputStream(files[i]);
                // AUTOSENSE leaves it to the print service to tell the format from the stream's
                // content.
                Doc doc = new SimpleDoc(in, DocFlavor.INPUT_STREAM.AUTOSENSE, null);
                service.createPrintJob().print(doc, null);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (java.io.IOException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * The print service of the printer name, or null.
     */
    private PrintService findPrintService() {
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        for (int i = 0; i < services.length; i++) {
            // The match is exact and case-sensitive. A null printer name never matches, because
            // equals(null) is false.
            if (services[i].getName().equals(printerName)) {
                return services[i];
            }
        }
        return null;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("printerName", getPrinterName());
        return jo;
    }

    /**
     * With an id the stored action is loaded and its printer replaced; a JSON without a printer
     * name gives null, logged.
     */
    public static PrintRWorkbookAction analyzeJSON(JSONObject jo) {
        try {
            PrintRWorkbookAction action;
            if (jo.has("id")) {
                // getLong throws JSONException when the id is not a number, so the result is null.
                action = (PrintRWorkbookAction) ScheduleContext.createDAOSession().load(PrintRWorkbookAction.class, jo.getLong("id"));
            } else {
                action = new PrintRWorkbookAction();
            }
            // A missing printer name throws here, so even a loaded action is dropped and null
            // returned. Only JSONException is caught; a failure while loading reaches the caller.
            action.setPrinterName(jo.getString("printerName"));
            return action;
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return null;
    }
}
