package com.fr.web;

import com.fr.base.FRContext;
import com.fr.report.form.Form;
import com.fr.report.io.TemplateImporter;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * The formlet a formlet=x.frm request names: the form at that path of the current env's
 * reportlets folder, read anew for each session.
 */
public class TemplateFormlet extends Formlet {

    public static final String REPORTLETS = "reportlets";

    private String formPath;

    public TemplateFormlet(String formPath) {
        this.formPath = formPath;
    }

    public Form createForm(HttpServletRequest req) throws Exception {
        // A null stream means the form can't be read and is reported as an error of the request.
        InputStream in = FRContext.getCurrentEnv().readBean(formPath, REPORTLETS);
        if (in == null) {
            throw new ReportletException("Can not read the form " + formPath + ".");
        }
        try {
            Form form = new TemplateImporter().generateForm(in);
            if (form == null) {
                throw new ReportletException(formPath + " is not a form.");
            }
            // The form keeps the path it was read from.
            form.setPath(formPath);
            return form;
        } finally {
            // Closed whether the form is read, is not a form, or the import throws.
            in.close();
        }
    }
}
