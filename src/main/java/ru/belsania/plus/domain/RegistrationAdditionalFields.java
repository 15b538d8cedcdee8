/*
 * Holds the optional values a user can enter at registration, and builds the labels for the phase
 * and pregnancy-term choices once, when the class is first loaded. The static block fills
 * pregnancyTerms with a "not chosen" label followed by labels for weeks 1 to 40, so the index of a
 * week label equals its week number. It fills cyclePhases with one label per CyclePhase in
 * declaration order. Resources.instance() must be usable the first time this class is touched,
 * because both lists are built then.
 */
package ru.belsania.plus.domain;

import java.util.ArrayList;
import java.util.List;

import ru.belsania.plus.R;
import ru.belsania.plus.utils.Resources;

public class RegistrationAdditionalFields {

    /**
     * Each constant pairs a display string resource with the text sent to the server; the order of
     * the constants fixes the order of the cyclePhases labels.
     */
    public enum CyclePhase {
        UNDEFINED(R.string.cycle_phase_not_chosen, "cycle_phase_not_chosen"),
        FOLLICULATED(R.string.cycle_phase_folliculated, "cycle_phase_folliculated"),
        OVULATION(R.string.cycle_phase_ovulation, "cycle_phase_ovulation"),
        LUTEINE(R.string.cycle_phase_lutein, "cycle_phase_lutein"),
        MENOPAUSE(R.string.cycle_phase_menopause, "cycle_phase_menopause");

        private int stringId;
        public String serverRepresentation;

        private CyclePhase(int stringId, String serverRepresentation) {
            this.stringId = stringId;
            this.serverRepresentation = serverRepresentation;
        }
    }

    public static List<String> pregnancyTerms = new ArrayList<String>();
    public static List<String> cyclePhases;

    static {
        pregnancyTerms.add(Resources.instance().string(R.string.pregnancy_not_chosen));
        // The week template is picked by number: week 1 uses template 1, weeks 2 to 4 use template
        // 2, and weeks 5 to 40 use template 3, so week 3 is formatted with weeks_template2.
        for (int i = 1; i <= 40; i++) {
            if (i == 1) {
                pregnancyTerms.add(Resources.instance().string(R.string.weeks_template1, i));
            }
            else if (i == 2 || i == 3 || i == 4) {
                pregnancyTerms.add(Resources.instance().string(R.string.weeks_template2, i));
            }
            else {
                pregnancyTerms.add(Resources.instance().string(R.string.weeks_template3, i));
            }
        }

        cyclePhases = new ArrayList<String>();
        for (CyclePhase phase: CyclePhase.values()) {
            cyclePhases.add(Resources.instance().string(phase.stringId));
        }
    }

    public int phase = 0;
    public int pregnancyTerm = 0;
    public int weight = -1;
    public int height = -1;
    public int diures = -1;
}
