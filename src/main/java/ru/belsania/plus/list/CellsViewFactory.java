/*
 * Builds or refills list-row views for categories, tests, test contents and sophisticated
 * sections. Each static method reuses the passed row view when there is one, and otherwise
 * inflates its layout through the shared Resources helper. It then writes the item's title into
 * the row's text view. The test row also fills an old and a new price field, but only when both
 * prices exist and the caller asks for them.
 */
package ru.belsania.plus.list;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.Category;
import ru.belsania.plus.domain.SophisticatedSection;
import ru.belsania.plus.domain.Test;
import ru.belsania.plus.domain.TestContent;
import ru.belsania.plus.utils.Resources;

public class CellsViewFactory {
    /**
     * Fetched once when the class loads; every method inflates layouts and formats strings through
     * it.
     */
    private static Resources ResourcesInstance = Resources.instance();

    public static View categoryCell(View oldView, Category category) {
        View view = oldView;

        // A non-null oldView is treated as a recycled row of this same layout, so only the id
        // lookups and text are redone.
        if (view == null) {
            view = ResourcesInstance.inflateLayout(R.layout.cell_category);
        }

        TextView titleTextView = (TextView)view.findViewById(R.id.cell_category_title);
        titleTextView.setText(category.getTitle());

        return view;
    }

    public static View testCell(View oldView, Test test, boolean shouldShowPrice) {
        View cell = oldView;

        if (cell == null) {
            cell = ResourcesInstance.inflateLayout(R.layout.cell_test);
        }

        TextView titleTextView = (TextView)cell.findViewById(R.id.cell_test_title);
        TextView oldPriceTextView = (TextView)cell.findViewById(R.id.cell_test_price_old);
        // The strike-through flag is OR-ed into the current flags on every bind, so rebinding a
        // recycled row keeps it set and leaves other paint flags alone.
        oldPriceTextView.setPaintFlags(oldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView newPriceTextView = (TextView)cell.findViewById(R.id.cell_test_price_new);

        titleTextView.setText(test.getTitle());
        // Both prices must be non-null and shouldShowPrice true; otherwise both fields are blanked
        // so a recycled row never keeps a previous test's price.
        if(test.getPriceIOld() != null && test.getPriceNew() != null && shouldShowPrice) {
            // The old price is parsed as a float and truncated to an int, e.g. "1250.90" shows as
            // 1250; a non-numeric string throws NumberFormatException.
            oldPriceTextView.setText(String.valueOf((int)Float.parseFloat(test.getPriceIOld())));
            newPriceTextView.setText(ResourcesInstance.string(R.string.cell_test_price_template, test.getPriceNew()));
        } else {
            oldPriceTextView.setText("");
            newPriceTextView.setText("");
        }

        return cell;
    }

    public static View testContentCell(View oldView, TestContent testContent) {
        View view = oldView;

        if (view == null) {
            view = ResourcesInstance.inflateLayout(R.layout.cell_test_content);
        }

        TextView title = (TextView)view.findViewById(R.id.cell_test_content_title);
        title.setText(testContent.getTitle());

        return view;
    }

    public static View sophisticatedSectionCell(View oldView, SophisticatedSection sophisticated) {
        View view = oldView;

        if (view == null) {
            view = ResourcesInstance.inflateLayout(R.layout.cell_test_sophisticated);
        }

        TextView title = (TextView)view.findViewById(R.id.cell_sophisticated_title);
        title.setText(sophisticated.getTitle());

        return view;
    }
}
