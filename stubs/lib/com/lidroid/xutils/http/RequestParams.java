// Stand-in for xUtils (com.lidroid.xutils), which no registry serves: the parameters of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	/** name and value pairs for the query string; a value may be null */
	public final List<String[]> queryStringParams = new ArrayList<String[]>();
	/** name and value (a String or a File) pairs sent as multipart/form-data */
	public final List<Object[]> bodyParams = new ArrayList<Object[]>();

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file });
	}
}
