package app.chat.cards;

import app.ui.LiveChatActivity;

import app.forms.FormFragment;

import app.network.JsonHelper;

import app.resources2.ViewResourceIds;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

/**
 * Runnable that opens a form fragment for the card message of a CardViewHolder.
 */
public class DelayedFormOpener implements Runnable {

    public final CardViewHolder cardHolder;

    public DelayedFormOpener(CardViewHolder cardHolder) {
        this.cardHolder = cardHolder;
    }

    @Override
    public void run() {
        // This assumes the holder's view context is a LiveChatActivity. Any other context makes this
        // cast fail.
        FragmentManager fragmentManager = ((LiveChatActivity) CardViewHolder.getActionContainer(cardHolder).getContext()).getSupportFragmentManager();
        FormFragment formFragment = new FormFragment();
        // The result is forwarded only while the holder still has a listener. A null listener
        // drops the result silently.
        formFragment.setResultListener((formAction, messageId, formId, elements) -> {
            if (cardHolder.messageListener != null) {
                cardHolder.messageListener.onInputAction(formAction, messageId, formId, elements);
            }
        });
        Bundle bundle = new Bundle();
        // The form gets the whole message meta as JSON under the "data" key.
        bundle.putString("data", JsonHelper.getGson().toJson(cardHolder.getMessage().getMeta()));
        formFragment.setArguments(bundle);
        // show the form fragment in the fragment container
        fragmentManager.beginTransaction().add(ViewResourceIds.fragmentContainer, formFragment).addToBackStack(null).commit();
    }
}
