/*
 * Maps one medical center node to a MedicalCenter. Id and address are required. Name and
 * coordinates are optional as a group, metro and the top flag are each optional, and the four
 * price fields are set in order until the first missing one. Coordinates are split at the first
 * comma and each half is parsed as a double.
 */
package ru.belsania.plus.exchange.domain.response;

import ru.belsania.plus.domain.MedicalCenter;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;

public class MedicalCenterResponseExtractor implements Extractor<MedicalCenter> {

    private static MedicalCenterResponseExtractor Instance;

    private MedicalCenterResponseExtractor() {

    }


    public static Extractor<MedicalCenter> instance() {
        if (Instance == null)
            Instance = new MedicalCenterResponseExtractor();
        return Instance;
    }

    @Override
    public MedicalCenter extract(InputData data, String key) throws InputDataException {

        MedicalCenter lpu = new MedicalCenter();
        
        lpu.setId(data.extractInteger("id"));
        // Read before the optional block, so a missing address ends the whole parse.
        lpu.setAddress(data.extractString("adress"));

        // Name and coordinates share one try, so a missing name leaves the coordinates unset. Metro
        // and the top flag, which centres away from the subway may lack, are read on their own.
        try {
            lpu.setTitle(data.extractString("name"));
            try {
                lpu.setMetro(data.extractString("metro"));
            } catch (InputDataException e) {
            }
            try {
                lpu.setIsTop(data.extractInteger("top"));
            } catch (InputDataException e) {
            }

            // coordinates come as "latitude,longitude"
            String coordinates = data.extractString("coordinates");
            // A null or empty string leaves latitude and longitude unset.
            if (coordinates != null && !coordinates.equals("")) {
                int index = coordinates.indexOf(",");
                // index > 0 also rejects a string that starts with a comma, such as ",37.6", which
                // would give an empty latitude.
                if (index > 0) {
                    String latitude = coordinates.substring(0, index);
                    // Everything after the first comma is the longitude. "55.75,37.61" gives 55.75
                    // and 37.61, while "55.75,37.61,9" leaves the text "37.61,9", which fails to
                    // parse.
                    String longitude = coordinates.substring(index + 1, coordinates.length());

                    try {
                        // If the latitude parses but the longitude does not, the latitude is kept
                        // and the longitude stays unset.
                        lpu.setLatitude(Double.valueOf(latitude));
                        lpu.setLongitude(Double.valueOf(longitude));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (InputDataException e) {
        }

        // Set in order until the first missing key: without discount_percent, only discount is
        // set.
        try {
            lpu.setDiscount(data.extractInteger("discount"));
            lpu.setDiscountPercent(data.extractInteger("discount_percent"));
            lpu.setPrice(data.extractInteger("price"));
            lpu.setFullPrice(data.extractInteger("full_price"));

        } catch (InputDataException ignored) {

        }

        return lpu;
    }
}
