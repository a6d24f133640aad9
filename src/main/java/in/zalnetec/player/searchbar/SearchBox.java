package in.zalnetec.player.searchbar;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.speech.RecognizerIntent;
import android.support.v7.content.res.AppCompatResources;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.zalnetec.player.searchbar.animation.NativeSupportAnimator;
import in.zalnetec.player.searchbar.animation.ReverseInterpolator;
import in.zalnetec.player.searchbar.animation.SupportAnimator;

import java.util.ArrayList;

/**
 * The search bar shown over the toolbar: a back control, the search field and (from the layout)
 * the mic button. Typing reports the term, the keyboard's search action searches.
 */
public class SearchBox extends RelativeLayout {

    public static final int VOICE_RECOGNITION_CODE = 1234;
    private static final int ANIMATION_MS = 400;

    private final EditText mSearchField;
    private SearchListener mSearchListener;
    private int mRevealX;
    private float mRevealRadius = -1;
    private final Path mRevealClip = new Path();

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        // The bar's own face, behind its controls; the box's background is left to the layout.
        View card = new View(context);
        card.setBackgroundColor(Color.WHITE);
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageView back = new ImageView(context);
        back.setScaleType(ImageView.ScaleType.CENTER);
        back.setImageDrawable(AppCompatResources.getDrawable(context, android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material));
        back.setContentDescription(context.getString(android.support.v7.appcompat.R.string.abc_action_bar_up_description));
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSearchListener != null) {
                    mSearchListener.onSearchClosed();
                } else if (getContext() instanceof Activity) {
                    hideCircularly((Activity) getContext());
                }
            }
        });
        addView(back, new LayoutParams(size, LayoutParams.MATCH_PARENT));

        mSearchField = new EditText(context);
        mSearchField.setSingleLine(true);
        mSearchField.setInputType(InputType.TYPE_CLASS_TEXT);
        mSearchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchField.setBackgroundDrawable(null);
        mSearchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mSearchListener != null) {
                    mSearchListener.onSearchTermChanged(s.toString());
                }
            }
        });
        mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search();
                    return true;
                }
                return false;
            }
        });
        LayoutParams fieldParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fieldParams.leftMargin = size;
        fieldParams.rightMargin = size;
        addView(mSearchField, fieldParams);
    }

    public void setSearchListener(SearchListener listener) {
        mSearchListener = listener;
    }

    /**
     * Shows the box with a circular reveal from the toolbar's menu item, and focuses the field.
     */
    public void revealFromMenuItem(int menuItemId, Activity activity) {
        setVisibility(View.VISIBLE);
        View item = activity.findViewById(menuItemId);
        if (item != null) {
            int[] itemLocation = new int[2];
            int[] boxLocation = new int[2];
            item.getLocationInWindow(itemLocation);
            getLocationInWindow(boxLocation);
            mRevealX = itemLocation[0] - boxLocation[0] + item.getWidth() / 2;
        }
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                animateReveal(false, new Runnable() {

                    @Override
                    public void run() {
                        if (mSearchListener != null) {
                            mSearchListener.onSearchOpened();
                        }
                    }
                });
                return true;
            }
        });
        mSearchField.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchField, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the box with the reveal played backwards. It does not report onSearchClosed, since the
     * listener's onSearchClosed calls here.
     */
    public void hideCircularly(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        mSearchField.setText("");
        animateReveal(true, new Runnable() {

            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts speech recognition when the field is empty (the result comes back to the activity under
     * VOICE_RECOGNITION_CODE, then to populateEditText); otherwise clears the field.
     */
    public void micClick(Activity activity) {
        if (mSearchField.getText().length() == 0) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            activity.startActivityForResult(intent, VOICE_RECOGNITION_CODE);
        } else {
            mSearchField.setText("");
            if (mSearchListener != null) {
                mSearchListener.onSearchCleared();
            }
        }
    }

    /**
     * Puts the first spoken match in the field and searches it.
     */
    public void populateEditText(ArrayList<String> matches) {
        if (matches != null && !matches.isEmpty()) {
            mSearchField.setText(matches.get(0));
            search();
        }
    }

    private void search() {
        String term = mSearchField.getText().toString();
        if (!term.isEmpty() && mSearchListener != null) {
            mSearchListener.onSearch(term, 0);
        }
    }

    /**
     * Plays the circular reveal from the menu item (backwards when hiding), clipping the box to a
     * growing circle.
     */
    private void animateReveal(boolean hide, final Runnable onEnd) {
        float radius = (float) Math.hypot(Math.max(mRevealX, getWidth() - mRevealX), getHeight());
        ValueAnimator reveal = ValueAnimator.ofFloat(0, radius);
        reveal.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRevealRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        SupportAnimator animator = new NativeSupportAnimator(reveal);
        if (hide) {
            animator.setInterpolator(new ReverseInterpolator());
        }
        animator.setDuration(ANIMATION_MS);
        animator.addListener(new SupportAnimator.AnimatorListener() {

            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
                mRevealRadius = -1;
                onEnd.run();
                invalidate();
            }

            @Override
            public void onAnimationCancel() {
            }

            @Override
            public void onAnimationRepeat() {
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mRevealRadius < 0) {
            super.draw(canvas);
            return;
        }
        mRevealClip.reset();
        mRevealClip.addCircle(mRevealX, getHeight() / 2f, mRevealRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mRevealClip);
        super.draw(canvas);
        canvas.restore();
    }

    public interface SearchListener {

        void onSearchOpened();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearch(String searchTerm, int option);

        void onSearchCleared();
    }
}
