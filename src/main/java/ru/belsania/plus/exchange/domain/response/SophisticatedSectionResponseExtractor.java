/*
 * Parses one sophisticated section, links it to the owning test and saves it, then parses the
 * section's properties, each linked to this section. The database used follows the navigation
 * mode: the temporary helper in modal mode, otherwise the main one. The section is saved before
 * and after its properties.
 */
package ru.belsania.plus.exchange.domain.response;

import java.sql.SQLException;

import ru.belsania.plus.db.DataBaseInterface;
import ru.belsania.plus.db.DatabaseHelper;
import ru.belsania.plus.db.TempDatabaseHelper;
import ru.belsania.plus.domain.SophisticatedSection;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.exchange.StringExtractor;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;
import ru.belsania.plus.utils.navigation.NavigationManager;

public class SophisticatedSectionResponseExtractor implements Extractor<SophisticatedSection> {
    private static SophisticatedSectionResponseExtractor Instance;
    private Test mForeignTest;

    private SophisticatedSectionResponseExtractor(Test foreignTest) {
        mForeignTest = foreignTest;
    }

    public static Extractor<SophisticatedSection> instance(Test foreignTest) {
        Instance = new SophisticatedSectionResponseExtractor(foreignTest);
        return Instance;
    }

    @Override
    public SophisticatedSection extract(InputData data, String field) throws InputDataException {
        SophisticatedSection section = new SophisticatedSection();
        // Unlike the property extractor, a failure reading name here is not caught and aborts the
        // whole section.
        section.setTitle(StringExtractor.instance().extract(data, "name"));
        section.setTest(mForeignTest);
        DataBaseInterface dbHelper = NavigationManager.instance().isModalMode() ?
                TempDatabaseHelper.instance() : DatabaseHelper.instance();
        // The section is stored before its properties are parsed, so it already exists in the
        // database when each property that points to it is stored.
        try {
            dbHelper.getSophiscatedSectionDao().createOrUpdate(section);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The returned list is not kept; each property stores itself through the property
        // extractor.
        data.extractList(SophisticatedPropertyResponseExtractor.instance(section), null);

        // The section is written a second time after all its properties have been stored.
        try {
            dbHelper.getSophiscatedSectionDao().createOrUpdate(section);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return section;
    }
}
