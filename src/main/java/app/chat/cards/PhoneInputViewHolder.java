/*
 * Shows a chat message as a card that can carry an image and, on the latest message of a chat
 * whose status is 2, 5 or 6 and that has an input card, a phone entry box with a country dial-code
 * selector and a send button. The number and dial code are kept as a draft in a shared
 * MessageTextBinder table under "value" and "ccode". This holder's TextWatcher writes both on each
 * edit once addInputWatcher has attached it, and the country picker writes "ccode". bindMessage
 * restores the draft, or builds it from the card's preset or from a default code taken from the
 * network or locale. On send, code and number are joined and matched against a phone pattern, then
 * passed to the CardResultListener, or else an error is shown.
 */
package app.chat.cards;

import app.color.ColorUtils;
import app.color.CountryCodes;

import app.resources2.AttrResources;
import app.resources2.StringRes;
import app.resources2.StringResourceIds;
import app.resources2.ViewResourceIds;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.CardResultListener;

import style.AppStyle;

import app.chat.adapter.MessageTextBinder;
import images.ImageLoader;
import app.dialogs.AlertDialogHelper;
import app.ui.LiveChatActivity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.models.ConversationFieldRepository;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class PhoneInputViewHolder extends BaseMessageHolder implements TextWatcher {

    /**
     * countryCodeText also acts as state: onTextChanged copies its current text into "ccode".
     */
    public TextView countryCodeText,errorText, statusText;
    public EditText inputField;
    public LinearLayout inputContainer, countryPickerLayout;
    public RelativeLayout submitButton;
    /**
     * Holds the draft between binds. Send reads only this table, never the fields directly.
     */
    public MessageTextBinder dataStore;
    public ImageView iconView;
    /**
     * Receives the submitted number. The CardActionListener goes to the superclass and handles
     * image clicks.
     */
    public CardResultListener actionListener;
    public ImageView displayImage;

    public PhoneInputViewHolder(View view, ConstraintLayout container, CardResultListener messageAdapter, MessageTextBinder dataStore, CardActionListener actionListener) {
        super(view, actionListener);
        setContentLayout(container);
        this.actionListener = messageAdapter;
        this.dataStore = dataStore;
        displayImage=view.findViewById(ViewResourceIds.displayCardImage);
        countryPickerLayout = view.findViewById(ViewResourceIds.countryCodeLayout);
        countryCodeText = view.findViewById(ViewResourceIds.countryCodeText);
        countryCodeText.setTypeface(AppStyle.getRegularTypeface());
        iconView = view.findViewById(ViewResourceIds.countryCodeDropdownIcon);
        inputField = view.findViewById(ViewResourceIds.phoneInputField);
        int color = ColorUtils.getAttrColor(inputField.getContext(), AttrResources.inputBackgroundColor);
        int out = AppStyle.dpToPx(4.0F);
        Drawable drawable = ColorUtils.createRoundedDrawable(0, color, out, 0, 0);
        inputField.setBackground(drawable);
        inputField.setTypeface(AppStyle.getRegularTypeface());
        applyInputStyle(inputField);
        inputContainer = view.findViewById(ViewResourceIds.phoneInputLayout);
        submitButton = view.findViewById(ViewResourceIds.inputSendButton);
        errorText = view.findViewById(ViewResourceIds.inputErrorText);
        errorText.setTypeface(AppStyle.getRegularTypeface());
        statusText=view.findViewById(ViewResourceIds.phoneStatusText);
        statusText.setTypeface(AppStyle.getRegularTypeface());
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        MessageTextBinder.setMessageText(getMessageTextView(), message.getContent(), message, isIncomingMessage(), !message.isLastMessage());
        // The dropdown icon is tinted again from the theme attribute on each bind.
        iconView.setColorFilter(ColorUtils.getAttrColor(iconView.getContext(), AttrResources.dropdownIconColor));
        boolean hasDisplayImage=message.getMeta() !=null && message.getMeta().getDisplayCard()!=null && message.getMeta().getDisplayCard().getImage() !=null;
        if(hasDisplayImage) {
            displayImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(displayImage,message.getMeta().getDisplayCard().getImage(), 10.0f);
        }
        else{
            displayImage.setVisibility(View.GONE);
        }
        displayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCardActionListener().onImageClick(message);
            }
        });

        // Stays true unless the input box is shown below. It decides hiding the container and the
        // timestamp flag.
        boolean greet=true;
        // The box is offered only on the last message of a non-null chat with status 2, 5 or 6.
        // Otherwise the container is hidden further down.
        if(message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)) {
            if (message.getMeta() != null && message.getMeta().getInputCard() != null) {
                inputContainer.setVisibility(View.VISIBLE);
                inputField.setHint(message.getMeta().getInputCard().getPlaceholder());
                String text = null;
                String ccode = null;
                // Either key may be missing from the stored table.
                Hashtable table = dataStore.getInputValues();
                if (table != null) {
                    text = (String) table.get("value");
                    ccode = (String) table.get("ccode");
                }
                // The full country list is fetched on each bind, and the picker's adapter starts
                // from it.
                ArrayList<ConversationFieldRepository> countryCodes= CountryCodes.getCountries();
                // The draft wins only when its number is non-empty. A table holding just a code
                // chosen in the picker falls through to the later branches.
                if (text != null && text.length() > 0) {
                    inputField.setText(text);
                    inputField.setSelection(inputField.getText().toString().length());
                    // When the draft has no "ccode", this sets null and the label shows empty
                    // text.
                    countryCodeText.setText(ccode);
                } else if(message.getMeta()!=null && message.getMeta().getInputCard()!=null && (message.getMeta().getInputCard().getValue()!=null || message.getMeta().getInputCard().getCountryCode()!=null)) {
                    Hashtable<String, String> input = new Hashtable<>();
                    String val=message.getMeta().getInputCard().getValue();
                    if(val !=null) {
                        // Strip the country code from a prefilled number
                        if (message.getMeta().getInputCard().getCountryCode() != null && val.contains(message.getMeta().getInputCard().getCountryCode())) {
                            // For example, code "+91" and value "+919876543210" leave
                            // "9876543210". replace removes every occurrence of the code in the
                            // value.
                            val = val.replace(message.getMeta().getInputCard().getCountryCode(), "");
                        }
                        input.put("value", val);

                    }
                    String code;
                    if(message.getMeta().getInputCard().getCountryCode() != null){
                        code=message.getMeta().getInputCard().getCountryCode();
                        input.put("ccode", message.getMeta().getInputCard().getCountryCode());
                    }else{
                        // A default code is shown and also written into the table, so submit
                        // sees it even if the user never edits the field.
                        code=defaultCountryCode();
                        if (code != null) {
                            input.put("ccode", code);
                        }
                    }
                    // The new table holds only the keys found above. When the card gives only a
                    // code, it has no "value".
                    dataStore.setInputValues(input);
                    // val is null when the card supplied only a country code, which leaves the
                    // field empty.
                    inputField.setText(val);
                    inputField.setSelection(inputField.getText().toString().length());
                    countryCodeText.setText(code);
                }else {
                    // In this branch the default code is only displayed, not stored. It reaches
                    // the table on the first edit, when onTextChanged copies the label. Until then
                    // ccode is null and send shows the error.
                    inputField.setText(null);
                    String code=defaultCountryCode();
                    countryCodeText.setText(code);
                }
                // Posting defers focus and the keyboard until after this bind has returned.
                inputField.post(new Runnable() {
                    @Override
                    public void run() {
                        inputField.requestFocus();
                        LiveChatUtil.showKeyboard(inputField);
                    }
                });

                String value = inputField.getText().toString().trim();
                // The bind-time check runs on the number alone, without the dial code, and empty
                // input shows no error. For example, "12345" is too short for either alternative
                // of the pattern, so the error shows.
                boolean shouldShowError = value.length() > 0 && !Pattern.compile("((?:\\+?\\d{1,3}[-. ]*)?(?:[(]?\\d{3}[-. )]*\\d{3}[-. ]*\\d{4,5}(?: *x\\d+)?|\\d{8,11}))").matcher(value).matches();
                renderError(shouldShowError, message.getMeta());
                setupInputField(inputField);

                applyRoundedBackground(submitButton, AppStyle.dpToPx(3.0F), AttrResources.buttonBackgroundColor);
                // These restyle the field and its container on each bind, replacing the background
                // the constructor set on the field.
                applyRoundedBackground(inputField, AppStyle.dpToPx(3.0F), AttrResources.inputBackgroundColor);
                applyRoundedBackground(inputContainer, AppStyle.dpToPx(3.0F), AttrResources.inputBackgroundColor);

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String text = null;
                        String ccode = null;
                        Hashtable table = dataStore.getInputValues();
                        if (table != null) {
                            text = (String) table.get("value");
                            ccode = (String) table.get("ccode");
                        }
                        // The code is matched glued to the number with no space. For example, "+1"
                        // and "5551234567" are checked as "+15551234567". A missing ccode fails
                        // the check.
                        if (text != null && text.trim().length() > 0 && ccode != null && Pattern.compile("((?:\\+?\\d{1,3}[-. ]*)?(?:[(]?\\d{3}[-. )]*\\d{3}[-. ]*\\d{4,5}(?: *x\\d+)?|\\d{8,11}))").matcher(ccode.trim() + text.trim()).matches()) {
                            // The sent string has a space between the parts, such as "+1
                            // 5551234567", and is passed as both the text and the value.
                            String phone = ccode.trim() + " " + text.trim();
                            actionListener.onInputAction(phone, Message.MessageType.WidgetInputTelephone, phone, null);
                            // Clearing the store keeps the next bind from restoring the number
                            // that was just sent.
                            dataStore.setInputValues(null);
                        } else {
                            renderError(true, message.getMeta());
                        }
                    }
                });
                // A new dialog, adapter and search watcher are built on every tap.
                countryPickerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The casts require the view's context to be a LiveChatActivity. Any other
                        // context throws ClassCastException here.
                        AlertDialog.Builder sBuilder = AlertDialogHelper.createBuilder((LiveChatActivity) v.getContext());
                        LayoutInflater mInflater = ((LiveChatActivity) v.getContext()).getLayoutInflater();
                        View content = mInflater.inflate(StringResourceIds.countryCodeDialog, null);
                        sBuilder.setView(content);
                        EditText searchfield = content.findViewById(ViewResourceIds.countrySearchField);
                        searchfield.setTypeface(AppStyle.getRegularTypeface());
                        searchfield.requestFocus();
                        applyInputStyle(searchfield);
                        RecyclerView list = content.findViewById(ViewResourceIds.countryCodeList);
                        // The dialog is created before the adapter so that the selection callback
                        // can capture it and dismiss it.
                        final AlertDialog dialog = sBuilder.create();
                        // The adapter starts from the list fetched at bind time.
                        CountryCodeAdapter adapter = new CountryCodeAdapter(countryCodes, new CountrySelectionListener() {
                            @Override
                            public void onCountrySelected(ConversationFieldRepository country) {
                                countryCodeText.setText(country.getDialCode());
                                // Keeps any existing "value" and only sets "ccode". A table is
                                // created when the store has none.
                                Hashtable table = dataStore.getInputValues();
                                if (table == null) {
                                    table = new Hashtable();
                                }
                                table.put("ccode", country.getDialCode());
                                dataStore.setInputValues(table);
                                dialog.dismiss();
                            }
                        });
                        list.setAdapter(adapter);
                        list.setHasFixedSize(true);
                        list.setLayoutManager(new LinearLayoutManager(v.getContext()));
                        searchfield.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // A non-blank query filters by its trimmed text. A blank query
                                // restores the full list.
                                if (s.toString().trim().length() > 0) {
                                    adapter.setItems(CountryCodes.searchCountries(s.toString().trim()));
                                } else {
                                    adapter.setItems(CountryCodes.getCountries());
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        // The window exists once create() has run. Its gravity is set to TOP
                        // before showing.
                        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                        wmlp.gravity = Gravity.TOP;
                        dialog.getWindow().setAttributes(wmlp);
                        dialog.show();
                        ((InputMethodManager) (countryCodeText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                });
                greet=false;
            }
        }
        if(greet){
            inputContainer.setVisibility(View.GONE);
        }
        // Without an input card the flag also depends on the display image
        bindTimestamp(message, greet && !hasDisplayImage,statusText);
    }

    /**
     * Called by CountryCodeAdapter with the tapped row's country.
     */
    public interface CountrySelectionListener{
        void onCountrySelected(ConversationFieldRepository country);
    }

    /**
     * Shows the first error string from the input card, or the default invalid-phone text when
     * that list is null or empty. If the card is null, the line becomes visible with its old text.
     * Callers here pass a non-null meta.
     */
    private void renderError(boolean show, Message.Meta meta) {
        if (show) {
            errorText.setVisibility(View.VISIBLE);
            if (meta.getInputCard() != null) {
                List<String> errors = meta.getInputCard().getError();
                if (errors != null && errors.size() > 0) {
                    errorText.setText(String.valueOf(errors.get(0)));
                } else {
                    errorText.setText(StringRes.invalidPhoneNumber);
                }
            }
        } else {
            errorText.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the error until the next failed send or bind.
        errorText.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Unlike a fresh table, this merges into the existing one. "ccode" is copied from the
        // label, so a displayed default code is stored on the first keystroke.
        Hashtable table=dataStore.getInputValues();
        if(table==null){
            table=new Hashtable();
        }
        table.put("value", s.toString());
        table.put("ccode", countryCodeText.getText().toString());
        dataStore.setInputValues(table);
    }

    /**
     * Pairs with addInputWatcher. Once removed, edits no longer reach the store that send reads.
     */
    public void removeInputWatcher() {
        inputField.removeTextChangedListener(this);
    }

    public void addInputWatcher() {
        inputField.addTextChangedListener(this);
    }

    /**
     * The network country is used first, and the locale country only when the network value is
     * null or empty. Exceptions are logged, and the
     * lookup still runs on whatever value was found, possibly null.
     */
    public final String defaultCountryCode(){
        String countrycode = null;
        try {
            TelephonyManager tm = (TelephonyManager) inputField.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // A null service skips straight to the locale fallback.
            if (tm != null)
                countrycode = tm.getNetworkCountryIso();
            if (countrycode == null || countrycode.isEmpty()) {
                Locale locale = inputField.getContext().getResources().getConfiguration().locale;
                countrycode = locale.getCountry();
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        return CountryCodes.getDialCode(countrycode);
    }

    /**
     * Lists countries as "name (dial code)" rows and reports a tapped row through
     * CountrySelectionListener. setItems swaps the list during search.
     */
    public class CountryCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<ConversationFieldRepository> items;
        public CountrySelectionListener listener;

        public CountryCodeAdapter(ArrayList<ConversationFieldRepository> items, CountrySelectionListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // A null list is shown as empty.
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(StringResourceIds.countryCodeItem, parent, false);
            return new CountryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because onCreateViewHolder creates only CountryViewHolder.
            CountryViewHolder viewHolder = ((CountryViewHolder) holder);
            bindItem(viewHolder, position);
        }

        /**
         * Replaces the list and rebinds every row. Any later bind reads the new list by position.
         */
        public void setItems(ArrayList<ConversationFieldRepository> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void bindItem(CountryViewHolder viewHolder, final int position) {
            final ConversationFieldRepository country = items.get(position);
            // For example, name "France" with dial code "+33" shows "France (+33)".
            viewHolder.nameText.setText(country.getName() + " (" + country.getDialCode() + ")");
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the entry captured at this bind, so a recycled row reports the
                    // country it now shows.
                    listener.onCountrySelected(country);
                }
            });
        }

        public class CountryViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public LinearLayout container;

            /**
             * Finds the row views and applies the regular typeface and the theme's list text
             * color.
             */
            public CountryViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(ViewResourceIds.countryItemLayout);
                nameText = itemView.findViewById(ViewResourceIds.countryItemText);
                nameText.setTypeface(AppStyle.getRegularTypeface());
                nameText.setTextColor(ColorUtils.getAttrColor(nameText.getContext(), AttrResources.listItemTextColor));
            }
        }
    }
}
