/*
 * Parses preparation rules into a list of test groups. The outer extractor steps into the data
 * node and collects tests_group elements from a further nested data node. For each group,
 * TestsGroupResponseExtractor reads its id and test names, then hands its rule elements to
 * TestsGroupRuleResponseExtractor. The two nested types are inner classes, so they are created
 * through an outer instance, and fresh ones are built on every parse.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.response.PrepareRulesResponse;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class PrepareRulesResponseExtractor implements Extractor<PrepareRulesResponse> {
    private static PrepareRulesResponseExtractor Instance;

    private PrepareRulesResponseExtractor() {
    }

    public static Extractor<PrepareRulesResponse> instance() {
        if (Instance == null) {
            Instance = new PrepareRulesResponseExtractor();
        }
        return Instance;
    }

    @Override
    public PrepareRulesResponse extract(InputData data, String field) throws InputDataException {
        data = data.goTo("data");
        PrepareRulesResponse response = new PrepareRulesResponse();
        // The list sits one level deeper than the node entered above, giving the path data, data,
        // tests_group.
        response.testGroups = data.extractFilteredList(new TestsGroupResponseExtractor(), "data", "tests_group");
        return response;
    }

    /**
     * Builds one group from a tests_group element; its rules are looked up under a tests_group
     * child, then rule.
     */
    public class TestsGroupResponseExtractor implements Extractor<PrepareRulesResponse.TestsGroup> {

        @Override
        public PrepareRulesResponse.TestsGroup extract(InputData data, String field) throws InputDataException {
            PrepareRulesResponse.TestsGroup testsGroup = new PrepareRulesResponse.TestsGroup();

            testsGroup.id = data.extractInteger("id");

            testsGroup.testsNames = data.extractString("tests_names");

            // A new rule extractor is created for every group; it holds no state.
            testsGroup.rules = data.extractFilteredList(
                    new TestsGroupRuleResponseExtractor(), "tests_group", "rule");

            return testsGroup;
        }
    }

    /**
     * Builds one rule from a rule element: the id attribute and the element's own text.
     */
    public class TestsGroupRuleResponseExtractor implements Extractor<PrepareRulesResponse.TestsGroupRule> {

        @Override
        public PrepareRulesResponse.TestsGroupRule extract(InputData data, String field) throws InputDataException {
            PrepareRulesResponse.TestsGroupRule rule = new PrepareRulesResponse.TestsGroupRule();

            rule.id = data.extractInteger("id");

            // A null field name reads the value of the current rule node itself.
            rule.rule = data.extractString(null);

            return rule;
        }
    }
}
