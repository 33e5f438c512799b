package com.fr.report.io;

/**
 * 导出器: a type that writes a book or its parts out to a stream.
 */
public interface Exporter {
}
