/*
 * Parses one child of a test's content into either a stored content section or extra synonyms for
 * that test. A node named "synonyms" has its lowercased text added onto the test's synonym string
 * and yields null. Any other node becomes a ContentSection tied to the test, titled by the node
 * name and created in the database chosen by the navigation mode. The test is fixed when the
 * extractor is built, so each instance serves one test.
 */
package ru.belsania.plus.exchange.domain.response;

import android.util.Log;

import java.sql.SQLException;

import ru.belsania.plus.db.DataBaseInterface;
import ru.belsania.plus.db.DatabaseHelper;
import ru.belsania.plus.db.TempDatabaseHelper;
import ru.belsania.plus.domain.ContentSection;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.exchange.StringExtractor;
import ru.belsania.plus.utils.http.Extractor;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.utils.http.InputDataException;
import ru.belsania.plus.utils.navigation.NavigationManager;

public class ContentSectionResponseExtractor implements Extractor<ContentSection> {

    private static ContentSectionResponseExtractor Instance;
    /**
     * The test that every parsed section or synonym is attached to; its synonyms are changed in
     * place.
     */
    private Test mForeignTest;

    private ContentSectionResponseExtractor(Test currentTest) {
        this.mForeignTest = currentTest;
    }

    public static Extractor<ContentSection> instance(Test foreignTest) {
        // Builds a new extractor on every call and overwrites the static field, so a caller must
        // keep the returned object rather than read the field later.
        Instance = new ContentSectionResponseExtractor(foreignTest);
        return Instance;
    }

    @Override
    public ContentSection extract(InputData data, String key) throws InputDataException {
        // Unlike most extractors here, it descends by the key it is given, so the caller chooses
        // which child node is parsed.
        data = data.goTo(key);
        ContentSection contentSection = null;
        if (data.nodeName().equals("synonyms")) {
            // synonyms are appended to the test instead of being stored as a section
            try {
                if (mForeignTest.getSynonyms() == null) {
                    mForeignTest.setSynonyms(StringExtractor.instance().extract(data, null).toLowerCase());
                } else {
                    String synonyms = mForeignTest.getSynonyms();
                    // Text is joined with no separator: existing "a,b" followed by "C" gives
                    // "a,bc".
                    synonyms += StringExtractor.instance().extract(data, null).toLowerCase();
                    mForeignTest.setSynonyms(synonyms);
                }
            } catch (InputDataException e) {
                // An unreadable synonyms node leaves the test's synonyms as they were, and the
                // method returns null.
                Log.e("test response", "Symptoms section seems to be empty test = " + mForeignTest.getCode());
            }
        } else {
            contentSection = new ContentSection();
            contentSection.setTest(mForeignTest);
            contentSection.setTitle(data.nodeName());
            contentSection.setName(StringExtractor.instance().extract(data, "name"));
            // "multiple" is 0 only for the exact value "N"; any other value, such as "Y", gives 1.
            contentSection.setMultiple(StringExtractor.instance().extract(data, "multiple").equals("N") ? 0 : 1);
            // "html" maps the same way: "N" gives 0, anything else 1. If any of the name, multiple
            // or html reads throws, the exception leaves the method.
            contentSection.setIsHtml(!StringExtractor.instance().extract(data, "html").equals("N") ? 1 : 0);

            try {
                // A section whose text cannot be read is dropped: the null return comes before the
                // database write, so nothing is stored.
                contentSection.setContentString(StringExtractor.instance().extract(data, null));
            } catch (InputDataException e) {
                return null;
            }

            try {
                DataBaseInterface dataBaseHelper;
                if (NavigationManager.instance().isModalMode())
                    dataBaseHelper = TempDatabaseHelper.instance();
                else
                    dataBaseHelper = DatabaseHelper.instance();

                // Uses create, not createOrUpdate, so each parse inserts a new row. A failed
                // insert is only printed, and the section is still returned.
                dataBaseHelper.getContentSectionDao().create(contentSection);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        return contentSection;
    }
}
