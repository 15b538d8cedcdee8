/*
 * Reply that groups preparation rules: each TestsGroup has an id, its test names in a single
 * string, and a list of TestsGroupRule entries, each an id with rule text.
 */
package ru.belsania.plus.domain.response;

import java.util.List;

public class PrepareRulesResponse extends BaseResponse {

	public List<TestsGroup> testGroups;
	
	public static class TestsGroup {
		
		public int id;
		public String testsNames;
		public List<TestsGroupRule> rules;
	}
	
	public static class TestsGroupRule {
		
		public int id;
		public String rule;
	}
}
