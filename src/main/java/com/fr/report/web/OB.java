package com.fr.report.web;

import com.fr.base.FCloneable;

/**
 * A cloneable object that notifies registered property listeners.
 */
public interface OB extends FCloneable {
	
	/**
	 * Notifies every listener added through addPropertyListener.
	 */
	public void firePropertyChange();
	
	/** add property listener 
	 *  @param pcl the PropertyChangeListener to add
	 */	
	public void addPropertyListener( PropertyChangeListener pcl );
}
