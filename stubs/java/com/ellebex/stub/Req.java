package com.ellebex.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in back-end (see StubServer): one HTTP request as the handlers see it, the
 * path and the query and form parameters in the order they arrived.
 */
final class Req {

	final String path;
	final List<String[]> params = new ArrayList<String[]>();

	Req(String path) {
		this.path = path;
	}

	String get(String name) {
		for (String[] p : params)
			if (p[0].equals(name))
				return p[1];
		return null;
	}

	boolean has(String name) {
		return get(name) != null;
	}

	boolean blank(String name) {
		String v = get(name);
		return v == null || v.trim().isEmpty();
	}
}
