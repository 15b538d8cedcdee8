/*
 * Parses one property of a sophisticated section and saves it through the property DAO. The
 * database is the temporary one in modal navigation mode, otherwise the main one. Each instance()
 * call builds a new extractor bound to the section the property belongs to.
 */
package ru.belsania.plus.exchange.domain.response;

import java.sql.SQLException;

import ru.belsania.plus.db.DataBaseInterface;
import ru.belsania.plus.db.DatabaseHelper;
import ru.belsania.plus.db.TempDatabaseHelper;
import ru.belsania.plus.domain.SophisticatedProperty;
import ru.belsania.plus.domain.SophisticatedSection;
import ru.belsania.plus.exchange.StringExtractor;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;
import ru.belsania.plus.utils.navigation.NavigationManager;

public class SophisticatedPropertyResponseExtractor implements Extractor<SophisticatedProperty> {
    private static SophisticatedPropertyResponseExtractor Instance;
    /**
     * Section to which every property parsed by this instance is linked.
     */
    private SophisticatedSection mForeignSection;

    private SophisticatedPropertyResponseExtractor(SophisticatedSection foreignSection) {
        this.mForeignSection = foreignSection;
    }

    public static Extractor<SophisticatedProperty> instance(SophisticatedSection foreignSection) {
        Instance = new SophisticatedPropertyResponseExtractor(foreignSection);
        return Instance;
    }

    @Override
    public SophisticatedProperty extract(InputData data, String field) throws InputDataException {
        SophisticatedProperty property = new SophisticatedProperty();

        // The three setters share one try, so a failure reading name skips the section text and
        // section link, yet the property is still stored and returned.
        try {
            property.setTitle(StringExtractor.instance().extract(data, "name"));
            property.setSection(StringExtractor.instance().extract(data, null));
            property.setSophiscatedSection(mForeignSection);
        } catch (InputDataException ignore){}

        // A SQLException is only printed; the property object is returned whether or not it was
        // saved.
        try {
            DataBaseInterface dbHelper = NavigationManager.instance().isModalMode() ?
                    TempDatabaseHelper.instance() : DatabaseHelper.instance();
            dbHelper.getSophiscatedPropertyDao().createOrUpdate(property);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return property;
    }
}
