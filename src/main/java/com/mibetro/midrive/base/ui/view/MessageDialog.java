/*
 * Shows a message dialog whose title, subtitle, message, custom view, tips checkbox and buttons
 * are stored by setters or the Builder, and only turned into views when initView runs. It shows
 * either a single button or a left/right pair, and a nonempty single text hides the pair. A
 * positive countDownSeconds makes show() start an Rx timer that keeps one button disabled and
 * labelled with the remaining seconds until zero, and dismiss stops that timer. In landscape the
 * dialog is centred, uses a separate layout and is widened to 390dp after showing.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class MessageDialog extends BaseBottomDialog implements View.OnClickListener {

    /**
     * Names which button a countdown applies to; it is chosen through setCountDown.
     */
    public enum ButtonType {
        LEFT, RIGHT, SINGLE
    }

    public interface OnTipsCheckedListener {
        void onTipsCheckedChanged(boolean isChecked);
    }

    private CharSequence message;
    /**
     * Boxed so that null can mean no explicit gravity, which lets setupMessage choose one from the
     * message's line count.
     */
    private Integer messageGravity;
    private Integer messageTextDirection;
    private android.view.View.OnClickListener leftListener;
    private android.view.View.OnClickListener rightListener;
    private android.view.View.OnClickListener singleListener;
    private String leftText;
    private int leftTextColor;
    private String rightText;
    private int rightTextColor;
    private String singleText;
    private int singleTextColor;
    private String subTitle;
    private int subTitleColor;
    private boolean linkMovement;
    private String title;
    private TextView subTitleView;
    private ImageView closeView;
    private TextView singleButton;
    private TextView leftButton;
    private TextView rightButton;
    /**
     * dismissOnLeftClick affects only the left button. dismissOnClick gates dismissal after every
     * other click that is not on the tips row.
     */
    private boolean dismissOnLeftClick = true;
    private boolean dismissOnClick = true;
    private FrameLayout customContentLayout;
    private boolean closeEnabled;
    private android.view.View.OnClickListener closeListener;
    private android.view.View customView;
    /**
     * The number of seconds the countdown button stays disabled. Zero or less turns the countdown
     * off in both show and dismiss.
     */
    private int countDownSeconds;
    private ButtonType buttonType;
    private String tipsText;
    private View tipsView;
    private CheckBox tipsCheckBox;
    private TextView tipsTextView;
    private OnTipsCheckedListener tipsListener;
    /**
     * The current timer subscription. It is disposed before a new one starts, and in
     * stopCountDown.
     */
    Disposable countDownDisposable;
    private View titleContainer;
    private TextView titleView;

    public MessageDialog(Context context) {
        super(context);

        // Overrides the inherited gravity and yOffset so that a landscape dialog sits in the
        // middle of the screen.
        if (isLandscape()) {
            gravity = Gravity.CENTER;
            yOffset = 0;
        }
    }

    /**
     * Copies only the title and the three buttons' text, color and listener; every other setting
     * keeps its default.
     */
    private MessageDialog(Context context, Builder builder) {
        super(context);

        if (isLandscape()) {
            gravity = Gravity.CENTER;
            yOffset = 0;
        }

        this.title = Builder.getTitle(builder);
        this.leftText = builder.leftText;
        this.leftTextColor = builder.leftTextColor;
        this.leftListener = builder.leftListener;
        this.rightText = builder.rightText;
        this.rightTextColor = builder.rightTextColor;
        this.rightListener = builder.rightListener;
        this.singleText = builder.singleText;
        this.singleTextColor = builder.singleTextColor;
        this.singleListener = builder.singleListener;
    }

    private void startCountDown() {
        // Disposes any running timer first, so showing the dialog again restarts the count instead
        // of running two timers at once.
        if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
            countDownDisposable.dispose();
        }
        // emits the remaining seconds, from countDownSeconds down to 0, once per second
        countDownDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(countDownSeconds + 1)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        // take(countDownSeconds + 1) lets ticks 0 to n through, and the
                        // subtraction maps them to n down to 0. With 3 seconds the button sees 3,
                        // 2, 1, 0, and the first tick comes at once because the initial delay is
                        // 0.
                        return countDownSeconds - aLong;
                    }
                })
                .compose(RxSchedulers.<Long>ioMainTransformer())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        updateCountDown(aLong);
                    }
                }, RxSchedulers.ignoreErrorConsumer);
    }

    private void stopCountDown() {
        // Does nothing when no countdown was configured or when no timer was ever started.
        if (countDownSeconds > 0 && countDownDisposable != null) {
            countDownDisposable.dispose();
        }
    }

    /**
     * At zero the target button is re-enabled and shows its plain text. Before that, its label is
     * the count_down_seconds string built from the text and the remaining seconds. A null
     * buttonType changes nothing.
     */
    private void updateCountDown(Long aLong) {
        if (buttonType == ButtonType.LEFT) {
            if (aLong == 0) {
                leftButton.setEnabled(true);
                leftButton.setText(leftText);
            } else {
                leftButton.setText(getContext().getString(R.string.count_down_seconds, leftText, aLong));
            }
        } else if (buttonType == ButtonType.RIGHT) {
            if (aLong == 0) {
                rightButton.setEnabled(true);
                rightButton.setText(rightText);
            } else {
                rightButton.setText(getContext().getString(R.string.count_down_seconds, rightText, aLong));
            }
        } else if (buttonType == ButtonType.SINGLE) {
            if (aLong == 0) {
                singleButton.setEnabled(true);
                singleButton.setText(singleText);
            } else {
                singleButton.setText(getContext().getString(R.string.count_down_seconds, singleText, aLong));
            }
        }
    }

    private void setupMessage(Window window) {
        final TextView messageView = (TextView) window.findViewById(R.id.message);
        // With a title above it, the message uses a 10dp top padding instead of 30dp.
        if (!TextUtils.isEmpty(title)) {
            messageView.setPadding(DensityUtils.dp2px(30), DensityUtils.dp2px(10), DensityUtils.dp2px(30), 0);
        } else {
            messageView.setPadding(DensityUtils.dp2px(30), DensityUtils.dp2px(30), DensityUtils.dp2px(30), 0);
        }
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            if (linkMovement) {
                // use this setting if you want to have clickable link using <a href="url">link text</a> syntax
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                // use this setting if you want your link colored when clicked
                messageView.setHighlightColor(Color.TRANSPARENT);
            } else {
                // Without links, the text can still scroll inside the view when it is longer than
                // the view's height.
                messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
            }
        } else {
            messageView.setVisibility(View.GONE);
        }

        // Posted so it runs after layout, because getLineCount() is 0 before the text is laid out.
        // A single line is centered and several lines are start-aligned, unless setMessage gave a
        // gravity.
        messageView.post(new Runnable() {
            @Override
            public void run() {
                if (messageGravity != null) {
                    return;
                }
                if (messageView.getLineCount() == 1) {
                    messageView.setGravity(Gravity.CENTER);
                } else {
                    messageView.setGravity(Gravity.START);
                }
            }
        });

        // An explicit gravity from setMessage is applied at once, and the posted runnable then
        // returns early and leaves it alone.
        if (messageGravity != null) {
            messageView.setGravity(messageGravity);
        }

        if (messageTextDirection != null) {
            messageView.setTextDirection(messageTextDirection);
        }
    }

    private void setupTitle(Window window) {
        titleContainer = window.findViewById(R.id.title_container);
        titleView = window.findViewById(R.id.title);
        subTitleView = window.findViewById(R.id.sub_title);
        closeView = window.findViewById(R.id.close);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            titleContainer.setVisibility(View.VISIBLE);
        } else {
            titleContainer.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(subTitle)) {
            subTitleView.setText(subTitle);
            subTitleView.setVisibility(View.VISIBLE);
            // A resource id of 0 means no color was given, so the color from the layout is kept.
            if (subTitleColor > 0) {
                subTitleView.setTextColor(getContext().getResources().getColor(subTitleColor));
            }
        } else {
            // Clears any earlier text as well as hiding the view.
            subTitleView.setText("");
            subTitleView.setVisibility(View.GONE);
        }
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Collects the title and button settings, and build passes itself to the private constructor.
     * Its setLeftButton takes no color, so leftTextColor stays 0 and the left button uses the
     * layout color.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String leftText;
        private int leftTextColor;
        private android.view.View.OnClickListener leftListener;
        private String rightText;
        private int rightTextColor;
        private android.view.View.OnClickListener rightListener;
        private String singleText;
        private int singleTextColor;
        private android.view.View.OnClickListener singleListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Static accessor the dialog constructor uses to read the title.
         */
        static String getTitle(Builder builder) {
            return builder.title;
        }

        public MessageDialog.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MessageDialog.Builder setLeftButton(String text, android.view.View.OnClickListener listener) {
            this.leftText = text;
            this.leftListener = listener;
            return this;
        }

        public MessageDialog.Builder setRightButton(String text, @ColorRes int textColor, android.view.View.OnClickListener listener) {
            this.rightText = text;
            this.rightTextColor = textColor;
            this.rightListener = listener;
            return this;
        }

        public MessageDialog.Builder setSingleButton(String text, @ColorRes int textColor, android.view.View.OnClickListener listener) {
            this.singleText = text;
            this.singleTextColor = textColor;
            this.singleListener = listener;
            return this;
        }

        public MessageDialog build() {
            return new MessageDialog(context, this);
        }
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setMessage(CharSequence message, boolean linkMovement) {
        this.message = message;
        this.linkMovement = linkMovement;
    }

    public void setMessage(CharSequence message, int gravity, boolean linkMovement) {
        this.message = message;
        this.messageGravity = gravity;
        this.linkMovement = linkMovement;
    }

    public void setMessage(CharSequence message, int gravity) {
        this.message = message;
        this.messageGravity = gravity;
    }

    public void setMessage(CharSequence message, int gravity, int textDirection) {
        this.message = message;
        this.messageGravity = gravity;
        this.messageTextDirection = textDirection;
    }

    public void setLeftButton(String text, android.view.View.OnClickListener listener) {
        this.leftText = text;
        this.leftListener = listener;
    }

    public void setLeftButton(String text, @ColorRes int textColor, android.view.View.OnClickListener listener) {
        this.leftText = text;
        this.leftTextColor = textColor;
        this.leftListener = listener;
    }

    public void setLeftButton(String text, @ColorRes int textColor, android.view.View.OnClickListener listener, int countDownSeconds) {
        this.leftText = text;
        this.leftTextColor = textColor;
        this.leftListener = listener;
        this.countDownSeconds = countDownSeconds;
    }

    public void setRightButton(String text, android.view.View.OnClickListener listener) {
        this.rightText = text;
        this.rightListener = listener;
    }

    public void setRightButton(String text, @ColorRes int textColor, android.view.View.OnClickListener listener) {
        this.rightText = text;
        this.rightTextColor = textColor;
        this.rightListener = listener;
    }

    public void setSingleButton(String text, android.view.View.OnClickListener listener) {
        this.singleText = text;
        this.singleListener = listener;
    }

    public void setSingleButton(String text, @ColorRes int textColor, android.view.View.OnClickListener listener) {
        this.singleText = text;
        this.singleTextColor = textColor;
        this.singleListener = listener;
    }

    public void setSubTitle(String subTitle, @ColorRes int textColor) {
        this.subTitle = subTitle;
        this.subTitleColor = textColor;
    }

    public void setTipsText(String tipsText) {
        this.tipsText = tipsText;
    }

    public void setTipsListener(OnTipsCheckedListener tipsListener) {
        this.tipsListener = tipsListener;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setDialogTitleAndSubTitle(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
    }

    public void showCloseButton() {
        closeEnabled = true;
    }

    /**
     * Returns false whenever no tips text is set, since the tips row is hidden then. Otherwise it
     * reads the checkbox that initView looked up.
     */
    public boolean isTipsChecked() {
        if (TextUtils.isEmpty(tipsText)) {
            return false;
        }
        return tipsCheckBox.isChecked();
    }

    @Override
    public int getLayoutId() {
        // Landscape and portrait use different layouts, and both must contain every id that
        // initView looks up, because the lookups are used without null checks.
        return isLandscape() ? R.layout.dialog_layout_land : R.layout.dialog_layout;
    }

    @Override
    public void dismiss() {
        // The timer is stopped after the base dismissal, and only when a countdown was configured.
        super.dismiss();
        if (countDownSeconds > 0) {
            stopCountDown();
        }
    }

    @Override
    public void initView(Window dialoLayout) {
        // Sets up the title and message first. The button setup that follows reads singleText,
        // leftText, rightText, buttonType and countDownSeconds.
        setupTitle(dialoLayout);
        setupMessage(dialoLayout);

        singleButton = (TextView) dialoLayout.findViewById(R.id.btn_single);
        leftButton = (TextView) dialoLayout.findViewById(R.id.btn_left);
        rightButton = (TextView) dialoLayout.findViewById(R.id.btn_right);
        // FILL_AND_STROKE with a thin stroke thickens the glyphs, which makes the button text look
        // bolder.
        leftButton.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        leftButton.getPaint().setStrokeWidth(0.7f);
        rightButton.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        rightButton.getPaint().setStrokeWidth(0.7f);
        singleButton.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        singleButton.getPaint().setStrokeWidth(0.7f);
        // Without a custom close listener, the close icon simply dismisses the dialog.
        if (closeEnabled) {
            closeView.setVisibility(View.VISIBLE);
            if (closeListener != null) {
                closeView.setOnClickListener(closeListener);
            } else {
                closeView.setOnClickListener(this::onCloseClicked);
            }
        }
        customContentLayout = dialoLayout.findViewById(R.id.fl_custom_content);
        // A view from setCustomView is added into the custom content frame, and the frame is then
        // made visible.
        if (customView != null) {
            customContentLayout.addView(customView);
            customContentLayout.setVisibility(View.VISIBLE);
        }
        tipsView = dialoLayout.findViewById(R.id.tips);
        tipsCheckBox = dialoLayout.findViewById(R.id.tips_checkbox);
        tipsTextView = dialoLayout.findViewById(R.id.tips_txt);
        // The tips row stays hidden when there is no text. When it is shown, clicks on the whole
        // row go to onClick, which toggles the checkbox.
        if (TextUtils.isEmpty(tipsText)) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setVisibility(View.VISIBLE);
            tipsTextView.setText(tipsText);
            tipsView.setOnClickListener(this);
        }

        // A nonempty single text takes precedence: the single button is shown and the left/right
        // container is hidden, so the left and right settings have no effect.
        if (!TextUtils.isEmpty(singleText)) {
            if (singleTextColor > 0) {
                singleButton.setTextColor(getContext().getResources().getColor(singleTextColor));
            }
            // When this button owns the countdown, it starts disabled with the full number of
            // seconds in its label, and updateCountDown re-enables it at zero.
            if (buttonType == ButtonType.SINGLE) {
                singleButton.setEnabled(false);
                singleButton.setText(getContext().getString(R.string.count_down_seconds, singleText, countDownSeconds));
            } else {
                singleButton.setText(singleText);
            }
            singleButton.setVisibility(View.VISIBLE);
            singleButton.setOnClickListener(this);
            dialoLayout.findViewById(R.id.btn_container).setVisibility(View.GONE);
        } else {
            singleButton.setVisibility(View.GONE);
            // Each side button is hidden when its text is empty, so either one of the pair can
            // appear alone.
            if (!TextUtils.isEmpty(leftText)) {
                if (buttonType == ButtonType.LEFT) {
                    leftButton.setEnabled(false);
                    leftButton.setText(getContext().getString(R.string.count_down_seconds, leftText, countDownSeconds));
                } else {
                    leftButton.setText(leftText);
                }
                if (leftTextColor > 0) {
                    leftButton.setTextColor(getContext().getResources().getColor(leftTextColor));
                }
                leftButton.setOnClickListener(this);
            } else {
                leftButton.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(rightText)) {
                if (buttonType == ButtonType.RIGHT) {
                    rightButton.setEnabled(false);
                    rightButton.setText(getContext().getString(R.string.count_down_seconds, rightText, countDownSeconds));
                } else {
                    rightButton.setText(rightText);
                }
                if (rightTextColor > 0) {
                    rightButton.setTextColor(getContext().getResources().getColor(rightTextColor));
                }
                rightButton.setOnClickListener(this);
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Setting a close listener also turns the close icon on; both take effect only when initView
     * runs.
     */
    public void setCloseListener(android.view.View.OnClickListener listener) {
        this.closeEnabled = true;
        this.closeListener = listener;
    }

    /**
     * seconds must be positive for show to start the timer, and buttonType selects which button is
     * held disabled.
     */
    public void setCountDown(int seconds, ButtonType buttonType) {
        this.countDownSeconds = seconds;
        this.buttonType = buttonType;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left && leftListener != null) {
            leftListener.onClick(v);
            if (!dismissOnLeftClick) {
                return;
            }
        } else if (v.getId() == R.id.btn_right && rightListener != null) {
            rightListener.onClick(v);
        } else if (v.getId() == R.id.btn_single && singleListener != null) {
            singleListener.onClick(v);
        } else if (v.getId() == R.id.tips) {
            v.setSelected(!v.isSelected());
            tipsCheckBox.setChecked(v.isSelected());
            if (tipsListener != null) {
                tipsListener.onTipsCheckedChanged(isTipsChecked());
            }
            return;
        }
        if (dismissOnClick) {
            dismiss();
        }
    }

    /**
     * Also replaces the title. The view itself is attached later, in initView.
     */
    public void setCustomView(String title, android.view.View view) {
        this.title = title;
        this.customView = view;
    }

    public void setDismissOnLeftClick(boolean dismissOnLeftClick) {
        this.dismissOnLeftClick = dismissOnLeftClick;
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    @Override
    public void show() {
        // In landscape the window width is overridden to 390dp after the base show.
        super.show();
        if (isLandscape()) {
            Window window = this.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = DensityUtils.dp2px(390);
                window.setAttributes(lp);
            }
        }

        // The countdown starts on every show with positive seconds, and startCountDown cancels any
        // earlier timer first.
        if (countDownSeconds > 0) {
            startCountDown();
        }
    }
}
