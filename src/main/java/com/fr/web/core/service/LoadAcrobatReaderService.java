/*
 * Singleton service that needs no session and answers a single operation by rendering a fixed
 * dialog template with an empty context.
 */
package com.fr.web.core.service;

import com.fr.web.core.WebUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoadAcrobatReaderService extends NoSessionIDOPService {

	private static LoadAcrobatReaderService SPECIAL_SERVICE = new LoadAcrobatReaderService();

	private LoadAcrobatReaderService() {
		super();
	}

	public static LoadAcrobatReaderService getInstance() {
		return SPECIAL_SERVICE;
	}

	@Override
	public boolean accept(String op) {
		// Exact, case-sensitive match on a single operation name; op must not be null.
		return op.equals("dialog_acrobatreaderdialog");
	}

	@Override
	public void process(HttpServletRequest request, HttpServletResponse response) throws Exception {
		WebUtils.dealWithTemplate("/com/fr/web/core/dialog/loadAcrobatReader.html", response, Collections.EMPTY_MAP);
	}
}
