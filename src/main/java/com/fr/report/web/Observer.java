package com.fr.report.web;

import com.fr.base.ArrayUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;
import com.fr.report.web.event.Listener;
import com.fr.web.Repository;
import com.fr.web.core.SessionIDInfor;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public abstract class Observer implements OB {
	private List listeners = new ArrayList(); //event listener
	private List createListeners = new ArrayList();
    
	public Observer() {}
	
	/**
	 * Listeners are called in reverse order, so the most recently added one runs first.
	 */
	public void firePropertyChange(){
        for (int i = this.createListeners.size() - 1; i >= 0; i--) {
        	PropertyChangeListener listener = (PropertyChangeListener)this.createListeners.get(i);
        	listener.propertyChange();
        }
	}

	/**
	 * Duplicates are not filtered, so a listener added twice is notified twice.
	 */
	public void addPropertyListener( PropertyChangeListener pcl ) {
		this.createListeners.add(pcl);
	}
	/**
	* add listener
	* @param listener listener object to add
	* note: you had better check whether each listener is unique or not
	*/
		
	public void addListener( Listener listener ) {
		if(listener == null){
			return;
		}
		
		String[] eventListeners = this.supportedEvents();
		
		if (ArrayUtils.isEmpty(eventListeners)) { //doesn't support any event
			return;
		}
		
		for (int i = 0; i < eventListeners.length; i++) {
			// Only the first match matters, so a name listed twice in supportedEvents is still
			// added once.
			if (eventListeners[i].equals(listener.getName())) {
				this.listeners.add(listener);		//support
				
				return;
			}
		}
	}

	/**
	* get a listener.
	* @param index position in container
	*/
	public Listener getListener( int index ) {
		return (Listener)this.listeners.get(index);
	}

	/**
	* get number of listener.
	*/
	public int getListenerSize() {
		return this.listeners.size();
	}

	/**
	* clear all listener
	*/
	public void clearListeners() {
		this.listeners.clear();
	}

	/**
	*	create JSON to run front function.
	* 
	*/
	public JSONArray createJSONData(SessionIDInfor sessionIDInfo, Calculator calculator, HttpServletRequest request) throws Exception {
		return new JSONArray();
	}
	
	/**
	* create listeners to run front button.
	* 
	*/
	public Listener[] createListeners(Repository sessionIDInfo) {
		// Returns a fresh array each time, so changes to the array do not affect the stored list.
		return (Listener[]) this.listeners.toArray(new Listener[this.listeners.size()]);
	}
	
	/**
	* Reserve by subclass.
	* 
	*/
	public abstract String[] supportedEvents();
	

	/**
	* Returns true if the specified Object is equal to this Observer
	*
	* @param _observer  the Object to compare
	* @return true if equal else false
	 */
	public boolean equals(Object _observer) {
		// Equality looks only at the event listeners, not at the property listeners.
		return _observer instanceof Observer
				&& ComparatorUtils.equals(
				this.listeners,
				((Observer) _observer).listeners
		);
	}

	/**
	* Reads the Observer from the specified xmlReader
	*
	* @param xmlReader  the XMLableReader used for reading the Observer
	*
	*/
	public void readXML(XMLableReader xmlReader) {
		// An attribute callback clears the existing listeners before the child Listener nodes are
		// read, so reading replaces rather than appends.
		if (xmlReader.isAttr()) {
			this.clearListeners();
		}
		if (xmlReader.isChildNode()) {
			if (xmlReader.getTagName().equals("Listener")) {
				Listener lt = new Listener();
				xmlReader.readXMLObject(lt);
				// Read listeners pass through the same supportedEvents filter, so an unsupported
				// Listener in the XML is discarded.
				this.addListener(lt);
			}
		}
	}


	/**
	 * Writes the Observer to the specified xmlWriter
	 *
	 * @param xmlWriter  the XMLPrintWriter used for writing the Observer
	 *
	 */
	public void writeXML(XMLPrintWriter xmlWriter) {
		for (int i = 0; i < this.listeners.size(); i++) {
			Listener listener = (Listener)this.listeners.get(i);
			listener.writeXML( xmlWriter );
		}
	}

	public Object clone() throws CloneNotSupportedException {
		// The event listeners are deep-copied below. The property-listener list stays shared with
		// the original through the shallow super.clone().
		Observer ob = (Observer) super.clone();
		ob.listeners = new ArrayList();
		for (int i = 0, size = this.listeners.size(); i < size; i++) {
			ob.listeners.add(((Listener) this.listeners.get(i)).clone());
		}

		return ob;
	}
	/**
	 * Builds one JSON config entry per event listener, in insertion order.
	 */
	public JSONArray createJSONListener(Repository repository)  throws JSONException{
		JSONArray array = new JSONArray();
		Listener[] ls = createListeners(repository);
		for (int i = 0; i < ls.length; i++) {
			array.put(ls[i].createJSONConfig(repository));
		}
		
		return array;
	}
}
