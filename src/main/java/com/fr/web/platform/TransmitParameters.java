/*
 * Holds an ordered list of Parameter objects and converts it to and from a JSON array of objects
 * with name, value and type. createJSON writes each value with the short class name of that value
 * as its type. parseJSON rebuilds typed values from those type strings, so both sides must agree
 * on String, Integer, Double, Date, Boolean and Formula. The nested mapper stores the whole list
 * as one JSON string field.
 */
package com.fr.web.platform;

import com.fr.base.FCloneable;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.dao.FCValueMapper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * This class represents a list of Parameters, which
 * is transfered between client and server in Json
 *
 */
public class TransmitParameters implements FCloneable{
	/**
	 * parseJSON compares types against equal string literals, not these fields, so editing a
	 * constant alone changes neither side.
	 */
	public static final String STRING = "String";
	public static final String INTEGER = "Integer";
	public static final String DOUBLE = "Double";
	public static final String DATE = "Date";
	public static final String BOOLEAN = "Boolean";
	public static final String FORMULA = "Formula";

	private List parameterList = new ArrayList();
	
	/**
	 * Converts between a stored JSON string and a TransmitParameters instance; it keeps no state
	 * of its own.
	 */
	public static final FCValueMapper TRANPARAM_VALUE_MAPPER = new Mapper();

    /**
     * Default Constructor.
     */
    public TransmitParameters() {
    	
    }
    
    /**
     * Constructor with Parameters.
     *
     * @param paras paras
     */
	public TransmitParameters(Parameter[] paras) {
		for (int i = 0; i < paras.length; i++) {
			Parameter para = paras[i];
			add(para);
		}
	}
	
	/**
	 * create Json attribute array from the parameter list
	 */
	public JSONArray createJSON() throws JSONException {
		JSONArray attributes = new JSONArray();
		for (int i = 0, size = this.size(); i < size; i++) {
			JSONObject attribute = new JSONObject();
			Parameter element = get(i);
			attribute.put("name", element.getName());
			// Dates are written as text in the DATEFORMAT2 pattern, the same pattern parseJSON
			// uses to read them back; other values are put as they are.
			if (element.getValue() instanceof Date) {
				attribute.put("value", DateUtils.DATEFORMAT2.format(element.getValue()));
			} else {
				attribute.put("value", element.getValue());
			}
			// The type is the class name cut after its last dot, e.g. java.lang.Integer becomes
			// Integer; a name with no dot gives pos 0 and is kept whole.
			String type = element.getValue().getClass().getName();
			int pos = type.lastIndexOf('.') + 1;
			if (pos > 0) {
				type = type.substring(pos);
			}
			attribute.put("type", type);
			attributes.put(attribute);
		}
		return attributes;
	}
	
	/**
	 * parse Json attribute array and return the TransmitParameters
	 * @param attributes Json attribute array
	 * @return TransmitParameters
	 */
	public static TransmitParameters parseJSON(JSONArray attributes)
			throws JSONException {
		TransmitParameters tp = new TransmitParameters();
		for (int i = 0; i < attributes.length(); i++) {
			JSONObject attribute = attributes.getJSONObject(i);
			Parameter element = new Parameter();
			element.setName(attribute.getString("name"));
			String type = attribute.getString("type");
			// Except for Boolean, values are read as strings and converted, so a number that
			// Integer.valueOf or Double.valueOf rejects throws NumberFormatException.
			if ("String".equals(type)) {
				element.setValue(attribute.getString("value"));
			} else if ("Integer".equals(type)) {
				element.setValue(Integer.valueOf(attribute.getString("value")));
			} else if ("Double".equals(type)) {
				element.setValue(Double.valueOf(attribute.getString("value")));
			} else if ("Date".equals(type)) {
				String value = attribute.getString("value");
				// A date that does not match DATEFORMAT2 is logged, and the parameter is still
				// added with no value set.
				try {
					Date dateValue = DateUtils.DATEFORMAT2.parse(value);
					element.setValue(dateValue);
				} catch (ParseException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			} else if ("Boolean".equals(type)) {
				element.setValue(attribute.getBoolean("value"));
			} else if ("Formula".equals(type)) {
				element.setValue(new Formula(attribute.getString("value")));
			}

			// An unrecognised type string leaves the value unset, but the named parameter is still
			// added.
			tp.add(element);
		}
		return tp;
	}

	public int size() {
		return parameterList.size();
	}
	
	/**
	 * get Parameters array
	 */
	public Parameter[] toArray() {
		return (Parameter[])parameterList.toArray(new Parameter[parameterList.size()]);
	}
	
	/**
	 * get Parameter from List
	 * @param i index
	 * @return Parameter
	 */
	public Parameter get(int i) {
		return (Parameter)parameterList.get(i);
	}

	public void add(Parameter p) {
		parameterList.add(p);
	}
	
	public void set(int i, Parameter p){
		parameterList.set(i, p);
	}
	
	public void clear() {
		parameterList.clear();
	}


	/**
	 * The hash depends only on the list, matching equals, which compares only the lists through
	 * ComparatorUtils.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((parameterList == null) ? 0 : parameterList.hashCode());
		return result;
	}


	public boolean equals(Object obj) {
		if (!(obj instanceof TransmitParameters)) {
			return false;
		}
		TransmitParameters tp = (TransmitParameters) obj;
		return ComparatorUtils.equals(this.parameterList, tp.parameterList);
	}
	
	/**
	 * Copies the list so the clone can be edited on its own; FCloneable elements are cloned, and
	 * other elements are shared with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		TransmitParameters self = (TransmitParameters)super.clone();
		if(this.parameterList!=null){
			self.parameterList = new ArrayList();
			for(int i=0;i<this.parameterList.size();i++){
				Object obj = this.parameterList.get(i);
				if(obj instanceof FCloneable){
					obj = ((FCloneable)obj).clone();
				}
				self.parameterList.add(obj);
			}
		}
		
		return self;
	}
	
	private static class Mapper implements FCValueMapper {
        public Object value2Field(Object obj) {
            // A blank stored string maps to null, and JSON that fails to parse is logged and also
            // yields null.
            String encoded = (String) obj;
            if (StringUtils.isBlank(encoded)) {
                return null;
            }
            TransmitParameters tp = null;
			try {
				tp = parseJSON(new JSONArray(encoded));
			} catch (JSONException e) {
	        	FRContext.getLogger().error(e.getMessage(), e);
			}
            return tp;
        }

        public Object field2Value(Object field) {
            // A null field is stored as the empty string, which value2Field maps back to null; a
            // JSON error also yields the empty string.
            if(field==null){
            	return "";
            }
            TransmitParameters tp = (TransmitParameters) field;
            String str = "";
            try {
            	str =  tp.createJSON().toString();
			} catch (JSONException e) {
	        	FRContext.getLogger().error(e.getMessage(), e);
			}
			
            return str;
        }
    }
}
