/*
 * Maps one biomaterial node to a MedicalCenterInterval.Biomaterial with its id, name and integer
 * price. The interval extractor uses it for each list item.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.MedicalCenterInterval;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class MedicalCenterBiomaterialResponseExtractor implements Extractor<MedicalCenterInterval.Biomaterial> {

    /**
     * Created on first use and reused; it holds no per-call state.
     */
    private static MedicalCenterBiomaterialResponseExtractor Instance;

    private MedicalCenterBiomaterialResponseExtractor() {

    }


    public static Extractor<MedicalCenterInterval.Biomaterial> instance() {
        if (Instance == null)
            Instance = new MedicalCenterBiomaterialResponseExtractor();
        return Instance;
    }

    @Override
    public MedicalCenterInterval.Biomaterial extract(InputData data, String key) throws InputDataException {

        MedicalCenterInterval.Biomaterial result = new MedicalCenterInterval.Biomaterial();

        // Keys are read from the node handed in, not from a child. None of the three reads is
        // guarded, so a missing id, name or price propagates to the caller.
        result.setId(data.extractInteger("id"));
        result.setName(data.extractString("name"));
        result.setPrice(data.extractInteger("price"));

        return result;
    }
}
