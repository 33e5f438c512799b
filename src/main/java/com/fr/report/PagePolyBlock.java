/*
 * Declares a subtype of ResultPolyBlock that adds no members.
 */
package com.fr.report;

public interface PagePolyBlock extends ResultPolyBlock {
}
