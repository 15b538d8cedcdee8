package ru.belsania.plus.domain;

import java.util.List;

/**
 * кнопка "данные для медика"
 * data for medic:
 *   - order id
 *   - orderNum
 *   - lastName
 *   - temporaryCode
 *   - список контейнеров
 *       - url
 *       - title
 * */
public class DataForMedic {
    /**
     * temporaryCode is numeric; each container is a url and title pair.
     */
    public int orderId;
    public String orderNum;
    public String lastName;
    public int temporaryCode;
    public List<ContainerForMedic> containers;

    public static class ContainerForMedic {
        public String url;
        public String title;
    }
}
