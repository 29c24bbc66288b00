package com.ellebex.net.datamng;

/**
 * One answer of a regulation (phase 2) survey question: its key, text and order.
 */
public class Phase2Answer {

	private final String key;
	private final String answer;
	private final String order;

	/**
	 * The values are kept as passed, and null is not checked.
	 */
	public Phase2Answer(String key, String answer, String order) {
		this.key = key;
		this.answer = answer;
		this.order = order;
	}

	public String getKey() {
		return key;
	}

	public String getAnswer() {
		return answer;
	}
}
