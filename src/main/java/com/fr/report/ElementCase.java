package com.fr.report;

import com.fr.base.XMLable;

/**
 * This class represents a <code>ElementCase</code> which
 * supports cell elements.
 *
 * @see CellElementCase
 */

public interface ElementCase extends Block, CellElementCase, FloatElementCase, ElementGetter, XMLable{
	
	/**
	 * Tag name used for this case in XML.
	 */
	public static final String XML_TAG = "ElementCase";


}
