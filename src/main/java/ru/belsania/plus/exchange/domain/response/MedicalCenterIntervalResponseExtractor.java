/*
 * Reads one time interval of a medical center. The id and the from/to times are required, while
 * the three price fields and the abonement value are optional. Biomaterials, the "biomaterial"
 * items under "biomaterials", are parsed by the shared biomaterial extractor.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.MedicalCenterInterval;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class MedicalCenterIntervalResponseExtractor implements Extractor<MedicalCenterInterval> {

    private static MedicalCenterIntervalResponseExtractor Instance;

    private MedicalCenterIntervalResponseExtractor() {

    }


    public static Extractor<MedicalCenterInterval> instance() {
        if (Instance == null)
            Instance = new MedicalCenterIntervalResponseExtractor();
        return Instance;
    }

    @Override
    public MedicalCenterInterval extract(InputData data, String key) throws InputDataException {

        MedicalCenterInterval interval = new MedicalCenterInterval();

        interval.setId(data.extractInteger("id"));
        // The three prices share one try and are set in order until the first missing one. If
        // tests_full_price is missing, discount_percent is already set but tests_price is never
        // read.
        try {
            interval.setDiscountPercents(data.extractInteger("discount_percent"));
            interval.setTestsFullPrice(data.extractInteger("tests_full_price"));
            interval.setTestsPrice(data.extractInteger("tests_price"));
        } catch (InputDataException ignored) {

        }

        interval.setTimeFrom(data.extractString("time_from"));
        interval.setTimeTo(data.extractString("time_to"));
        try {
            // Read in its own try, so a missing abonement does not affect the prices.
            interval.setAbonement(data.extractInteger("abonement"));
        } catch (InputDataException ignored) {

        }

        // Not guarded: a failure reading biomaterials propagates out of extract.
        interval.setBiomaterials(data.extractFilteredList(MedicalCenterBiomaterialResponseExtractor.instance(), "biomaterials", "biomaterial"));

        return interval;
    }
}
