/*
 * Base for toolbar buttons that react to tab changes in the content panel, with subclasses
 * providing the tabchange script through onTabChange.
 */
package com.fr.report.web.ui.impl.page;

import com.fr.report.js.JavaScriptImpl;
import com.fr.report.web.event.Listener;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TabRelatedToolBarButton extends ToolBarButton {

    public TabRelatedToolBarButton(String text) {
        super(text);
    }

    public TabRelatedToolBarButton(String text, String iconName) {
        super(text, iconName);
    }

    public Listener[] createListeners(Repository repository) {
        ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repository);
        // The tabchange listener is added only for the view panel type; any other policy returns
        // the inherited listeners unchanged.
        if ("view".equals(sessionInfor.getPolicy().panelType())) {
            List listeners = new ArrayList();
            listeners.addAll(Arrays.asList(super.createListeners(repository)));
            // Inherited listeners stay first, and the tabchange one, bound to the content panel
            // rather than the button, goes last.
            listeners.add(new Listener(WebContentUtils.getContentPanel(repository), "tabchange", new JavaScriptImpl(onTabChange(repository)), false));
            return (Listener[]) listeners.toArray(new Listener[listeners.size()]);
        }
        return super.createListeners(repository);
    }

    /**
     * Returns the JavaScript run on each tab change of the content panel.
     */
    protected abstract String onTabChange(Repository repository);

}
