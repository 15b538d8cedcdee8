/*
 * Turns one biomaterial entry of a basket into a Biomaterial with id, an integer price and a name
 * read with a null name; nothing is caught, so a failing read throws. A new instance is made on
 * each instance() call.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.MedicalCenterInterval.Biomaterial;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

/**
 * Сущность, преобразующая входные данные в иной формат.
 */
@SuppressWarnings("CanBeFinal")
public class BiomaterialResponseExtractor implements Extractor<Biomaterial> {

    private static BiomaterialResponseExtractor Instance;

    /**
     * Приватный конструктор.
     */
    private BiomaterialResponseExtractor() {
        super();
    }

    /**
     * Общий экземпляр.
     */
    public static Extractor<Biomaterial> instance() {
        Instance = new BiomaterialResponseExtractor();
        return Instance;
    }

    @Override
    public Biomaterial extract(InputData data_, String name_) throws InputDataException {
        Biomaterial biomaterial = new Biomaterial();
        biomaterial.setId(data_.extractInteger("id"));
        // The cast drops the fraction toward zero, so a price of 199.99 becomes 199.
        biomaterial.setPrice((int)data_.extractFloat("price"));
        biomaterial.setName(data_.extractString(null));
        return biomaterial;
    }
}
