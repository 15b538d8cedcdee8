/*
 * Reads the list of medical centers from a reply's "data" node. It takes each "lpu" item under
 * "region" and maps it with the single medical center extractor.
 */
package ru.belsania.plus.exchange.domain.response;

import java.util.List;

import ru.belsania.plus.domain.MedicalCenter;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class MedicalCentersResponseExtractor implements Extractor<List<MedicalCenter>> {

    private static MedicalCentersResponseExtractor Instance;

    private MedicalCentersResponseExtractor() {

    }


    public static Extractor<List<MedicalCenter>> instance() {
        if (Instance == null)
            Instance = new MedicalCentersResponseExtractor();
        return Instance;
    }

    @Override
    public List<MedicalCenter> extract(InputData data, String key) throws InputDataException {
        // Looked up on each call, but instance() returns the same cached object after the first.
        Extractor<MedicalCenter> medicalCenterExtractor = MedicalCenterResponseExtractor.instance();

        // The key argument is not used; the path is fixed.
        return data.goTo("data").extractFilteredList(medicalCenterExtractor, "region", "lpu");
    }
}
