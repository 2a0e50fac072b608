/*
 * A phone-number picker with two modes: a spinner of known numbers with an add button, and a
 * manual entry form with mobile and landline toggles. Click handlers first update the view's own
 * visibility and toggle state, then notify the EventListener, which must be set through
 * setListener before any click. Callers read the result through getSelectedNumber and the other
 * getters, which decide where the number comes from by checking which inputs are currently shown.
 * Callers also drive feedback through the message and status setters.
 */
package com.norsanix.android.ui.whiteboard.addcontact;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norsanix.Utilities.CompatUtils;
import com.norsanix.Utilities.StringUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.profile.Phone;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.List;

public class AddContactNumberView extends FrameLayout {
    private static final String TAG = AddContactNumberView.class.getSimpleName();

    @Bind(R.id.tv_number_mobile) CheckedTextView tvNumberMobile;
    @Bind(R.id.tv_number_landline) CheckedTextView tvNumberLandline;
    @Bind(R.id.view_add_number) TextView viewAddNumber;
    @Bind(R.id.et_phone_number) EditText etPhoneNumber;
    @Bind(R.id.et_std_code) EditText etStdCodeNumber;
    @Bind(R.id.phoneCode) TextView phoneCode;
    @Bind(R.id.tv_status) TextView tvStatus;
    @Bind(R.id.tv_message) TextView tvMessage;
    @Bind(R.id.spinner_contacts) Spinner spinnerContacts;
    @Bind(R.id.view_spinner_container) FrameLayout viewSpinnerContainer;


    /**
     * Holds the last watcher passed to setPhoneNumberWatcher.
     */
    TextWatcher phoneNumberWatcher;

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    /**
     * Backing list of the spinner's current adapter; the getters index it by spinner position, so
     * it must stay the list that adapter was built from.
     */
    private List<Phone> numbers=new ArrayList<>();
    private boolean firstSelection = true;
    private View addNumberButton;

    /**
     * Callbacks fired by the click handlers after the view has already changed its own state.
     */
    public interface EventListener {
        void onMobileSelected();

        void onLandlineSelected();

        void onAddNumberRequested();
    }
    public void setListener(EventListener listener) {
        this.listener = listener;
    }


    EventListener listener;


    /**
     * Only the code constructor exists, so attrs reaching initView is always null.
     */
    public AddContactNumberView(final Context context) {
        super(context);
        initView(context, null);
    }


    private void initView(Context context, AttributeSet attrs) {
        // Inflating with this as the root must come before bind, because the binder finds every
        // child under this view.
        LayoutInflater.from(context).inflate(R.layout.view_add_session_contact, this);
        ButterKnife.bind(this);

        // choose contact
        numbers.add(new Phone.Builder().withIsActiveForCall(false).withNumber("").build());
        // The one placeholder entry gives the spinner a row before setNumbers supplies real data.
        ContactNumberAdapter adapterContacts = new ContactNumberAdapter(getContext(), R.layout.row_phone_contact_view, numbers);
        spinnerContacts.setAdapter(adapterContacts);

        // This button is looked up inside the include_choose_contact container and gets its own
        // listener that leads to onAddNumber. It is also shown and hidden with the choose-contact
        // mode.
        addNumberButton = findViewById(R.id.include_choose_contact).findViewById(R.id.view_add_number);
        addNumberButton.setOnClickListener(this::onAddNumberTapped);


        // Start state: the toggles and entry fields are GONE and only the message is shown; the
        // spinner container keeps its inflated visibility.
        hideViews(tvNumberMobile, tvNumberLandline, viewAddNumber, etPhoneNumber, phoneCode, etStdCodeNumber);
        showViews(tvMessage);

        // Marks mobile as the underlined toggle at start, matching the default entry layout.
        tvNumberMobile.setPaintFlags(tvNumberLandline.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The listener only records that the first selection event has arrived.
        spinnerContacts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selectPosition, long id) {
                if(firstSelection) {
                    firstSelection = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    private void onAddNumberTapped(View view) {
        onAddNumber();
    }


    /**
     * One watcher is attached to both fields, so it fires for edits to either one. Calling this
     * again adds a second watcher without removing the first.
     */
    public void setPhoneNumberWatcher(TextWatcher watcher) {
        phoneNumberWatcher = watcher;
        etPhoneNumber.addTextChangedListener(phoneNumberWatcher);
        etStdCodeNumber.addTextChangedListener(phoneNumberWatcher);
    }

    /**
     * INVISIBLE keeps the status row's space, so showing or hiding it does not shift the layout.
     */
    private void setStatusVisible(boolean shown) {
        tvStatus.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }


    public void setNumbers(List<Phone> numbers) {
        Log.vf(TAG, "::setNumbers:: called with" + "contacts = [" + numbers + "]");
        // A null list is ignored and the previous list and adapter stay in place.
        if (numbers != null) {
            updateSpinner(numbers);
        }

    }

    public void prefillNumber(String number) {
        Log.vf(TAG, "::prefillContact:: called with" + "number = [" + number + "]");
        etPhoneNumber.setText(number);
    }

    private void updateSpinner(List<Phone> numbers) {
        Log.vf(TAG, "::updatedSpinner:: called with" + "contacts = [" + numbers + "]");
        // The caller's list itself is stored, so getNumbers returns that same list object.
        this.numbers = numbers;
        ContactNumberAdapter adapterPhoneNumbers = new ContactNumberAdapter(getContext(), R.layout.row_phone_contact_view, numbers);
        spinnerContacts.setAdapter(adapterPhoneNumbers);
    }

    public List<Phone> getNumbers() {
        return numbers;
    }


    public void setMessage(String message) {
        tvMessage.setTextColor(getResources().getColor(R.color.wb_connect_user_name));
        tvMessage.setText(message);
    }

    /**
     * When the entry field is shown, it strips one leading zero from both the number and the STD
     * code, then prefixes the code when landline mode is showing it. For example, code "020" and
     * number "07" give "20" + "7" = "207". Otherwise it returns the spinner's selected entry.
     */
    public String getSelectedNumber() {
        String selectedNumber;
        if(etPhoneNumber.isShown()) {
            //contact number entered by user
            selectedNumber = etPhoneNumber.getText().toString();
            if (!StringUtils.isEmpty(selectedNumber)) {
                if (selectedNumber.startsWith("0"))
                    selectedNumber = selectedNumber.substring(1);
            }
            if(etStdCodeNumber.isShown()) {
                String stdCode = etStdCodeNumber.getText().toString();
                if (!StringUtils.isEmpty(stdCode)) {
                    if (stdCode.startsWith("0"))
                        stdCode = stdCode.substring(1);
                    selectedNumber = stdCode + selectedNumber;
                }
            }
        } else {
            //contact number chosen by user from dropdown
            String contactNumberSpinner = getNumbers().get(spinnerContacts.getSelectedItemPosition()).getNumber();
            selectedNumber = contactNumberSpinner;
        }
        return selectedNumber;
    }

    /**
     * Unlike getContactNumberEditable, this strips the zero without checking whether the field is
     * shown, so it never returns null.
     */
    public String getCurrentEditNumber() {
        String contactNumberET = etPhoneNumber.getText().toString();
        if (!StringUtils.isEmpty(contactNumberET)) {
            if (contactNumberET.startsWith("0"))
            contactNumberET = contactNumberET.substring(1);
        }
        return contactNumberET;
    }

    /**
     * Returns null unless the choose-contact container is currently shown.
     */
    public String getContactNumberSpinner() {
        String contactNumberSpinner = null;
        if(viewSpinnerContainer.isShown()) {
            contactNumberSpinner = getNumbers().get(spinnerContacts.getSelectedItemPosition()).getNumber();
        }
        return contactNumberSpinner;
    }

    /**
     * Returns null when the entry field is hidden; otherwise only one leading zero is removed, so
     * "00" becomes "0".
     */
    public String getContactNumberEditable() {
        String contactNumberET = null;
        if(etPhoneNumber.isShown()) {
            contactNumberET = etPhoneNumber.getText().toString();
            if (!StringUtils.isEmpty(contactNumberET)) {
                if (contactNumberET.startsWith("0"))
                    contactNumberET = contactNumberET.substring(1);
            }
        }
        return contactNumberET;
    }


    public boolean isLandlineSelected() {
        return tvNumberLandline.isChecked();
    }

    /**
     * Returns null unless landline mode is showing the STD code field.
     */
    public String getStdCode() {
        String stdCode = null;
        if(etStdCodeNumber.isShown()) {
            stdCode = etStdCodeNumber.getText().toString();
            if (!StringUtils.isEmpty(stdCode)) {
                if (stdCode.startsWith("0"))
                    stdCode = stdCode.substring(1);
            }
        }
        return stdCode;
    }


    /**
     * Besides the failure colour and text, setError also shows the error indicator on the message
     * view.
     */
    public void showErrorMessage(String errorMessage) {
        tvMessage.setTextColor(getResources().getColor(R.color.failure_text));
        tvMessage.setText(errorMessage);
        tvMessage.setError(errorMessage);
    }

    public void setPhoneNumberError(String error) {
        etPhoneNumber.setError(error);
    }

    /**
     * Covers both add-number views and every input, so no tap can reach a handler while disabled.
     */
    public void setInputsEnabled(boolean enabled) {
        etStdCodeNumber.setEnabled(enabled);
        etPhoneNumber.setEnabled(enabled);
        tvNumberLandline.setEnabled(enabled);
        tvNumberMobile.setEnabled(enabled);
        spinnerContacts.setEnabled(enabled);
        viewAddNumber.setEnabled(enabled);
        addNumberButton.setEnabled(enabled);
    }

    public void setSuccessMessage(String message) {
        setStatusVisible(true);
        tvStatus.setTextColor(CompatUtils.getColor(getContext(), R.color.contact_selected));
        tvStatus.setText(message);
    }

    public void showStatusMessage(String message) {
        setStatusVisible(true);
        tvStatus.setTextColor(CompatUtils.getColor(getContext(), R.color.text_dark_3));
        tvStatus.setText(message);
    }

    public void hideStatus() {
        setStatusVisible(false);
    }

    /**
     * Swaps the STD code field for the phone code prefix. It moves the underline and checked state
     * to mobile and clears the landline hint.
     */
    public void selectMobile() {
        Log.vf(TAG, "::setMobileSelected::");
        hideViews(etStdCodeNumber);
        showViews(phoneCode);

        tvNumberLandline.setPaintFlags(tvNumberLandline.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        tvNumberMobile.setPaintFlags(tvNumberLandline.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tvNumberMobile.setChecked(true);
        tvNumberLandline.setChecked(false);
        etPhoneNumber.setHint(null);
    }



    /**
     * Mirror of selectMobile: the STD code field replaces the prefix, landline becomes checked and
     * underlined, and the number field gets a hint.
     */
    public void selectLandline() {
        Log.vf(TAG, "::setLandlineSelected::");
        showViews(etStdCodeNumber);
        hideViews(phoneCode);

        tvNumberLandline.setPaintFlags(tvNumberLandline.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvNumberMobile.setPaintFlags(tvNumberLandline.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);

        tvNumberMobile.setChecked(false);
        tvNumberLandline.setChecked(true);

        etPhoneNumber.setHint("Number");
    }


    /**
     * Lays out the mobile form first, then switches to the STD code field if landline was left
     * checked, so the chosen toggle survives mode changes.
     */
    public void showAddContactView() {
        Log.vf(TAG, "::showAddContactView::");
        tvStatus.setVisibility(INVISIBLE);
        hideViews(viewSpinnerContainer, viewAddNumber, addNumberButton, etStdCodeNumber);
        showViews(tvNumberMobile, tvNumberLandline, etPhoneNumber, phoneCode);
        if(tvNumberLandline.isChecked()) {
            showViews(etStdCodeNumber);
            hideViews(phoneCode);
        }
    }

    /**
     * Hides every entry input, so getSelectedNumber and the other getters fall back to the spinner
     * path.
     */
    public void showChooseContactView() {
        Log.vf(TAG, "::showChooseContactView::");
        tvStatus.setVisibility(INVISIBLE);
        hideViews(tvNumberLandline, tvNumberMobile, etPhoneNumber, viewAddNumber, phoneCode, etStdCodeNumber);
        showViews(viewSpinnerContainer, addNumberButton, tvMessage);
    }

    public void showPrefilledContactView() {
        Log.vf(TAG, "::showPrefilledContactView::");

        showAddContactView();
    }

    public void reset() {
    }

    /**
     * GONE removes the views from layout, unlike the INVISIBLE used for the status row.
     */
    private void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(GONE);
        }
    }

    private void showViews(View... views) {
        for (View view : views) {
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * Reached from the bound view and from addNumberButton. The listener is told first, then the
     * view switches to the entry form.
     */
    @OnClick(R.id.view_add_number)
    public void onAddNumber() {
        Log.vf(TAG, "::onClickAddNumber::");
        listener.onAddNumberRequested();
        showAddContactView();
    }


    /**
     * The view updates before the listener is called, so isLandlineSelected already reflects the
     * new toggle inside the callback.
     */
    @OnClick(R.id.tv_number_mobile)
    public void onClickMobile() {
        selectMobile();
        listener.onMobileSelected();
    }

    @OnClick(R.id.tv_number_landline)
    public void onClickLandline() {
        selectLandline();
        listener.onLandlineSelected();
    }

}
