/*
 * Text view that shows either a countdown from a set remaining time or the elapsed time since a
 * given epoch-millis start. Times show minutes and seconds, with hours added from one hour on.
 * setTimeRemainingInMs starts an Android CountDownTimer that ticks each second on the creating
 * thread. setCountUpFrom starts a java.util.Timer whose background thread works out the elapsed
 * text and posts it through a Handler. Each setter cancels its own earlier timer first, and both
 * timers are cancelled when the view is detached. Text color, size and an optional prefix can come
 * from XML attributes.
 */
package com.norsanix.android.ui.session;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.student.R;

import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.Period;
import org.joda.time.PeriodType;

public class CountUpDownTimerView extends FrameLayout {
    public static final String TAG = CountUpDownTimerView.class.getSimpleName();

    TextView timeTextView;

    long timeRemainingInMs;

    CountDownTimer countDownTimer;

    Timer countUpTimer;

    private long countUpFrom;

    Handler handler;

    /**
     * These defaults are evaluated during construction, before init runs, and XML attributes can
     * override them.
     */
    int textColor = getResources().getColor(R.color.white);

    float textSize = getResources().getDimension(R.dimen.count_down_timer_medium);

    private String prefix;

    public CountUpDownTimerView(Context context) {
        super(context);
        init(context, null);
    }

    public CountUpDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_count_down_timer, this);
        timeTextView = ButterKnife.findById(this, R.id.tv_time);

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CountDownTimer, 0, 0);
            try {
                // Attribute indices: 0 = text color, 1 = text size, 2 = prefix
                textColor = typedArray.getColor(0, textColor);
                textSize = typedArray.getDimension(1, textSize);
                prefix = typedArray.getString(2);
            } finally {
                typedArray.recycle();
            }
        }

        timeTextView.setTextColor(textColor);
        // getDimension gives pixels, and dividing by density turns them into the unit setTextSize
        // takes; 48 px at density 3.0 gives 16.
        timeTextView.setTextSize(textSize / getResources().getDisplayMetrics().density);

        if (!TextUtils.isEmpty(prefix)) {
            // This initial prefix is joined without a space, while the timer updates put a space
            // after it.
            timeTextView.setText(prefix + timeTextView.getText());
        }

        // The Handler is bound to the thread that builds the view, normally the main thread, so
        // the count-up task can post text updates back to it.
        handler = new Handler();
    }

    public long getTimeRemainingInMs() {
        return timeRemainingInMs;
    }

    public void setTimeRemainingInMs(long timeRemainingInMs) {
        this.timeRemainingInMs = timeRemainingInMs;
        startCountDown();
    }

    public void setCountUpFrom(long countUpFrom) {
        this.countUpFrom = countUpFrom;
        startCountUp();
    }

    private void startCountUp() {
        if (countUpTimer != null) {
            countUpTimer.cancel();
        }

        // A value of -1 is rejected as unset; the old timer is already cancelled by this point, so
        // a bad value leaves no count-up running.
        if (countUpFrom == -1) {
            throw new IllegalArgumentException("Please set proper count startup time");

        }

        countUpTimer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // A start of 90,000 ms before now gives a duration of 90,000, shown as 1 minute 30
                // seconds.
                long duration = System.currentTimeMillis() - countUpFrom;
                final String time = formatTime(duration);
                // The check skips a post when the text is unchanged or the view isn't shown;
                // setText itself runs on the handler's thread.
                if (!timeTextView.getText().toString().equals(time) && isShown()) {
                    // Runs on main thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Update UI with text
                            String timeText = time;
                            if (!TextUtils.isEmpty(prefix)) {
                                timeText = prefix + " " + time;
                            }
                            timeTextView.setText(timeText);
                        }
                    });
                }
            }
        };
        // Runs at once and then every 1000 ms at a fixed rate, so late runs are caught up in quick
        // succession.
        countUpTimer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    public long getCountUp() {
        return countUpFrom;
    }

    private void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Ticks every 1000 ms, and each tick's argument is the remaining milliseconds.
        countDownTimer = new CountDownTimer(timeRemainingInMs, 1000) {
            @Override
            public void onTick(long l) {
                String text = formatTime(l);
                if (!TextUtils.isEmpty(prefix)) {
                    text = prefix + " " + text;
                }
                // Compares against the full prefixed text, so an unchanged second or a hidden view
                // causes no redraw.
                if (!timeTextView.getText().toString().equals(text) && isShown()) {
                    timeTextView.setText(text);
                }
            }

            @Override
            public void onFinish() {
                // The final zero is written without the prefix and whether or not the view is
                // shown.
                timeTextView.setText(formatTime(0));
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.v(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Cancelling here stops further ticks and ends the Timer's background thread; a setter
        // must be called again to start counting.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (countUpTimer != null) {
            countUpTimer.cancel();
        }
    }

    public String formatTime(long l) {
        // The dayTime period without millis splits l into fields and drops the sub-second part:
        // 3,725,000 ms gives 1 h 2 min 5 s and uses the hours format, while 125,000 ms gives 2 min
        // 5 s and uses the minutes format.
        PeriodType type = PeriodType.dayTime().withMillisRemoved();
        Period period = new Period(l, type);
        String format;
        if (l < DateUtils.HOUR_IN_MILLIS) {
            format = getResources().getString(R.string.count_down_time_format_mins,
                    period.getMinutes(), period.getSeconds());
        } else {
            format = getResources().getString(R.string.count_down_time_format_hours,
                    period.getHours(), period.getMinutes(), period.getSeconds());

        }
        return format;
    }


    public int getTextColor() {
        return textColor;
    }

    /**
     * Stores the color and applies it to the text right away, replacing any color set from XML.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        timeTextView.setTextColor(textColor);
    }

}
