/*
 * Binds a chat message that carries an input card with selectable options: it shows the message
 * text, an optional card image and, on the latest message of a chat in status 2, 5 or 6, a
 * tappable field that opens a dialog for choosing options. The dialog lists the options in a
 * RecyclerView through the inner OptionsAdapter, filters them from a search box, and shows the
 * picked options as removable chips. The holder, its adapter, the chip-building callback and the
 * submit button all read and change the same selection list and the preselected value field.
 * Submitting joins the chosen labels into text, serialises the chosen values with Gson and hands
 * both to the result listener.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.CardResultListener;

import style.AppStyle;

import app.color.ColorUtils;

import app.resources2.AttrResources;
import app.resources2.DrawableResources;
import app.resources2.LayoutResources;
import app.resources2.StringRes;
import app.resources2.ViewResourceIds;


import app.ui.LiveChatActivity;

import app.dialogs.AlertDialogHelper;

import images.ImageLoader;

import app.chat.adapter.MessageTextBinder;

import app.network.JsonHelper;

import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.ui.customviews.FlowLayout;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Holds the selection state of one bound card; the state is rebuilt on each bind and on each
 * opening of the dialog.
 */
public class DropdownInputViewHolder extends BaseMessageHolder {
    public TextView placeholderView;
    public ImageView cardImage;
    public TextView statusView;
    /**
     * Raw option objects of the bound input card, each read for "label", "value" and "selected";
     * null when the card has no options.
     */
    private JsonArray options = new JsonArray();
    public ImageView dropdownArrow;
    /**
     * Working selection while the dialog is open, shared by the option rows, the chips and the
     * submit button; it is emptied each time the dialog opens and after a submit.
     */
    private ArrayList<Message.RespondedMessage.Value> selectedValues = new ArrayList<>();
    public OptionsAdapter adapter = null;
    public RelativeLayout dropdownTrigger;
    public LinearLayout optionsContainer;
    public boolean multiple = true;
    /**
     * Zero means no upper limit, since the add checks skip the limit when this is 0.
     */
    public int maxSelection = 0;
    public int minSelection = 0;
    /**
     * Option flagged "selected" in the card data; user actions set it back to null so that
     * rebuilding the chips does not add it again.
     */
    public Message.RespondedMessage.Value selectedValue = null;
    public String selectLabel;
    private CardActionListener actionListener;
    private CardResultListener chatActions;

    /**
     * Looks up and styles the views once per holder; binding later only changes contents,
     * visibility and listeners.
     */
    public DropdownInputViewHolder(@NonNull View itemView, ConstraintLayout containerLayout, CardResultListener chatActions, CardActionListener actionListener) {
        super(itemView);
        setContentLayout(containerLayout);
        this.actionListener=actionListener;
        this.chatActions = chatActions;
        cardImage = itemView.findViewById(ViewResourceIds.cardImage);
        placeholderView = itemView.findViewById(ViewResourceIds.placeholderView);
        placeholderView.setBackground(ColorUtils.createRoundedDrawable(0, ColorUtils.getAttrColor(placeholderView.getContext(), AttrResources.colorSurface), AppStyle.dpToPx(4), 0, 0));
        placeholderView.setTypeface(AppStyle.getRegularTypeface());
        optionsContainer = itemView.findViewById(ViewResourceIds.optionsContainer);
        dropdownTrigger = itemView.findViewById(ViewResourceIds.dropdownTrigger);
        dropdownArrow = itemView.findViewById(ViewResourceIds.dropdownArrow);
        dropdownArrow.setColorFilter(ColorUtils.getAttrColor(dropdownArrow.getContext(), AttrResources.colorIconTint), PorterDuff.Mode.SRC_ATOP);
        statusView = itemView.findViewById(ViewResourceIds.statusView);
        statusView.setTypeface(AppStyle.getRegularTypeface());
    }

    /**
     * Shows the dropdown only for an answerable card and decides whether the footer is hidden,
     * passing that to bindTimestamp at the end.
     */
    @Override
    public void bindMessage(SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);

        TextView messageView = getMessageTextView();
        MessageTextBinder.setMessageText(messageView, message.getContent(), message, true, !message.isLastMessage());

        // Stays true only when there is neither a card image nor an active dropdown.
        boolean hideFooter = true;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(cardImage, message.getMeta().getDisplayCard().getImage(), 10);
            hideFooter = false;
        } else {
            cardImage.setVisibility(View.GONE);
        }
        // The click listener is set even when the image is hidden.
        cardImage.setOnClickListener(v -> actionListener.onImageClick(message));
        // Only the last message with an input card and a known chat can show the dropdown; every
        // other card has it hidden.
        if (message.isLastMessage() && message.getMeta() != null && message.getMeta().getInputCard() != null && chat != null) {
            // The statuses 2, 5 and 6 are the only ones that enable the dropdown.
            if (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) {
                optionsContainer.setVisibility(View.VISIBLE);

                placeholderView.setText(message.getMeta().getInputCard().getPlaceholder());
                // A null options array is allowed later: getItemCount returns 0 and filterOptions
                // returns an empty array.
                options = message.getMeta().getInputCard().getOptions() != null ? message.getMeta().getInputCard().getOptions().getAsJsonArray() : null;
                selectedValue = null;
                if (options != null) {
                    for (int i = 0; i < options.size(); i++) {
                        JsonElement jsonElement = options.get(i);
                        if (jsonElement.isJsonObject()) {
                            JsonObject optionObject = jsonElement.getAsJsonObject();
                            // The loop keeps overwriting, so if options 1 and 3 are both flagged
                            // "selected", option 3 wins.
                            if (optionObject.has("selected") && Boolean.TRUE.equals(optionObject.get("selected").getAsBoolean())) {
                                selectedValue = toValue(optionObject);
                            }

                        }
                    }
                }
                // A null flag counts as single selection.
                multiple = message.getMeta().getInputCard().isMultiple() != null && Boolean.TRUE.equals(message.getMeta().getInputCard().isMultiple());
                maxSelection = message.getMeta().getInputCard().getMaximumSelection();
                minSelection = message.getMeta().getInputCard().getMinimumSelection();
                selectLabel = message.getMeta().getInputCard().getSelectLabel();

                // Preselected option as it was when the message was bound
                Message.RespondedMessage.Value initialValue = selectedValue;
                View.OnClickListener listener = v -> {
                    // Each opening starts from an empty selection, so picks that were not
                    // submitted are dropped.
                    selectedValues.clear();
                    AlertDialog.Builder dialogBuilder = AlertDialogHelper.createBuilder(v.getContext());
                    // The inflater is taken from the context cast to LiveChatActivity, so this
                    // holder must be attached to such an activity.
                    View viewGroup = ((LiveChatActivity) v.getContext()).getLayoutInflater().inflate(LayoutResources.salesiq_chat_options_dropdown_layout, null);
                    dialogBuilder.setView(viewGroup);
                    View optPlaceHolder = viewGroup.findViewById(ViewResourceIds.optPlaceHolder);
                    FlowLayout chip_container = viewGroup.findViewById(ViewResourceIds.chip_container);
                    TextView messagePrompt = viewGroup.findViewById(ViewResourceIds.messagePrompt);
                    // An empty or null label keeps the layout's own prompt text.
                    if (selectLabel != null && selectLabel.length() > 0)
                        messagePrompt.setText(selectLabel);
                    messagePrompt.setTypeface(AppStyle.getBoldTypeface());
                    messagePrompt.setTextColor(ColorUtils.getAttrColor(messagePrompt.getContext(), android.R.attr.textColorTertiary));
                    TextView clear_selection = viewGroup.findViewById(ViewResourceIds.clear_selection);
                    clear_selection.setTypeface(AppStyle.getBoldTypeface());
                    clear_selection.setTextColor(ColorUtils.getAttrColor(clear_selection.getContext(), android.R.attr.textColorTertiary));
                    clear_selection.setPadding(getHorizontalPadding(), getVerticalPadding(), getHorizontalPadding(), getVerticalPadding());
                    messagePrompt.setPadding(getHorizontalPadding(), getVerticalPadding(), getHorizontalPadding(), getVerticalPadding());
                    LiveChatUtil.applySelectableItemBackground(clear_selection);
                    LiveChatUtil.applySelectableItemBackground(messagePrompt);
                    EditText search_bar = viewGroup.findViewById(ViewResourceIds.search_bar);
                    search_bar.setTypeface(AppStyle.getRegularTypeface());
                    RelativeLayout search_border = viewGroup.findViewById(ViewResourceIds.search_border);
                    search_border.getBackground().setColorFilter(ColorUtils.getAttrColor(search_border.getContext(), AttrResources.colorCardBackground), PorterDuff.Mode.SRC_ATOP);
                    TextView no_options = viewGroup.findViewById(ViewResourceIds.no_options);
                    no_options.setVisibility(View.GONE);
                    RecyclerView options_list = viewGroup.findViewById(ViewResourceIds.options_list);
                    // Created before the listeners below so the submit and clear handlers can
                    // dismiss it.
                    AlertDialog dialog = dialogBuilder.create();

                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawableResource(DrawableResources.dialogBackground);
                    }
                    // Seeds the list so the preselected option shows as checked and as a chip when
                    // the dialog opens.
                    if (initialValue!=null && initialValue.getLabel() != null && initialValue.getLabel().length()>0 && !selectedValues.contains(initialValue))
                        selectedValues.add(initialValue);
                    // Rebuilds the chips of the selected options on every selection change
                    options_list.setAdapter(adapter = new OptionsAdapter(options, (selectedValues,callback) -> {
                        // Read from the field at each call, so once a user action sets the field
                        // to null, this block no longer adds a chip for it.
                        Message.RespondedMessage.Value selectedValue= this.selectedValue;
                        // Starts from an empty chip row with the placeholder visible; the prompt
                        // turns to the accent colour only when at least one chip is added below.
                        chip_container.removeAllViews();
                        optPlaceHolder.setVisibility(View.VISIBLE);
                        chip_container.setVisibility(View.GONE);
                        messagePrompt.setTextColor(ColorUtils.getAttrColor(messagePrompt.getContext(), android.R.attr.textColorTertiary));
                        if (selectedValue != null && selectedValue.getLabel() != null && selectedValue.getLabel().length()>0) {
                            // The contains check limits this block to the first rebuild after
                            // seeding; the nested callback below then sees the value already in
                            // the list.
                            if (!selectedValues.contains(selectedValue)) {
                                selectedValues.add(selectedValue);
                                messagePrompt.setTextColor(ColorUtils.getAttrColor(messagePrompt.getContext(), AttrResources.colorAccent));
                                View view = LayoutInflater.from(itemView.getContext()).inflate(LayoutResources.salesiq_chatoption_selectionitem, null);
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                LinearLayout chip = view.findViewById(ViewResourceIds.chip);
                                chip.setLayoutParams(layoutParams);
                                chip.setBackground(ColorUtils.createRoundedDrawable(0, ColorUtils.getAttrColor(chip.getContext(), AttrResources.colorCardBackground), AppStyle.dpToPx(20),AppStyle.dpToPx(1.5f), ColorUtils.getAttrColor(chip.getContext(), AttrResources.colorBorder)));
                                ImageView removeChip = view.findViewById(ViewResourceIds.removeChip);
                                removeChip.setColorFilter(ColorUtils.getAttrColor(removeChip.getContext(), AttrResources.colorCheckTint));
                                TextView chip_label = view.findViewById(ViewResourceIds.chip_label);
                                chip_label.setTextColor(ColorUtils.getAttrColor(chip_label.getContext(), android.R.attr.textColorPrimary));
                                chip_label.setTypeface(AppStyle.getRegularTypeface());
                                chip_label.setText(selectedValue.getLabel());
                                optPlaceHolder.setVisibility(View.INVISIBLE);
                                chip_container.setVisibility(View.VISIBLE);
                                chip_container.addView(view);
                                removeChip.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // notifyDataSetChanged rebinds the rows on the next layout
                                        // pass, so their checkboxes reflect the list as it is
                                        // changed below.
                                        refreshAdapter();
                                        // Unlike the per-item chip handler below, this handler
                                        // does not call the callback itself.
                                        if (!selectedValues.contains(selectedValue))
                                            selectedValues.add(selectedValue);
                                        else
                                            selectedValues.remove(selectedValue);
                                        if (selectedValues.isEmpty())
                                            DropdownInputViewHolder.this.selectedValue = null;
                                    }
                                });
                                // Runs the rebuild again with the preselected value now in the
                                // list.
                                callback.onSelectionChanged(selectedValues, callback);
                            }
                        }
                        // One chip per selected value, in list order; with two values selected,
                        // two chips are added and the placeholder becomes INVISIBLE so it keeps
                        // its space.
                        for (int i = 0; i < selectedValues.size(); i++) {
                            // The index is fixed when the chip is built and is read again when the
                            // remove icon is tapped.
                            final int position = i;
                            messagePrompt.setTextColor(ColorUtils.getAttrColor(messagePrompt.getContext(), AttrResources.colorAccent));
                            View view = LayoutInflater.from(itemView.getContext()).inflate(LayoutResources.salesiq_chatoption_selectionitem, null);
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            LinearLayout chip = view.findViewById(ViewResourceIds.chip);
                            chip.setLayoutParams(layoutParams);
                            chip.setBackground(ColorUtils.createRoundedDrawable(0, ColorUtils.getAttrColor(chip.getContext(), AttrResources.colorCardBackground), AppStyle.dpToPx(20),AppStyle.dpToPx(1.5f), ColorUtils.getAttrColor(chip.getContext(), AttrResources.colorBorder)));
                            ImageView removeChip = view.findViewById(ViewResourceIds.removeChip);
                            removeChip.setColorFilter(ColorUtils.getAttrColor(removeChip.getContext(), AttrResources.colorCheckTint));
                            TextView chip_label = view.findViewById(ViewResourceIds.chip_label);
                            chip_label.setTextColor(ColorUtils.getAttrColor(chip_label.getContext(), android.R.attr.textColorPrimary));
                            chip_label.setTypeface(AppStyle.getRegularTypeface());
                            chip_label.setText(selectedValues.get(i).getLabel());
                            optPlaceHolder.setVisibility(View.INVISIBLE);
                            chip_container.setVisibility(View.VISIBLE);
                            chip_container.addView(view);
                            removeChip.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    refreshAdapter();
                                    // The removal relies on Value equality, and so does the
                                    // contains check used throughout this file.
                                    Message.RespondedMessage.Value item = selectedValues.get(position);
                                    if (!selectedValues.contains(item))
                                        selectedValues.add(item);
                                    else {
                                        selectedValues.remove(item);
                                        // Clearing the field stops the preselected-value block
                                        // above from adding the item back on the next rebuild.
                                        if (item.equals(DropdownInputViewHolder.this.selectedValue))
                                            DropdownInputViewHolder.this.selectedValue = null;
                                    }
                                    if (selectedValues.isEmpty())
                                        DropdownInputViewHolder.this.selectedValue = null;
                                    // Rebuilds the chips right away so the removed item's chip
                                    // disappears.
                                    callback.onSelectionChanged(selectedValues, callback);
                                }
                            });

                        }
                    }));
                    // Options are shown as a plain vertical list.
                    options_list.setHasFixedSize(true);
                    options_list.setLayoutManager(new LinearLayoutManager(v.getContext()));
                    search_bar.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // A blank or whitespace-only query shows the full list again; a
                            // non-blank query is passed to filterOptions untrimmed, so any spaces
                            // must match too.
                            if (charSequence.toString().trim().length() > 0) {
                                JsonArray visibleOptions = filterOptions(charSequence, options);
                                if (visibleOptions.size() == 0) {
                                    no_options.setVisibility(View.VISIBLE);
                                } else {
                                    no_options.setVisibility(View.GONE);
                                }
                                // Only the visible rows change; the selection list is kept, so a
                                // hidden option stays selected.
                                adapter.updateOptions(filterOptions(charSequence, options));
                            } else {
                                adapter.updateOptions(options);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });
                    messagePrompt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Example: with minSelection 2 and one option picked, a toast appears
                            // and the dialog stays open; with nothing picked,
                            // showMinimumSelectionError handles it instead.
                            if (selectedValues.size() > 0) {
                                int selectedCount = selectedValues.size();
                                if (selectedCount < minSelection) {
                                    Toast.makeText(itemView.getContext(), itemView.getContext().getString(StringRes.minSelectionRequired, minSelection), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                dialog.dismiss();
                                // The text sent is the labels joined by ", ", such as "Red, Blue",
                                // and the payload is the Gson JSON of the selected values.
                                chatActions.onInputAction(TextUtils.join(", ", Message.RespondedMessage.Value.getLabels(selectedValues)), Message.MessageType.WidgetInputDropdown, JsonHelper.getGson().toJson(selectedValues), null);
                                // Emptied after the dialog is dismissed and the input is passed
                                // on.
                                selectedValues.clear();
                            } else {
                                showMinimumSelectionError(minSelection);
                            }
                        }
                    });
                    clear_selection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Drops the selection and closes without sending anything; the
                            // preselected value field is left as it is.
                            selectedValues.clear();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // The window is sized to the screen minus 50dp in each dimension, using the
                    // screen size from AppStyle.
                    if (dialog.getWindow() != null)
                        dialog.getWindow().setLayout(AppStyle.getScreenWidth() - AppStyle.dpToPx(50), AppStyle.getScreenHeight() - AppStyle.dpToPx(50));
                };
                // The container and the trigger share one listener, built on this bind so it uses
                // this message's options and limits.
                optionsContainer.setOnClickListener(listener);
                dropdownTrigger.setOnClickListener(listener);
                hideFooter = false;
            } else {
                optionsContainer.setVisibility(View.GONE);
            }
        } else {
            optionsContainer.setVisibility(View.GONE);
        }
        // The footer stays visible when an image or an active dropdown is shown.
        bindTimestamp(message, hideFooter, statusView);

    }

    /**
     * Returns a new array of the option objects whose label contains the query, ignoring case;
     * rows that are not objects, or whose label is missing or JSON null, are skipped.
     */
    public JsonArray filterOptions(CharSequence charSequence, JsonArray options) {
        JsonArray filteredOptions = new JsonArray();
        // The null check in the loop condition makes a null options array give an empty result.
        for (int i = 0; options != null && i < options.size(); i++) {
            JsonElement jsonElement = options.get(i);
            if (jsonElement.isJsonObject()) {
                JsonObject optionObject = jsonElement.getAsJsonObject();
                if (optionObject.get("label") != null && !optionObject.get("label").isJsonNull()) {
                    // Pattern.quote makes the query match literally, so "a.b" matches only a label
                    // that contains "a.b"; "ap" matches both "Apple" and "Grape".
                    if (Pattern.compile(Pattern.quote(charSequence.toString()), Pattern.CASE_INSENSITIVE).matcher(optionObject.get("label").getAsString()).find()) {
                        filteredOptions.add(optionObject);
                    }
                }
            }
        }

        return filteredOptions;
    }

    /**
     * Both "value" and "label" must be present; a JSON-null label gives a null label.
     */
    private Message.RespondedMessage.Value toValue(JsonObject json) {
        // Absent keys make json.get return null, so this call fails unless both keys exist.
        return new Message.RespondedMessage.Value(json.get("value").getAsString(), json.get("label").isJsonNull() ? null : json.get("label").getAsString());
    }

    /**
     * Redraws every row so the checkboxes match the current selection list.
     */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The callback receives itself so an implementation can invoke it again, as the chip builder
     * does.
     */
    public interface OptionSelectionCallback {
        void onSelectionChanged(ArrayList<Message.RespondedMessage.Value> selectedValues,OptionSelectionCallback callback);
    }

    /**
     * Being an inner class, the adapter reads and changes the holder's selection list, preselected
     * value and limits directly.
     */
    public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionViewHolder> {
        public JsonArray options;
        public OptionSelectionCallback callback;

        /**
         * The callback is invoked whenever the selection changes and when a bound row is already
         * selected.
         */
        public OptionsAdapter(JsonArray options, OptionSelectionCallback callback) {
            this.options = options;
            this.callback = callback;
        }

        @NonNull
        @Override
        public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutResources.salesiq_item_option_dropdown, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
            bindOption(holder, position);
        }

        /**
         * Sets the row label and checkbox from the shared selection list and installs the same
         * toggle logic on the row and on its checkbox.
         */
        public void bindOption(OptionViewHolder holder, int position) {
            JsonElement jsonItem = options.get(position);
            if (jsonItem.isJsonObject()) {
                JsonObject jsonObject = jsonItem.getAsJsonObject();
                String label = null;
                // A JSON-null label leaves the row text and the option value's label null.
                if (!jsonObject.get("label").isJsonNull()) {
                    label = jsonObject.get("label").getAsString();
                }
                // Builds the option's value so it can be compared with the entries of the
                // selection list.
                Message.RespondedMessage.Value optionValue = toValue(jsonObject);
                holder.labelView.setText(label);
                if (!selectedValues.contains(optionValue)) {
                    holder.checkBox.setChecked(false);
                } else {
                    holder.checkBox.setChecked(true);
                    // A checked row rebuilds the chips during binding, so a preselected option
                    // gets its chip when its row appears.
                    callback.onSelectionChanged(selectedValues, callback);
                }
                String finalLabel = label;
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Multiple mode toggles only this option and leaves the other rows alone.
                        if (multiple) {
                            if (!selectedValues.contains(optionValue)) {
                                // Example: with maxSelection 2 and two options already chosen, a
                                // third tap only shows the limit toast.
                                if (maxSelection != 0 && selectedValues.size() == maxSelection) {
                                    Toast.makeText(holder.container.getContext(), StringRes.selectionLimitReached, Toast.LENGTH_SHORT).show();
                                } else {
                                    holder.checkBox.setChecked(true);
                                    selectedValues.add(optionValue);
                                }
                            } else {
                                holder.checkBox.setChecked(false);
                                selectedValues.remove(optionValue);
                                // The label is compared ignoring case, so unticking the
                                // preselected option also clears the field and the chip rebuild
                                // does not add it back.
                                if (selectedValue != null && selectedValue.getLabel() != null && selectedValue.getLabel().equalsIgnoreCase(finalLabel))
                                    selectedValue = null;

                            }
                        } else {
                            // Single mode: tapping a new option replaces the whole selection, and
                            // tapping the chosen one empties it.
                            selectedValue = null;
                            if (!selectedValues.contains(optionValue)) {
                                selectedValues.clear();
                                selectedValues.add(optionValue);
                                holder.checkBox.setChecked(true);
                            } else {
                                selectedValues.clear();
                                holder.checkBox.setChecked(false);
                            }
                            // Needed in single mode so the rows that were unticked by the clear
                            // show an empty checkbox.
                            adapter.notifyDataSetChanged();
                        }
                        // Rebuilds the chips after every row tap, including one blocked by the
                        // limit.
                        callback.onSelectionChanged(selectedValues, callback);
                    }
                });

                // Mirrors the row listener for taps that land on the checkbox itself.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (multiple) {
                            if (!selectedValues.contains(optionValue)) {
                                if (maxSelection != 0 && selectedValues.size() == maxSelection) {
                                    Toast.makeText(holder.container.getContext(), StringRes.selectionLimitReached, Toast.LENGTH_SHORT).show();
                                    // The checkbox has already toggled itself by the time this
                                    // listener runs, so it is unticked again when the limit blocks
                                    // the add.
                                    holder.checkBox.setChecked(false);
                                } else {
                                    holder.checkBox.setChecked(true);
                                    selectedValues.add(optionValue);
                                }
                            } else {
                                holder.checkBox.setChecked(false);
                                selectedValues.remove(optionValue);
                                if (selectedValue != null && selectedValue.getLabel() != null && selectedValue.getLabel().equalsIgnoreCase(finalLabel))
                                    selectedValue = null;

                            }
                        } else {
                            selectedValue = null;
                            if (!selectedValues.contains(optionValue)) {
                                selectedValues.clear();
                                selectedValues.add(optionValue);
                                holder.checkBox.setChecked(true);
                            } else {
                                selectedValues.clear();
                                holder.checkBox.setChecked(false);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        callback.onSelectionChanged(selectedValues, callback);
                    }
                });

            }

        }

        @Override
        public int getItemCount() {
            // A null options array shows no rows.
            return options == null ? 0 : options.size();
        }

        /**
         * Looks up and styles the row views once per created row.
         */
        public class OptionViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout container;
            public AppCompatCheckBox checkBox;
            public TextView labelView;

            public OptionViewHolder(@NonNull View itemView) {
                super(itemView);
                container = itemView.findViewById(ViewResourceIds.container);
                checkBox = itemView.findViewById(ViewResourceIds.checkBox);
                labelView = itemView.findViewById(ViewResourceIds.label);
                labelView.setTypeface(AppStyle.getRegularTypeface());
                labelView.setTextColor(ColorUtils.getAttrColor(labelView.getContext(), AttrResources.colorTextPrimary));
            }
        }

        /**
         * Used by the search box: swaps the visible rows and redraws them, while the selection
         * list keeps its contents.
         */
        public void updateOptions(JsonArray options) {
            this.options = options;
            notifyDataSetChanged();
        }

    }

}
