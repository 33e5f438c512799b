/*
 * No-argument callback that Observer.firePropertyChange runs on each added listener, newest first.
 */
package com.fr.report.web;

public interface PropertyChangeListener {

	public void propertyChange();
	}
