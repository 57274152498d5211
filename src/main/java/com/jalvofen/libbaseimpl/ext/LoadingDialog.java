/*
 * Keeps the message in a field that lives apart from the view, so setMessage can be called before
 * the view is built or after it is torn down; showMessage copies it into the text view only while
 * one is attached. onSaveInstanceState and onCreate carry the message across recreation, and
 * onCreateView builds the whole panel in code.
 */
package com.jalvofen.libbaseimpl.ext;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A blocking progress dialog: a spinner over an optional message. The message can be changed
 * while the dialog shows. Written in Java so Kotlin callers can use both {@code message = x} and
 * {@code setMessage(x)}.
 */
public class LoadingDialog extends DialogFragment {
    private static final String KEY_MESSAGE = "message";

    private String message = "";
    @Nullable
    private TextView messageView;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        // Null becomes "", so getMessage never returns null and showMessage hides the text line
        // instead of showing an empty one.
        this.message = message == null ? "" : message;
        showMessage();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view draws its own rounded panel, so the dialog gets no frame of its own.
        setStyle(STYLE_NO_FRAME, 0);
        if (savedInstanceState != null) {
            // Brings back the message saved by onSaveInstanceState when the fragment manager
            // recreates the dialog; "" if the key is absent.
            message = savedInstanceState.getString(KEY_MESSAGE, "");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        float density = inflater.getContext().getResources().getDisplayMetrics().density;
        // Sizes are dp scaled by density and truncated by the cast; e.g. at density 2.0 the
        // padding is 40 px and the minimum width 240 px.
        int pad = (int) (20 * density);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth((int) (120 * density));
        GradientDrawable background = new GradientDrawable();
        // An ARGB colour: mostly opaque black behind white text.
        background.setColor(0xCC000000);
        background.setCornerRadius(12 * density);
        root.setBackground(background);
        root.addView(new ProgressBar(inflater.getContext()));
        messageView = new TextView(inflater.getContext());
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, pad / 2, 0, 0);
        root.addView(messageView);
        // Applies a message set before the view existed.
        showMessage();
        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_MESSAGE, message);
    }

    @Override
    public void onDestroyView() {
        // Cleared so a later setMessage only updates the field and never touches a view that is
        // gone.
        messageView = null;
        super.onDestroyView();
    }

    private void showMessage() {
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }
}
