/*
 * Returns the intervals of a medical center. It reads the "interval" items under "lpu" in the
 * reply's "data" node, each through the single interval extractor.
 */
package ru.belsania.plus.exchange.domain.response;

import java.util.List;

import ru.belsania.plus.domain.MedicalCenterInterval;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class MedicalCenterIntervalsResponseExtractor implements Extractor<List<MedicalCenterInterval>> {

    private static MedicalCenterIntervalsResponseExtractor Instance;
    /**
     * Raw-typed and taken once at class load; the interval extractor keeps no state, so one
     * instance serves every call.
     */
    private static Extractor medicalCenterIntervalExtractor = MedicalCenterIntervalResponseExtractor.instance();

    private MedicalCenterIntervalsResponseExtractor() {

    }


    public static Extractor<List<MedicalCenterInterval>> instance() {
        if (Instance == null)
            Instance = new MedicalCenterIntervalsResponseExtractor();
        return Instance;
    }

    @Override
    public List<MedicalCenterInterval> extract(InputData data, String key) throws InputDataException {
        // The key argument is not used; the path is fixed.
        return data.goTo("data").extractFilteredList(medicalCenterIntervalExtractor, "lpu", "interval");
    }
}
