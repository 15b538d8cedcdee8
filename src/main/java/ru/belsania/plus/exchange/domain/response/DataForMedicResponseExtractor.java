/*
 * Parses the "data" node of a reply into DataForMedic. It reads the order id and number, the last
 * name, a numeric temporary code, and a list of containers read by the inner extractor. None of
 * these reads is wrapped in a try, so an InputDataException from any of them leaves extract.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.DataForMedic;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class DataForMedicResponseExtractor implements Extractor<DataForMedic> {

    private static DataForMedicResponseExtractor Instance;

    private DataForMedicResponseExtractor() {

    }

    public static Extractor<DataForMedic> instance() {
        if (Instance == null)
            Instance = new DataForMedicResponseExtractor();
        return Instance;
    }

    @Override
    public DataForMedic extract(InputData data, String key) throws InputDataException {

        data = data.goTo("data");
        DataForMedic result = new DataForMedic();

        result.orderId = data.extractInteger("order_id");
        result.orderNum = data.extractString("order_num");
        result.lastName = data.extractString("last_name");
        result.temporaryCode = data.extractInteger("temporary_code");
        // A new inner extractor is made on each call. As a non-static inner class it is built from
        // this outer instance.
        result.containers = data.extractFilteredList(new MedicContainerResponseExtractor(), "containers", "container");

        return result;
    }

    /**
     * Maps one "container" item: img_url gives the image address, and the node's own text, read
     * with a null key, gives the title.
     */
    public class MedicContainerResponseExtractor implements Extractor<DataForMedic.ContainerForMedic> {

        @Override
        public DataForMedic.ContainerForMedic extract(InputData data, String key) throws InputDataException {
            DataForMedic.ContainerForMedic cont = new DataForMedic.ContainerForMedic();
            cont.url = data.extractString("img_url");
            cont.title = data.extractString(null);
            return cont;
        }
    }
}
