/*
 * A form button whose click runs JavaScript loaded from a bundled template, on top of the
 * listeners Button already creates.
 */
package com.fr.report.web.ui.impl.form;

import com.fr.base.ArrayUtils;
import com.fr.base.core.util.TemplateUtils;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.event.Listener;
import com.fr.report.web.ui.Button;
import com.fr.web.Repository;

/**
 * 表单重置按钮
 */
public class FormResetButton extends Button {

    public FormResetButton() {
    }

    public FormResetButton(String iconName) {
        super(iconName);
    }

    public Listener[] createListeners(Repository repository) {
        // The inherited listeners come first and the click listener is appended; the template is
        // read as GBK each time listeners are created.
        return (Listener[]) ArrayUtils.addAll(super.createListeners(repository), new Listener[]{
                new Listener("click", new JavaScriptImpl(TemplateUtils.readTemplate2String(
                        "/com/fr/report/web/ui/impl/form/formresetbutton.tpl",
                        "GBK")))
        });
    }

    public boolean equals(Object obj) {
        if (obj != null && obj instanceof FormResetButton) {
            return super.equals(obj);
        }
        return false;
    }
}
