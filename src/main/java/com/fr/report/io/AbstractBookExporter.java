package com.fr.report.io;

/**
 * The exporters that write whole books (templates, results, forms, chart books) to a stream.
 */
public abstract class AbstractBookExporter implements Exporter {
}
