package com.fr.report;

import com.fr.data.FormData;
import com.fr.data.TableDataSource;

import java.util.Iterator;

/**
 * A table data source that also holds form data (the fields a form submits), by name.
 */
public interface FormDataSource extends TableDataSource {

    /**
     * Form data are kept apart from table data, each under its own name.
     */
    Iterator getFormDataNameIterator();

    FormData getFormData(String name);

    void putFormData(String name, FormData formData);

    /**
     * Returns whether the rename took place.
     */
    boolean renameFormData(String oldName, String newName);

    void removeFormData(String name);

    void clearAllFormData();
}
