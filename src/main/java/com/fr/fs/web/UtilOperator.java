/*
 * Serves the maintenance page and the table-drop actions to the super manager only. Any other
 * caller gets the text "Only Super Manager!" and nothing else runs. With no op the page template
 * is rendered. "dropfstables" and "dropentrytables" call ManagerControl and reply "success" or the
 * exception message.
 */
package com.fr.fs.web;

import com.fr.base.FRContext;
import com.fr.fs.control.ManagerControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UtilOperator implements Operator {
    private static final Operator OPERATOR = new UtilOperator();

    private UtilOperator() {

    }

    public static Operator getInstance() {
        return OPERATOR;
    }

    public void action(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        // A negative id short-circuits before getSuperManagerID is called; any other id must equal
        // it exactly.
        if (userid < 0 || !(userid == UserControl.getSuperManagerID())) {
            PrintWriter pw = WebUtils.createPrintWriter(res);
            pw.write("Only Super Manager!");
            pw.flush();
            pw.close();
            return;
        }

        if (op == null) {
            // These headers forbid caching, so the page is fetched anew each time. The template
            // gets an empty parameter map.
            res.setHeader("Pragma", "No-cache");
            res.setHeader("Cache-Control", "no-cache, no-store");
            Map templatePara = new HashMap();
            WebUtils.dealWithTemplate("/com/fr/fs/web/util.html", res, templatePara);
        }else if(op.equals("dropfstables")){
            PrintWriter pw = WebUtils.createPrintWriter(res);
            try {
                ManagerControl.dropAllTablesExceptEntry();
                pw.write("success");
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                pw.write(e.getMessage());
            }
            pw.flush();
            pw.close();
        }else if(op.equals("dropentrytables")){
            PrintWriter pw = WebUtils.createPrintWriter(res);
            try {
                ManagerControl.dropAllEntryTables();
                pw.write("success");
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                pw.write(e.getMessage());
            }
            pw.flush();
            pw.close();
        }
    }

}
