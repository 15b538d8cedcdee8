/*
 * Builds the row views that screens stack into forms and lists, from plain dividers and spacers up
 * to editable, radio and toggle rows. Each builder inflates a layout through the shared Resources
 * singleton, looks up its labelled subviews by id, fills them, wires the caller's listeners and
 * returns the root view for the caller to add. Overloads that take resource ids resolve them to
 * strings and delegate to the String versions. Rows with checkable controls set their initial
 * state before attaching listeners, so building a row does not fire the caller's callbacks.
 */
package ru.belsania.plus.view.common;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import ru.belsania.plus.R;
import ru.belsania.plus.domain.OrderButton;
import ru.belsania.plus.utils.Resources;

public class TableViewFactory {
    /**
     * Captured once when the class initializes, so whatever Resources.instance() returns at that
     * moment is used for every later call.
     */
    private static Resources resources = Resources.instance();


    //--------------------------- Divider ----------------------------------------------------
    public static View getDivider() {
        return resources.inflateLayout(R.layout.cell_divider);
    }
    public static View getLightDivider() {
        return resources.inflateLayout(R.layout.cell_divider_light);
    }

    //--------------------------- Empty Space ------------------------------------------------
    public static View getEmptySpace(int height) {
        // A bare LinearLayout used only for its height; the height argument goes through
        // resources.dpToPx before becoming the layout's pixel height, and the width fills the
        // parent.
        LinearLayout layout = new LinearLayout(resources.activity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.dpToPx(height)));
        return layout;
    }

    //--------------------------- Title View -------------------------------------------------
    public static View getTitleView(int stringId) { return getTitleView(resources.string(stringId)); }
    public static View getTitleView(String title) {
        // The inflated root must itself be a TextView; otherwise the cast throws
        // ClassCastException.
        View view = resources.inflateLayout(R.layout.cell_info_title);
        ((TextView) view).setText(title);
        return view;
    }

    //--------------------------- Message View -------------------------------------------------
    public static View getMessageView(int stringId) { return getMessageView(resources.string(stringId)); }
    public static View getMessageView(String title) {
        // Same rule as the title cell: the inflated root is cast straight to TextView.
        View view = resources.inflateLayout(R.layout.cell_info_message);
        ((TextView) view).setText(title);
        return view;
    }

    //--------------------------- Editable Right TextView ------------------------------------
    public static View getEditableRightView(int stringId, int hintId, String value, TextChangeListener listener, EditTextType type) {
        // The delegate takes value before hint, so the hint id is resolved into the third
        // argument, not the second.
        return getEditableRightView(resources.string(stringId), value, resources.string(hintId), listener, type);
    }
    public static View getEditableRightView(int stringId, String value, TextChangeListener listener) {
        // No hint and the SIMPLE type, which leaves the layout's input mode untouched.
        return getEditableRightView(resources.string(stringId), value, null, listener, EditTextType.SIMPLE);
    }

    public static View getEditableRightView(int stringId, String value, TextChangeListener listener, EditTextType type) {
        return getEditableRightView(resources.string(stringId), value, null, listener, type);
    }

    public static View getEditableRightView(String title, String value, TextChangeListener listener) {
        return getEditableRightView(title, value, null, listener, EditTextType.SIMPLE);
    }

    /**
     * The last phone watcher created. Each watcher detaches and reattaches itself while rewriting
     * its field's text.
     */
    static TextWatcher phoneWatcher;
    /**
     * Builds a label plus EditText row. value and hint are applied only when non-null, and type
     * picks the input mode, with MOBILE_WITH_VALIDATION also installing a watcher that forces a +7
     * prefix. listener gets every text change together with the field and must not be null, since
     * both watchers call it unconditionally.
     */
    public static View getEditableRightView(String title, String value, String hint, final TextChangeListener listener, final EditTextType type) {
        View view = resources.inflateLayout(R.layout.cell_info_editable_right);
        TextView titleTextView = (TextView) view.findViewById(R.id.cell_info_left_textview);
        final EditText editText = (EditText) view.findViewById(R.id.cell_info_right_edittext);

        // Tapping the label moves focus into the field, so the label works as part of the input
        // target.
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
            }
        });

        titleTextView.setText(title);

        // The value is set before any watcher is attached, so the initial text never reaches
        // listener.
        if(value != null)
            editText.setText(value);
        if(hint != null)
            editText.setHint(hint);

        // PASSWORD only masks characters and keeps the layout's input type; SIMPLE changes
        // nothing. MOBILE and MOBILE_WITH_VALIDATION both request a digits-only keyboard, and the
        // latter differs only by the watcher added below.
        switch (type) {
            case PASSWORD:
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            case EMAIL:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case MOBILE:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case MOBILE_WITH_VALIDATION:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case SIMPLE_FIRST_UPPERCASE:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
            case SIMPLE:
                break;
        }

        // Only this type gets the rewriting watcher; every other type passes raw text straight
        // through.
        if (type == EditTextType.MOBILE_WITH_VALIDATION) {
            phoneWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Text starting with +7 is kept but cut to 12 characters, the prefix plus ten
                    // more; anything else, including an empty field, is replaced by just +7.
                    // Example: typing a 13th character after +71234567890 drops it, and pasting
                    // 89161234567 leaves only +7.
                    String textToPaste = s.toString();
                    if(type == EditTextType.MOBILE_WITH_VALIDATION) {
                        if (textToPaste.length() >= 2  &&  textToPaste.substring(0,2).equals("+7")) {
                            if (textToPaste.length() > 12)
                                textToPaste = textToPaste.substring(0,12);
                        }
                        else
                            textToPaste = "+7";
                        // The watcher removes itself before setText, because setText fires
                        // onTextChanged again and would recurse; it is re-added afterwards. The
                        // cursor is moved to the end so typing continues after the rewritten text.
                        editText.removeTextChangedListener(this);
                        editText.setText(textToPaste);
                        editText.setSelection(textToPaste.length());
                        editText.addTextChangedListener(this);
                    }
                    // The listener receives the corrected text, not the raw input.
                    listener.onTextChanged(editText, textToPaste);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            editText.addTextChangedListener(phoneWatcher);
        }
        else {
            // Forwards each edit unchanged, as a String, together with the field.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    listener.onTextChanged(editText, s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        return view;
    }

    //----------------------------- ViewClickable ----------------------------------------------
    public static View getClickableView(int stringId, String value, View.OnClickListener listener) {
        return getClickableView(resources.string(stringId), value, listener);
    }
    /**
     * The whole row is the click target; TextView shows a null value as empty text.
     */
    public static View getClickableView(String title, String value, View.OnClickListener listener) {
        View view = resources.inflateLayout(R.layout.cell_info_clickable);
        TextView titleTextView = (TextView) view.findViewById(R.id.cell_info_left_textview);
        TextView valueTextView = (TextView) view.findViewById(R.id.cell_info_right_textview);

        titleTextView.setText(title);
        valueTextView.setText(value);
        view.setOnClickListener(listener);

        return view;
    }

    //----------------------------- ViewClickable ----------------------------------------------
    public static View getClickableOrderView(String title, String value, View.OnClickListener listener) {
        // Same wiring as getClickableView, only on the order-specific layout.
        View view = resources.inflateLayout(R.layout.cell_info_order_clickable);
        TextView titleTextView = (TextView) view.findViewById(R.id.cell_info_left_textview);
        TextView valueTextView = (TextView) view.findViewById(R.id.cell_info_right_textview);

        titleTextView.setText(title);
        valueTextView.setText(value);
        view.setOnClickListener(listener);

        return view;
    }


    //------------------------------- Radiobutton ----------------------------------------------
    public static View getRadiobuttonView(int radiobuttonTitleId, String value, View.OnClickListener listener, CompoundButton.OnCheckedChangeListener checkedListener, boolean isChecked) {
        return getRadiobuttonView(resources.string(radiobuttonTitleId), value, listener, checkedListener, isChecked);
    }

    /**
     * The value text is enabled only while the radio button is checked, and its click listener is
     * set regardless. A non-null tag on the radio button marks a change made by code: the callback
     * clears the tag and skips checkedListener for that one change, so code changing the state
     * should set a tag first.
     */
    public static View getRadiobuttonView(String radiobuttonTitle, String value, View.OnClickListener listener, final CompoundButton.OnCheckedChangeListener checkedListener, boolean isChecked) {
        View view = resources.inflateLayout(R.layout.cell_info_radiobutton);
        RadioButton radioButton = (RadioButton) view.findViewById(R.id.cell_info_rb_radiobutton);
        final TextView valuetextView = (TextView) view.findViewById(R.id.cell_info_rb_value);

        radioButton.setText(radiobuttonTitle);
        // Set before the listener is attached, so the initial state fires no callback.
        radioButton.setChecked(isChecked);
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                // This runs before the tag check, so the value text follows the button even for
                // code-driven changes.
                valuetextView.setEnabled(isChecked);

                if(buttonView.getTag() != null) {
                    // skip actions when set by code
                    buttonView.setTag(null);
                    return;
                }

                if(checkedListener != null)
                    checkedListener.onCheckedChanged(buttonView, isChecked);

            }
        });

        if(value != null)
            valuetextView.setText(value);
        valuetextView.setOnClickListener(listener);
        // Applied by hand because the listener did not fire for the initial state.
        valuetextView.setEnabled(isChecked);

        return view;
    }

    //----------------------------- Button -----------------------------------------------------
    public static View getButtonView(int buttonTitleId, View.OnClickListener listener) {
        return getButtonView(resources.string(buttonTitleId), listener, View.VISIBLE);
    }

    /**
     * visibility is applied to the inner button, not to the returned row.
     */
    public static View getButtonView(String buttonTitle, View.OnClickListener listener, int visibility) {
        View view = resources.inflateLayout(R.layout.cell_button);
        Button button = (Button) view.findViewById(R.id.cell_button_button);
        button.setVisibility(visibility);
        button.setText(buttonTitle);
        button.setOnClickListener(listener);
        return view;
    }

    //------------------------------- Cell with mark ---------------------------------------------
    public static View getCheckedView(String title, boolean isChecked, View.OnClickListener listener) {
        View view = resources.inflateLayout(R.layout.cell_info_with_mark);
        TextView titleTextView = (TextView) view.findViewById(R.id.cell_info_with_mark_title);
        ImageView markImageView = (ImageView) view.findViewById(R.id.cell_info_with_mark_imageview_mark);
        // The mark is only ever made visible here; when isChecked is false the layout's own
        // default visibility remains.
        if(isChecked)
            markImageView.setVisibility(View.VISIBLE);

        view.setOnClickListener(listener);
        titleTextView.setText(title);
        return view;
    }

    //------------------------------- Add more ---------------------------------------------------
    public static View getAddMoreView(String title, View.OnClickListener listener) {
        View view = resources.inflateLayout(R.layout.cell_order_add);
        TextView addTextView = (TextView) view.findViewById(R.id.cell_order_add_title);
        addTextView.setText(title);
        view.setOnClickListener(listener);
        return view;
    }

    //---------------------------------- Toggle ---------------------------------------------------
    public static View getToggleView(String title, boolean setChecked, CompoundButton.OnCheckedChangeListener listener) {
        View view = resources.inflateLayout(R.layout.cell_info_toggle);
        final TextView titleTextView = (TextView) view.findViewById(R.id.cell_info_toggle_title);
        ToggleButton toggle = (ToggleButton) view.findViewById(R.id.cell_info_toggle);
        // Checked before the listener is attached, so building the row does not call listener; a
        // null title leaves the layout's own text.
        toggle.setChecked(setChecked);
        toggle.setOnCheckedChangeListener(listener);
        if(title != null)
            titleTextView.setText(title);
        return view;
    }

    /**
     * Receives the full current text of the editable toggle field.
     */
    public interface OnTextChangedListener {
        void onTextChanged(String title);
    }

    public interface ValueChangeListener {
        void onValueChanged(TextView textView);
    }

    /**
     * Builds a row whose EditText can be used only while the toggle is on. titleEditTextTag is
     * stored on the EditText so callers can identify the field later. textChangedListener receives
     * the whole current text on every edit, including the initial title set at the end, because
     * the watcher is attached before that text is set.
     */
    public static View getEditableToggleView(String title, String hint, Object titleEditTextTag, boolean setChecked, final CompoundButton.OnCheckedChangeListener listener, final OnTextChangedListener textChangedListener) {
        View view = resources.inflateLayout(R.layout.cell_info_toggle_editable);
        final EditText titleEditText = (EditText) view.findViewById(R.id.cell_info_toggle_edittext);
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(textChangedListener != null)
                    textChangedListener.onTextChanged(titleEditText.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        final ToggleButton toggle = (ToggleButton) view.findViewById(R.id.cell_info_toggle);
        // The toggle state is set before its listener is attached, so no callback runs yet and the
        // text colour stays as the layout defines it until the first change.
        toggle.setChecked(setChecked);
        titleEditText.setEnabled(setChecked);
        titleEditText.setTag(titleEditTextTag);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                titleEditText.setEnabled(isChecked);
                // Black while on and grey while off, so the colour marks whether the field is
                // active.
                titleEditText.setTextColor(resources.color(isChecked ? R.color.black : R.color.grey_text));

                // Turning on moves focus into the field; turning off hides the soft keyboard for
                // the field's window and drops focus, so the keyboard does not stay open over a
                // disabled field.
                if (isChecked == true) {
                    titleEditText.requestFocus();
                } else {
                    InputMethodManager imm = (InputMethodManager) resources.activity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
                    titleEditText.clearFocus();
                }
                if (listener != null)
                    listener.onCheckedChanged(buttonView, isChecked);

            }
        });

        // Empty strings are skipped as well as null, so an empty title leaves the field blank and
        // does not notify textChangedListener.
        if (title != null && title.length() > 0)
            titleEditText.setText(title);
        if (hint != null && hint.length() > 0)
            titleEditText.setHint(hint);
        return view;
    }

    /**
     * Receives the field with its text, which for validated phone fields is the corrected value
     * rather than what was typed.
     */
    public interface TextChangeListener {
        void onTextChanged(EditText editText, String text);
    }

    /**
     * Selects the input mode in getEditableRightView; only MOBILE_WITH_VALIDATION changes how
     * edits are processed.
     */
    public enum EditTextType {
        PASSWORD, EMAIL, MOBILE, MOBILE_WITH_VALIDATION, SIMPLE_FIRST_UPPERCASE, SIMPLE
    }

    //----------------------------- ОПЦИИ ЗАКАЗА ----------------------------------------------
    public static View getOrderDetailsMenuCell(OrderButton button, View.OnClickListener onClickListener) {
        View view = resources.inflateLayout(R.layout.cell_order_details_menu);
        TextView addTextView = (TextView) view.findViewById(R.id.cell_order_details_menu_textview);
        addTextView.setText(button.title);
        view.setOnClickListener(onClickListener);
        // The OrderButton is kept as the row's tag, so one shared click listener can read which
        // option was tapped from the clicked view.
        view.setTag(button);
        return view;
    }


}
