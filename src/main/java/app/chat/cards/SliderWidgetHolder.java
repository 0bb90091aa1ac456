/*
 * Binds a slider card that lets the user pick one option, or a range of options, from the input
 * card's list of values. It uses a Material Slider or a RangeSlider depending on the type fixed at
 * construction. Slider positions are indices into that list, not the values themselves: both
 * sliders run from 0 to size − 1 in steps of 1, and the change listeners and the submit handler
 * map the indices back to strings. The options are reread from the bound message each time they
 * are needed, so the labels and the submitted choice follow whichever message was bound last.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.CardResultListener;

import livechat.ui.view.ViewStyler;

import app.resources2.AttrResources;
import app.resources2.StringRes;
import app.resources2.ViewResourceIds;

import app.color.ColorUtils;

import style.AppStyle;

import livechat.ui.view.DimenUtil;
import app.util.ListUtils;

import app.chat.adapter.MessageTextBinder;

import images.ImageLoader;

import app.network.JsonHelper;


import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class SliderWidgetHolder extends BaseMessageHolder {
    public Slider singleSlider;
    public RangeSlider rangeSlider;
    public TextView valueLabel, minLabel, maxLabel, titleView, timeView;
    public ImageView detailsIcon;
    public LinearLayout sliderContainer, submitLayout;
    public RelativeLayout valueContainer;
    public ConstraintLayout container;
    public CardActionListener actionListener;
    /**
     * Fixed for the holder's lifetime: WidgetSlider selects the single slider, and any other type
     * selects the range slider.
     */
    public Message.MessageType widgetType;

    public SliderWidgetHolder(View itemView, ConstraintLayout containerLayout, CardResultListener actionCallback, Message.MessageType type, CardActionListener detailCallback) {
        super(itemView);
        super.setContentLayout(containerLayout);
        super.setCardResultListener(actionCallback);
        this.widgetType = type;
        this.actionListener = detailCallback;
        this.container=itemView.findViewById(ViewResourceIds.container);
        container.setOnClickListener(null);
        detailsIcon = itemView.findViewById(ViewResourceIds.iv_banner);
        sliderContainer = itemView.findViewById(ViewResourceIds.options_container);
        submitLayout = itemView.findViewById(ViewResourceIds.submit_container);
        titleView=itemView.findViewById(ViewResourceIds.title);
        submitLayout.getBackground().setColorFilter(ColorUtils.getAttrColor(submitLayout.getContext(),AttrResources.buttonBackgroundColor), PorterDuff.Mode.SRC_ATOP);
        titleView.setTypeface(AppStyle.getMediumTypeface());
        titleView.setText(StringRes.livechat_submit_label);
        titleView.setTextColor(ColorUtils.getButtonTextColor(titleView.getContext()));
        singleSlider = itemView.findViewById(ViewResourceIds.single_slider);
        rangeSlider = itemView.findViewById(ViewResourceIds.range_slider);
        valueContainer = itemView.findViewById(ViewResourceIds.slider_value_container);
        // Gives the value label a background with 4 dp rounded corners in the theme's slider value
        // color.
        valueContainer.setBackground(createValueBackground());
        valueLabel = itemView.findViewById(ViewResourceIds.slider_value);
        valueLabel.setTypeface(AppStyle.getRegularTypeface());
        minLabel = itemView.findViewById(ViewResourceIds.min_value);
        minLabel.setTypeface(AppStyle.getRegularTypeface());
        maxLabel = itemView.findViewById(ViewResourceIds.max_value);
        maxLabel.setTypeface(AppStyle.getRegularTypeface());
        timeView = itemView.findViewById(ViewResourceIds.time);
        timeView.setTypeface(AppStyle.getRegularTypeface());
        // fromUser is ignored, so the label follows both drags and values set in bindMessage.
        singleSlider.addOnChangeListener((Slider slider, float value, boolean fromUser) -> {
            updateSingleLabel((int) value);
        });
        rangeSlider.addOnChangeListener((slider, value, fromUser) -> {
            updateRangeLabels(slider);
        });
        // Submit sends the chosen option for a single slider. For a range it sends a formatted
        // "low - high" title, with a JSON array of the two thumb indices as the value.
        submitLayout.setOnClickListener((v) -> {
            String title = null;
            String value = null;
            List<String> values = getOptionValues(getMessage());
            if (!values.isEmpty() && actionCallback != null) {
                Message.MessageType messageType;
                if (type == Message.MessageType.WidgetSlider) {
                    messageType = Message.MessageType.WidgetSlider;
                    // The slider value is an index; for example, options ["1","5","10"] with the
                    // thumb at 2 send "10" as both title and value.
                    title = values.get((int) singleSlider.getValue());
                    value = title;
                } else {
                    messageType = Message.MessageType.WidgetRangeSlider;
                    // For example, options ["100","500","1000"] with thumbs at 0 and 2 give the
                    // title "100 - 1,000" in an English locale and the value ["0","2"]. The range
                    // options must parse as integers.
                    List<Integer> indices = ListUtils.map(rangeSlider.getValues(), Float::intValue);
                    if (indices.size() > 1) {
                        List<String> options = getOptionValues(getMessage());
                        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
                        title = format.format(Integer.parseInt(options.get(indices.get(0)))) + " - " + format.format(Integer.parseInt(options.get(indices.get(1))));
                        value = JsonHelper.getGson().toJson(ListUtils.map(rangeSlider.getValues(), value1 -> String.valueOf(value1.intValue())));
                    }
                }
                // Nothing is sent when the title stays null or empty, for instance when the range
                // slider holds fewer than two values.
                if (title != null && !TextUtils.isEmpty(title)) {
                    actionCallback.onInputAction(title, messageType, value, null);
                }
            }
        });
        detailsIcon.setOnClickListener((view) -> {
            Message message = getMessage();
            detailCallback.onImageClick(message);
        });
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {

        super.bindMessage(chat, message);

        // Re-applied on each bind from the theme's card background attribute.
        applyBackgroundColor(container,AttrResources.cardBackgroundColor);

        MessageTextBinder.setMessageText(getMessageTextView(), message.getContent(), message, isIncomingMessage(), !message.isLastMessage());


        boolean hidden = true;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            detailsIcon.setVisibility(View.VISIBLE);
            hidden = false;
            ImageLoader.loadImage(detailsIcon, message.getMeta().getDisplayCard().getImage(), 10.0f);
        } else {
            detailsIcon.setVisibility(View.GONE);
        }


        // Same gate as the other cards: last message, non-null chat with status 2, 5 or 6, and an
        // input card.
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
            hidden = false;
            sliderContainer.setVisibility(View.VISIBLE);
            submitLayout.setVisibility(View.VISIBLE);
            // The full accent color tints the thumb and the active track. The accent passed
            // through applyAlpha with 14 tints the inactive track, and with 54 the inactive ticks.
            // White passed through applyAlpha with 54 tints the active ticks.
            int accentColor = ColorUtils.getAttrColor(itemView.getContext(), AttrResources.sliderAccentColor);
            int baseColorWithOpacity = ColorUtils.applyAlpha(accentColor, 14);
            int textColorWithOpacity = ColorUtils.applyAlpha(accentColor, 54);
            int colorWithOpacity = ColorUtils.applyAlpha(Color.WHITE, 54);

            List<String> values = getOptionValues(message);
            if (widgetType == Message.MessageType.WidgetSlider) {
                ViewStyler.setGone(rangeSlider);
                ViewStyler.setVisible(singleSlider);
                styleSingleSlider(colorWithOpacity, textColorWithOpacity, baseColorWithOpacity, accentColor);
                singleSlider.setStepSize(1);
                singleSlider.setValueFrom(0f);
                singleSlider.setValueTo(values.size() - 1);
                if (message.getMeta() != null && message.getMeta().getInputCard() != null && message.getMeta().getInputCard().getDefaultValue() != null) {
                    // The default value is matched by string equality against the options, and its
                    // index becomes the thumb position; no match falls back to position 0.
                    int position = ListUtils.indexOfFirst(values, (value) -> Objects.equals(value, message.getMeta().getInputCard().getDefaultValue()));
                    if (position > -1) {
                        singleSlider.setValue((float) position);
                    } else {
                        singleSlider.setValue(0f);
                    }
                } else {
                    singleSlider.setValue(0f);
                }
                // Updated directly so the label matches this message even if setting the value
                // fires no change callback.
                updateSingleLabel((int) singleSlider.getValue());
            } else {
                ViewStyler.setGone(singleSlider);
                ViewStyler.setVisible(rangeSlider);
                styleRangeSlider(colorWithOpacity, textColorWithOpacity, baseColorWithOpacity, accentColor);
                rangeSlider.setStepSize(1);
                rangeSlider.setValueFrom(0f);
                rangeSlider.setValueTo(values.size() - 1);
                // The range starts on the first two positions; with a single option no values are
                // set.
                if (values.size() > 1) {
                    rangeSlider.setValues(0f, 1f);
                }
                // Keeps the two thumbs at least one step apart, so the low index stays below the
                // high one.
                rangeSlider.setMinSeparationValue(1f);
                updateRangeLabels(rangeSlider);
            }
            // The end labels show the first and last option strings.
            minLabel.setText(values.get(0).toString());
            maxLabel.setText(values.get(values.size() - 1).toString());
        } else {
            submitLayout.setVisibility(View.GONE);
            sliderContainer.setVisibility(View.GONE);
        }
        bindTimestamp(message, hidden, timeView);
    }

    /**
     * Shows the option at the given index, only for the single-slider type; an empty option list
     * leaves the label unchanged.
     */
    public final void updateSingleLabel(int position) {
        List<String> options = getOptionValues(getMessage());
        if (!options.isEmpty() && widgetType == Message.MessageType.WidgetSlider) {
            valueLabel.setText(options.get(position));
        }
    }

    /**
     * Uses the same "low - high" format as the submit title, so the options must parse as
     * integers.
     */
    public final void updateRangeLabels(RangeSlider slider) {
        List<Integer> indices = ListUtils.map(slider.getValues(), Float::intValue);
        if (indices.size() > 1) {
            List<String> options = getOptionValues(getMessage());
            NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
            valueLabel.setText(format.format(Integer.parseInt(options.get(indices.get(0)))) + " - " + format.format(Integer.parseInt(options.get(indices.get(1)))));
        }
    }

    /**
     * The thumb color also tints the active track. The slider's own popup label is turned off
     * because valueLabel shows the value. styleRangeSlider applies the identical settings, so the
     * two should be changed together.
     */
    public final void styleSingleSlider(int tickActiveTint, int tickInactiveTint, int trackTint, int thumbTint) {
        singleSlider.setTickTintList(ColorStateList.valueOf(tickActiveTint));
        singleSlider.setTickActiveTintList(ColorStateList.valueOf(tickActiveTint));
        singleSlider.setTickInactiveTintList(ColorStateList.valueOf(tickInactiveTint));
        // The ticks keep their default radius: Material 1.4 (the pinned version) cannot set it.
        singleSlider.setTrackTintList(ColorStateList.valueOf(trackTint));
        singleSlider.setTrackActiveTintList(ColorStateList.valueOf(thumbTint));
        singleSlider.setTrackHeight(DimenUtil.dpToPx(4));
        singleSlider.setThumbTintList(ColorStateList.valueOf(thumbTint));
        singleSlider.setThumbRadius(DimenUtil.dpToPx(8));
        singleSlider.setHaloRadius(DimenUtil.dpToPx(18));
        singleSlider.setLabelBehavior(LabelFormatter.LABEL_GONE);
    }

    public final void styleRangeSlider(int tickActiveTint, int tickInactiveTint, int trackTint, int thumbTint) {
        rangeSlider.setTickTintList(ColorStateList.valueOf(tickActiveTint));
        rangeSlider.setTickActiveTintList(ColorStateList.valueOf(tickActiveTint));
        rangeSlider.setTickInactiveTintList(ColorStateList.valueOf(tickInactiveTint));
        // The ticks keep their default radius: Material 1.4 (the pinned version) cannot set it.
        rangeSlider.setTrackTintList(ColorStateList.valueOf(trackTint));
        rangeSlider.setTrackActiveTintList(ColorStateList.valueOf(thumbTint));
        rangeSlider.setTrackHeight(DimenUtil.dpToPx(4));
        rangeSlider.setThumbTintList(ColorStateList.valueOf(thumbTint));
        rangeSlider.setThumbRadius(DimenUtil.dpToPx(8));
        rangeSlider.setHaloRadius(DimenUtil.dpToPx(18));
        rangeSlider.setLabelBehavior(LabelFormatter.LABEL_GONE);
    }

    /**
     * Expects a non-null meta, which is read without a check, and returns an empty new list when
     * there is no input card.
     */
    public static List<String> getOptionValues(Message message) {
        if(message.getMeta().getInputCard() != null) {
            return message.getMeta().getInputCard().getValues();
        }
        return new ArrayList<>();
    }

    /**
     * Each holder builds its own drawable with 4 dp corners in the slider value background color.
     */
    public final GradientDrawable createValueBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DimenUtil.dpToPx(4));
        drawable.setColor(ColorUtils.getAttrColor(itemView.getContext(),AttrResources.sliderValueBackgroundColor));
        return drawable;
    }

}
