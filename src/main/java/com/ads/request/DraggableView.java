/*
 * Builds its whole layout in code: DragCallbacks gathers texts, color resource ids, a threshold, a
 * store URL and listeners, and create() passes the builder to the constructor. The header text,
 * colors, hint and first button labels are read once there. The threshold, store URL, feedback
 * texts and listeners are read from the kept builder when events arrive. Every rating change goes
 * first to the RatingDialogListener, then by threshold to the DragForwarder or SwipeForwarder
 * built around this dialog. The same two buttons serve both screens, and onClick tells them apart
 * by whether the feedback field is visible.
 */
package com.ads.request;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

/**
 * The rating dialog AdReq.showRatingDialog builds with DragCallbacks. A rating at or above the
 * threshold opens the store page; a lower one turns the dialog into a feedback form whose text
 * goes to the SourceCallback. Never stops it showing again ("RatingDialogNever" in the "DB"
 * preferences).
 */
public final class DraggableView extends AppCompatDialog
        implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {
    /**
     * Stored under this key in the private "DB" preferences; show() reads it, and the Never button
     * sets it to true.
     */
    private static final String NEVER_KEY = "RatingDialogNever";
    /**
     * Kept after construction because the event handlers read the threshold, store URL, feedback
     * texts and listeners from it, so setter calls made after create() still affect those.
     */
    private final DragCallbacks builder;
    private final SharedPreferences preferences;
    private final DragCallbacks.DragCallback dragCallback = new DragForwarder(this);
    private final DragCallbacks.SwipeCallback swipeCallback = new SwipeForwarder(this);
    private final TextView header;
    private final RatingBar ratingBar;
    private final EditText feedback;
    private final Button negativeButton;
    private final Button positiveButton;

    DraggableView(DragCallbacks builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;
        preferences = context.getSharedPreferences("DB", Context.MODE_PRIVATE);
        // Converts 16 density-independent pixels to pixels: density 2.0 gives 32 and density 1.5
        // gives 24, and rounding keeps the result an int.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        // The color setters hold resource ids that go through ContextCompat.getColor, so all four
        // must be set before create(). An unset id stays 0, which is not a valid resource id.
        layout.setBackgroundColor(ContextCompat.getColor(context, builder.backgroundColor));
        header = new TextView(context);
        header.setText(builder.headerText);
        header.setTextSize(builder.textSize);
        header.setTextColor(ContextCompat.getColor(context, builder.headerColor));
        layout.addView(header);
        ratingBar = new RatingBar(context);
        // Whole steps over five stars make touch ratings run from 1.0 to 5.0, and these are the
        // values the threshold is compared with.
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, builder.accentColor)));
        ratingBar.setOnRatingBarChangeListener(this);
        // A RatingBar shows numStars only at wrap_content width.
        layout.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        feedback = new EditText(context);
        feedback.setHint(builder.feedbackHint);
        feedback.setTextColor(ContextCompat.getColor(context, builder.textColor));
        // Hidden until handleSwipe shows it. Its visibility is also the screen flag that onClick
        // reads, so changing it anywhere else changes what the buttons do.
        feedback.setVisibility(View.GONE);
        layout.addView(feedback);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        layout.addView(buttons);
        // The buttons are added in this order, so with END gravity the Never slot sits to the left
        // of the Later slot. The same two views later become Cancel and Submit.
        negativeButton = addButton(buttons, builder.neverText);
        positiveButton = addButton(buttons, builder.laterText);
        setContentView(layout);
    }

    /**
     * Every button gets this dialog as its click listener, so onClick identifies a button by
     * comparing the view with negativeButton and positiveButton.
     */
    private Button addButton(LinearLayout buttons, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(ContextCompat.getColor(getContext(), builder.textColor));
        button.setOnClickListener(this);
        buttons.addView(button);
        return button;
    }

    /**
     * Does nothing once the user has chosen Never.
     */
    @Override
    public void show() {
        // The flag is false until Never is pressed. It stays in preferences across launches and
        // nothing here resets it, so from then on show() does nothing.
        if (!preferences.getBoolean(NEVER_KEY, false)) {
            super.show();
        }
    }

    @Override
    public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
        // The listener hears every rating before the branch, whether or not the change came from
        // the user.
        builder.ratingListener.onRatingSelected(rating, fromUser);
        // With threshold 4, ratings 4 and 5 take the drag path and ratings 1 to 3 the swipe path.
        // An unset threshold of 0 sends every rating down the drag path.
        if (rating >= builder.threshold) {
            dragCallback.onDrag(this, rating, fromUser);
        } else {
            swipeCallback.onSwipe(this, rating, fromUser);
        }
    }

    /**
     * A rating at or above the threshold: opens the store page and closes the dialog.
     */
    void handleDrag(DraggableView draggableView, float rating, boolean fromUser) {
        // The parameters go unused; the builder's storeUrl at this moment decides which page
        // opens.
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.storeUrl)));
        dismiss();
    }

    /**
     * A rating below the threshold: switches the dialog to the feedback form.
     */
    void handleSwipe(DraggableView draggableView, float rating, boolean fromUser) {
        // After this the rating bar is gone, so no further user rating arrives, and the same
        // buttons now act as Cancel and Submit.
        header.setText(builder.feedbackTitle);
        ratingBar.setVisibility(View.GONE);
        feedback.setVisibility(View.VISIBLE);
        negativeButton.setText(builder.cancelText);
        positiveButton.setText(builder.submitText);
    }

    /**
     * Never and Later on the rating view, Cancel and Submit on the feedback form: Never stores its
     * flag, Submit hands the typed text on, and every button closes the dialog.
     */
    @Override
    public void onClick(View view) {
        // Outcomes: Submit hands on the typed text, which may be empty; Never stores the flag;
        // Later and Cancel only close the dialog.
        boolean feedbackForm = feedback.getVisibility() == View.VISIBLE;
        if (view == positiveButton && feedbackForm) {
            // sourceCallback has no default, so setUrlSelectListener must be called before a
            // Submit can succeed.
            builder.sourceCallback.onSourceSelected(feedback.getText().toString());
        } else if (view == negativeButton && !feedbackForm) {
            // apply() updates the in-memory preferences at once and writes to disk later, so a
            // show() right after this already sees the flag.
            preferences.edit().putBoolean(NEVER_KEY, true).apply();
        }
        dismiss();
    }

    /**
     * Builder of the rating dialog. Colours are color resource ids; the texts come as they are.
     */
    public static final class DragCallbacks {
        private final Context context;
        private float textSize;
        private float threshold;
        private String headerText;
        private String laterText;
        private String neverText;
        private String feedbackTitle;
        private String feedbackHint;
        private String submitText;
        private String cancelText;
        private String storeUrl;
        private int headerColor;
        private int textColor;
        private int backgroundColor;
        private int accentColor;
        /**
         * Starts as DEFAULT so that onRatingChanged can call it without a null check; passing null
         * to the setter removes that guarantee.
         */
        private RatingDialogListener ratingListener = RatingDialogListener.DEFAULT;
        private SourceCallback sourceCallback;

        public DragCallbacks(Context context) {
            this.context = context;
        }

        public void setTextSize(float textSize) {
            this.textSize = textSize;
        }

        public void setThreshold(float threshold) {
            this.threshold = threshold;
        }

        public void setHeaderText(String headerText) {
            this.headerText = headerText;
        }

        public void setHeaderColor(int headerColor) {
            this.headerColor = headerColor;
        }

        public void setLaterText(String laterText) {
            this.laterText = laterText;
        }

        public void setNeverText(String neverText) {
            this.neverText = neverText;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setFeedbackTitle(String feedbackTitle) {
            this.feedbackTitle = feedbackTitle;
        }

        public void setFeedbackHint(String feedbackHint) {
            this.feedbackHint = feedbackHint;
        }

        public void setSubmitText(String submitText) {
            this.submitText = submitText;
        }

        public void setCancelText(String cancelText) {
            this.cancelText = cancelText;
        }

        public void setAccentColor(int accentColor) {
            this.accentColor = accentColor;
        }

        public void setStoreUrl(String storeUrl) {
            this.storeUrl = storeUrl;
        }

        public void setRatingListener(RatingDialogListener ratingListener) {
            this.ratingListener = ratingListener;
        }

        public void setUrlSelectListener(SourceCallback sourceCallback) {
            this.sourceCallback = sourceCallback;
        }

        /**
         * Each call builds a new dialog that keeps a reference to this builder, so two dialogs
         * from one builder both see its later setter changes.
         */
        public DraggableView create() {
            return new DraggableView(this);
        }

        /**
         * Receives a rating at or above the threshold.
         */
        public interface DragCallback {
            void onDrag(DraggableView draggableView, float rating, boolean fromUser);
        }

        /**
         * Receives a rating below the threshold.
         */
        public interface SwipeCallback {
            void onSwipe(DraggableView draggableView, float rating, boolean fromUser);
        }

        /**
         * Receives the text submitted on the feedback form.
         */
        public interface SourceCallback {
            void onSourceSelected(String source);
        }
    }
}
