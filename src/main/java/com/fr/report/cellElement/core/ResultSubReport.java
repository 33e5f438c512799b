package com.fr.report.cellElement.core;

import com.fr.report.ResultWorkBook;

import java.io.Serializable;

/**
 * The value of a result cell whose template cell held a sub report: the book the sub report was
 * executed into. Painters show it as a sub report mark; exports that can nest a report write it.
 */
public class ResultSubReport implements Serializable {

    /**
     * Null when the sub report had no packee.
     */
    private ResultWorkBook resultWorkBook;
    private String packeePath;

    public ResultSubReport(ResultWorkBook resultWorkBook, String packeePath) {
        this.resultWorkBook = resultWorkBook;
        this.packeePath = packeePath;
    }

    public ResultWorkBook getResultWorkBook() {
        return resultWorkBook;
    }

    public String getPackeePath() {
        return packeePath;
    }

    public String toString() {
        // The path, or empty when it is null.
        return "ResultSubReport[" + (packeePath == null ? "" : packeePath) + "]";
    }
}
